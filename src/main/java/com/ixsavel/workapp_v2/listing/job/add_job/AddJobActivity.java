/*
 * Runs a five-page wizard for creating or editing a job listing, with the pages hosted in a
 * ViewPager and kept in step with a row of section icons. One shared JobInfo is handed to each
 * page fragment when it is created, and the fragments' callbacks replace it as the user edits.
 * When an existing, non-draft job is edited, leaving a page first saves that section and moves on
 * only if the save succeeds. New listings and drafts move between pages freely, while a repeating
 * timer saves the draft in the background. At startup the activity also fetches any out-of-date
 * reference lists one after another, and it asks for the camera and media permissions in a fixed
 * chain.
 */
package com.ixsavel.workapp_v2.listing.job.add_job;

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
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its header buttons and as the callback target for geolocation and
 * user-profile lookups. Its page state lives in eListingFragment, jobOption, csJobId and isDraft,
 * which most methods read to choose between edit mode and new or draft mode.
 */
public class AddJobActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {

    private ViewPager viewPager;

    //All buttons
    private ImageView btn_back;
    private TextView text_skip;
    private TextView textTitle;
    private ImageView btnDetail;
    private ImageView btnPricing;
    private ImageView btnContactDetail;
    private ImageView btnPhoto;
    private ImageView btnTick;
    /**
     * Set to this in init and passed as the Context to every helper. It must be set before
     * navigationBarInit and MenuNavigationInit run, which the call order in onCreate ensures.
     */
    private AddJobActivity myContext;

    /**
     * The single job being built. Each page fragment gets this reference through setInitValues,
     * and its onUpdate or continue callbacks swap in the fragment's version. Saves then send
     * whatever object this field holds at the time.
     */
    private JobInfo job;
    /**
     * The section that saveEditedData sends and getUpdatedData reads back. changePage keeps it
     * equal to the visible page; on the created page it keeps the previous section.
     */
    private JobInfo.JobOptions jobOption = JobInfo.JobOptions.eBasic;
    /**
     * Passed to the contact page when the job has no business. Nothing in this class adds to it,
     * so that page then receives an empty list.
     */
    private ArrayList<TeamMember> teamMembers = new ArrayList<>();
    /**
     * The job id from the "csJobID" extra. An empty value means a brand-new listing, and
     * onTimerCancel clears it once the picture page reports the timer should stop.
     */
    private String csJobId = "";
    ImageVideoPicker imageVideoPicker = null;
    FileExplorer fileExplorer = null;

    //Listing xRef Table variables
    private xRefTable xRefTableObject;

    /**
     * Repeats the draft autosave. It is created only when the activity starts in draft mode, and
     * it is cancelled in onDestroy and onTimerCancel.
     */
    private Timer timer;
    /**
     * True for drafts and for new listings, which onCreate forces to true when there is no id.
     * Together with a non-empty csJobId it decides whether navigation saves first, and each timer
     * tick checks it before saving.
     */
    private boolean isDraft = false;
    /**
     * Ensures the bottom bar's draft alert is set only on the first successful draft save.
     */
    private boolean isDraftAlertDialogUpdate = false;

    //Fragments
    private JobBasicInfoFragment jobBasicInfoFragment = null;
    private JobDataFragment jobDataFragment = null;
    private JobContactInfoFragment jobContactInfoFragment = null;
    private JobCreatedFragment jobCreatedFragment = null;
    private JobPictureFragment jobPictureFragment = null;

    /**
     * Each constant's value is the pager position of its page, and SectionsPagerAdapter.getItem
     * uses the same numbers to build the fragments. Keep the two in step when adding or reordering
     * pages.
     */
    public enum ListingFragment {
        eBasic(0),
        eSalaryLocation(1),
        eContactDetail(2),
        ePicture(3),
        eCreated(4);

        private final int value;

        ListingFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Any value outside 0..4 falls back to eBasic. For example, -1 from stepping back on the
         * first page would map to eBasic, although both back handlers stop before that can happen.
         */
        public static ListingFragment fromInteger(int val) {
            switch (val) {
                case 0:
                    return eBasic;

                case 1:
                    return eSalaryLocation;

                case 2:
                    return eContactDetail;

                case 3:
                    return ePicture;

                case 4:
                    return eCreated;

                default:
                    return eBasic;
            }
        }
    }

    /**
     * The page the wizard considers current. changePage moves the pager to it, so it is assigned
     * first and changePage is called after.
     */
    ListingFragment eListingFragment = ListingFragment.eBasic;

    // Bottom nav
    private View navigation;
    private BottomNavigationBar bottomNavigationBar = null;

    DrawerLayout drawer;
    private View menu_navigation;

    /**
     * Rebinds the bottom bar, obtained through the application, to this screen's view and listener
     * on every resume, and reselects the add button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job_v2);
        // Both extras are read before init, because init uses csJobId to decide between loading an
        // existing job and starting a new one.
        Bundle extras = getIntent().getExtras();
        csJobId = extras.getString("csJobID");
        isDraft = extras.getBoolean(AppConstants.isDraft);

        // After a restore, the fragment manager may re-attach old page fragments to the pager
        // container. Those lack the job and listeners that the load methods install. Each one is
        // removed with commitNow, so the next findFragmentById already sees the removal and the
        // loop ends when none are left.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.viewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init must run first: it sets myContext and the views that the later calls use.
        init();
        MenuNavigationInit();
        TakePhotoPermission();
        // With no id the listing is new and is treated as a draft, so the autosave timer below
        // starts for it as well.
        if(csJobId.length() <= 0)
            isDraft = true;

        if(isDraft)
            callDraftApiAfterTime();
    }

    /**
     * The menu button toggles the side drawer, which is otherwise locked closed.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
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
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed means the user cannot swipe the drawer open. The openDrawer and
        // closeDrawer calls made by the menu button and the panel's close callback still work.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * Wires the views and builds the starting job from the signed-in user's profile. It then
     * attaches the page adapter, starts loading an existing job when there is an id, and begins
     * the reference-data chain.
     */
    public void init(){
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(myContext);
        fileExplorer = new FileExplorer(myContext);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        // The pager's own state saving is turned off, matching the removal of restored fragments
        // in onCreate, so pages are always rebuilt from the current job.
        viewPager = (CustomViewPager)findViewById(R.id.viewPager);
        viewPager.setSaveEnabled(false);
        btnDetail = (ImageView) findViewById(R.id.btnDetail);
        btnPricing = (ImageView) findViewById(R.id.btnPricing);
        btnContactDetail = (ImageView) findViewById(R.id.btnContactDetail);
        btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
        btnTick = (ImageView) findViewById(R.id.btnTick);
        text_skip = (TextView) findViewById(R.id.text_skip);
        textTitle = (TextView) findViewById(R.id.textTitle);

        btn_back.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnPricing.setOnClickListener(this);
        btnContactDetail.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        text_skip.setOnClickListener(this);

        // A new job copies the profile address and gets its own ContactInfo holding the profile
        // phone, dial code and user name as the email address.
        job = new JobInfo();
        if (AppConstants.appContact.addressInfo != null) {
            job.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contactInfo1 = new ContactInfo();
            contactInfo1.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contactInfo1.csEmailAddress = AppConstants.appContact.csUserName;
            contactInfo1.csDialCode = AppConstants.appContact.contactInfo.csDialCode;
            job.contactInfo = contactInfo1;
        }
        // The currency country is preset only when the profile has a non-empty country id.
        if (AppConstants.appContact.contactInfo.csCountryId.length() > 0) {
            job.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
        }

        // The adapter is attached only after job exists, because each load method that getItem
        // calls hands the current job to its fragment.
        AddJobActivity.SectionsPagerAdapter mSectionsPagerAdapter = new AddJobActivity.SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        // Check the intent extra
        if(csJobId != null && csJobId.length() > 0) {
            if(isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            btnTick.setOnClickListener(this);
            job.csId = csJobId;

            // For an existing or draft job, the stored data is fetched. When it arrives it
            // replaces job, sets the title and returns to the first page so the fragments are
            // refreshed. Errors are ignored here.
            AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext, job);
            addEditJobInfo.setListenerForEdit(new AddEditJobInfo.AddEditInfoListenerForEdit() {
                @Override
                public void onUpdate(JobInfo jobInfo) {
                    job = jobInfo;
                    textTitle.setText(job.csName);
                    eListingFragment = ListingFragment.eBasic;
                    changePage();

                    // For a draft, the loaded name is already on record, so saveDraft will not
                    // check it again until the user changes it.
                    if (isDraft)
                        verifiedName = job.csName;

                }

                @Override
                public void onError(String msg) {

                }
            });
            addEditJobInfo.addJobInfoForEdit();
        }
        else {
            // The profile's address object itself is assigned here, so setting isShowStreetAddress
            // also changes the copy held in AppConstants.appContact.
            if (AppConstants.appContact.addressInfo != null) {
                job.addressInfo = AppConstants.appContact.addressInfo;
                job.addressInfo.isShowStreetAddress = true;
            }
        }

        // Each response is identified by the list type it contains. The matching list is stored
        // and the next populate method is called, so the lists load one after another: country,
        // payment interval, auto type, auto sale price type, then profile visibility.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonResponse) {
                if (jsonResponse.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, jsonResponse);
                    populatePaymentIntervalList();
                } else if (jsonResponse.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, jsonResponse);
                    populateAutoTypeList();
                } else if (jsonResponse.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, jsonResponse);
                    populateAutoSalePriceTypeList();
                } else if (jsonResponse.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, jsonResponse);
                    populateVisibilityList();
                } else if (jsonResponse.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, jsonResponse);
                }
            }
        });
        // Starts the chain. Lists that are already current are skipped without a network call.
        populateCountryList();
    }

    //Get list menu from xReference table

    public void populateCountryList(){
        // Fetches the list when it is stale; the response handler in init then continues the
        // chain. When it is current, the chain goes straight on to the next list.
        if (!xRefTable.isCountryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        } else {
            populatePaymentIntervalList();
        }
    }

    public void populatePaymentIntervalList() {
        if (!xRefTable.isPaymentIntervalUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        } else {
            populateAutoTypeList();
        }
    }

    public void populateAutoTypeList() {
        if (!xRefTable.isAutoTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        } else {
            populateAutoSalePriceTypeList();
        }
    }

    public void populateAutoSalePriceTypeList() {
        if (!xRefTable.isAutoSalePriceTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        } else {
            populateVisibilityList();
        }
    }

    /**
     * Last link of the chain. When this list is already current, nothing further is requested.
     */
    public void populateVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }

    @Override
    public void onClick(View v) {

        // The soft keyboard is hidden before any button acts, including when the button ends up
        // doing nothing.
        CommonMethods.hideSoftKeyboard(myContext);

        switch (v.getId()) {


            // First asks the visible section's fragment to hand back its data, then saves that
            // section with isExit true. On success the wizard jumps to the created page, or
            // finishes if it is already there.
            case R.id.btnTick:
                getUpdatedData();
                saveEditedData(true, eListingFragment);
                break;

            // On the first page this closes the screen. Otherwise it steps back one position; for
            // example, from position 2 it goes to eSalaryLocation.
            case R.id.btn_back:
                if (eListingFragment == ListingFragment.eBasic)
                    finish();
                else {
                    eListingFragment = ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
                    changePage();
                }
                break;
            case R.id.btnDetail:
                // While an existing, non-draft job is being edited, any section icon opens its
                // page. For new or draft listings, the icons only jump backwards. From position 2,
                // tapping btnDetail opens page 0, but from position 0, tapping btnPricing does
                // nothing because 0 > 1 is false.
                if(csJobId != null && csJobId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eBasic;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.eBasic.getValue()) {
                        eListingFragment = ListingFragment.eBasic;
                        changePage();
                    }
                }
                break;
            case R.id.btnPricing:
                if(csJobId != null && csJobId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eSalaryLocation;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.eSalaryLocation.getValue()) {
                        eListingFragment = ListingFragment.eSalaryLocation;
                        changePage();
                    }
                }
                break;
            case R.id.btnContactDetail:
                if(csJobId != null && csJobId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eContactDetail;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.eContactDetail.getValue()) {
                        eListingFragment = ListingFragment.eContactDetail;
                        changePage();
                    }
                }
                break;
            case R.id.btnPhoto:
                if(csJobId != null && csJobId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.ePicture;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.ePicture.getValue()) {
                        eListingFragment = ListingFragment.ePicture;
                        changePage();
                    }
                }
                break;
            // Skip is shown only on the picture page for new or draft listings, and it hands
            // control to that page's fragment.
            case R.id.text_skip:
                jobPictureFragment.moveToNextScreen(true);
                break;
        }
    }

    /**
     * Builds the job address as "city, country", with coordinates taken from AppConstants.latitude
     * and longitude rather than from the response, and an empty street. For example, city "Leeds"
     * and country "UK" give the address "Leeds, UK". A response with an "Error" key, or a missing
     * field that makes getString throw, shows a message box instead.
     */
    @Override
    public void onGetGeoLocation(JSONObject geoLocation) {
        try {
            if (geoLocation.has("location")) {
                JSONObject location = geoLocation.getJSONObject("location");
                String countryName = location.getString("countryname");
                String stateName = location.getString("statename");
                String city = location.getString("city");
                String formattedAddress = location.getString("formatted_address");

                String csAddress = city + ", " + countryName;
                String csLatitude = String.valueOf(AppConstants.latitude);
                String csLongitude = String.valueOf(AppConstants.longitude);

                AddressInfo addressInfo = new AddressInfo(csLatitude, csLongitude, "", csAddress, true);
                job.addressInfo = addressInfo;

            } else if (geoLocation.has("Error")) {
                String errorCode = geoLocation.getString("code");
                String errorString = geoLocation.getString("Error");
                CommonMethods.showMessageBox("", errorString, myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Shows the error only when it has text, and falls back to the profile address in every case.
     */
    @Override
    public void onGetGeoLocationFailed(String errorString) {
        if (errorString.length() > 0)
            CommonMethods.showMessageBox("", errorString, myContext);
        job.addressInfo = AppConstants.appContact.addressInfo;
    }

    /**
     * Every key except CountryId is read with getString, so a missing key throws and lands in the
     * catch, which only prints the stack trace. The values are held only in local variables.
     */
    @Override
    public void onGetMyData(JSONObject jsonResponse) {
        try {
            String csCountryId = "";
            String csPhoneNumber = "";
            String StreetAddress = "", Address = "", latitude = "", longitude = "";

            if (jsonResponse.has("CountryId")) {
                csCountryId = jsonResponse.getString("CountryId");
            }
            csPhoneNumber = jsonResponse.getString("UserPhoneNo");

            StreetAddress = jsonResponse.getString("UserStreetAddress");
            Address = jsonResponse.getString("UserAddress");
            latitude = jsonResponse.getString("Userlatitude");
            longitude = jsonResponse.getString("Userlongitude");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An open drawer is closed first. On pages 1 to 3, back steps to the previous page without
     * saving. On page 0 or the created page (4), the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation))
            drawer.closeDrawer(menu_navigation);
        else if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < ListingFragment.eCreated.getValue()) {
            eListingFragment = ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
        } else
            super.onBackPressed();
    }


    /**
     * Each load method builds a new fragment and stores it in a field so that changePage,
     * saveDraft and getUpdatedData can reach it. It seeds the fragment with the current job, and
     * its continue callback takes the fragment's job before calling moveNext with the following
     * page.
     */
    public Fragment loadBasicInfoFragment() {
        jobBasicInfoFragment = new JobBasicInfoFragment();
        jobBasicInfoFragment.setInitValues(job, false, fileExplorer);
        jobBasicInfoFragment.setListener(new JobBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onUpdate(JobInfo job1) {
                job = job1;
            }


            @Override
            public void continueButtonPressed(JobInfo job1) {
                job = job1;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.eSalaryLocation);//change current item index
            }
        });
        // Every page gets the activity's intent extras, including csJobID and the draft flag.
        jobBasicInfoFragment.setArguments(getIntent().getExtras());
        return jobBasicInfoFragment;
    }

    public Fragment loadJobDataFragment() {
        jobDataFragment = new JobDataFragment();
        jobDataFragment.setInitValues(job);
        jobDataFragment.setListener(new JobDataFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdate(JobInfo job1) {
                job = job1;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onContinueButtonPressed(JobInfo job1) {
                job = job1;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.eContactDetail);//change current item index
            }
        });
        jobDataFragment.setArguments(getIntent().getExtras());
        return jobDataFragment;
    }

    public Fragment loadContactDetailFragment() {
        jobContactInfoFragment = new JobContactInfoFragment();
        jobContactInfoFragment.setInitValues(job);
        jobContactInfoFragment.setListener(new JobContactInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdate(JobInfo job1) {
                job = job1;
            }


            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onContinueButtonPressed(JobInfo job1) {
                job = job1;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.ePicture);//change current item index
            }
        });

        jobContactInfoFragment.setArguments(getIntent().getExtras());
        return jobContactInfoFragment;
    }

    public Fragment loadJobPictureFragment() {
        jobPictureFragment = new JobPictureFragment();
        jobPictureFragment.setInitValues(job, imageVideoPicker);
        jobPictureFragment.setListener(new JobPictureFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdate(JobInfo job1) {
                job = job1;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            // The picture page can end draft mode: clearing csJobId and isDraft stops later ticks
            // from saving, and moveNext no longer treats the job as an edit.
            @Override
            public void onTimerCancel() {
                csJobId = "";
                isDraft = false;
                timer.cancel();
            }

            @Override
            public void onContinueButtonPressed(JobInfo job1) {
                job = job1;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.eCreated);//change current item index
            }
        });

        jobPictureFragment.setArguments(getIntent().getExtras());
        return jobPictureFragment;
    }

    public Fragment loadCreatedFragment() {
        jobCreatedFragment = new JobCreatedFragment();
        jobCreatedFragment.setInitValues(job);
        jobCreatedFragment.setListener(new JobCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            // Finishing the wizard opens the job's view screen with its id and closes this
            // activity, so back does not return to the wizard.
            @Override
            public void onContinueButtonPressed(JobInfo job1) {
                job = job1;
                Intent intent = new Intent(myContext, ViewJobActivity.class);
                intent.putExtra("csJobID", job.csId);
                myContext.startActivity(intent);
                finish();
            }
        });
        jobCreatedFragment.setArguments(getIntent().getExtras());
        return jobCreatedFragment;
    }


    /**
     * FragmentPagerAdapter calls getItem only when a position has no fragment in the manager yet.
     * The fragment fields are therefore filled as pages are first created, not on every page
     * change.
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
                    return loadJobDataFragment();
                case 2:
                    return loadContactDetailFragment();
                case 3:
                    return loadJobPictureFragment();
                case 4:
                    return loadCreatedFragment();
            }
            // getCount keeps positions within 0..4, so this null is never reached through the
            // pager.
            return null;
        }

        @Override
        public int getCount() {
            return 5; // 5 total pages.
        }
    }

    /**
     * In edit mode the section being left (jobOption) is saved first, and the page changes only in
     * the save's success callback. For example, continuing from the salary page saves eDetails and
     * then shows eContactDetail; on failure a message appears and the page stays. New and draft
     * listings move at once.
     */
    void moveNext(ListingFragment listingFragment) {
        //If screen is edit, Call edit api before moving to next Fragment and Changes should reflect
        if(csJobId != null && csJobId.length() > 0 && !isDraft)
            saveEditedData(false, listingFragment);
        else {
            eListingFragment = listingFragment;
            changePage();
        }
    }

    /**
     * Scrolls the pager to eListingFragment, switches all four icons off, then turns on the
     * current one and pushes job into that page's fragment. It also sets jobOption so the tick
     * button and edit saves work on this section. The created page lights all four icons to show
     * every step is done.
     */
    public void changePage() {
        // Move to next Fragment

        // Reload all the  unselected menu images
        viewPager.setCurrentItem(eListingFragment.getValue(), true);
        btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));
        text_skip.setVisibility(View.GONE);
        // Highlight the selected menu image and also load fragment values that is chosen....
        if (eListingFragment == ListingFragment.eBasic) {
            if (job != null) {
                jobBasicInfoFragment.updateScreenData(job, false);
                jobOption = JobInfo.JobOptions.eBasic;
            }
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eListingFragment == ListingFragment.eSalaryLocation) {
            if (job != null) {
                jobDataFragment.updateScreenData(job);
            }
            jobOption = JobInfo.JobOptions.eDetails;
            btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
        } else if (eListingFragment == ListingFragment.eContactDetail) {
            // For a business job the contact page is refreshed later, from getTeamMembers'
            // callback, once that business's members have loaded. Otherwise it is refreshed now
            // with teamMembers.
            if (job != null) {
                // If recruiting for business, reload team members for business and display them in Team Members Dropdown
                if (job.businessInfo != null)
                    getTeamMembers(job.businessInfo.csId);
                else
                    jobContactInfoFragment.updateScreenData(job, teamMembers);
            }
            jobOption = JobInfo.JobOptions.eContact;
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eListingFragment == ListingFragment.ePicture) {
            // In edit mode the tick button saves and exits, and skip is made invisible rather than
            // gone, so it keeps its space. For new or draft listings, skip is offered and the tick
            // is hidden.
            if(csJobId != null && csJobId.length() > 0 && !isDraft) {
                text_skip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                text_skip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }
            jobPictureFragment.updateScreenData(job);
            jobOption = JobInfo.JobOptions.ePhotos;
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));

        } else if (eListingFragment == ListingFragment.eCreated) {
            // Skip is hidden again on the final page, since the picture branch may have shown it.
            jobCreatedFragment.updateScreenData(job);
            text_skip.setVisibility(View.GONE);

            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        }
    }

    /**
     * The permission requests form a chain: camera first, then storage below Android 13 or media
     * from Android 13 on, then the popup. When a request is shown, onRequestPermissionsResult
     * resumes the chain.
     */
    public void TakePhotoPermission() {
        if (!PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {
            if(CommonMethods.isBuildBelowAndroid13())
                TakeStoragePermission();
            else {
                PickPhotoPermission();
            }
        }
    }
    public void PickPhotoPermission() {
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            PermissionUtils.requestMediaPermission(myContext);
        } else {
            if(CommonMethods.isBuildBelowAndroid13())
                TakeStoragePermission();
            else {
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

    /**
     * Each handled request code continues the chain at its next step. grantResults is not read, so
     * the chain moves on whether or not the user granted the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 541:
                PickPhotoPermission();
                break;
            case 546:
                if(CommonMethods.isBuildBelowAndroid13())
                    TakeStoragePermission();
                else {
                    showPermissionPopup();
                }
                break;
            case 542:
                showPermissionPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(boolean success) {

    }



    /**
     * Hands PermissionUtils.showDeniedMessage the names of the permissions this screen uses;
     * STORAGE is included only below Android 13. Its result callbacks take no action.
     */
    public void showPermissionPopup() {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add("CAMERA");
        permissionList.add("MEDIA");
        if(CommonMethods.isBuildBelowAndroid13())
            permissionList.add("STORAGE");
        PermissionUtils.showDeniedMessage(permissionList,myContext, new BasicResponse() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String message) {

            }
        });
    }


    /**
     * Saves only the section in jobOption, which is the page being left, not the target page.
     * isExit true means the tick button was pressed; false means a move to tempListingFragment
     * once the save succeeds.
     */
    void saveEditedData(boolean isExit, ListingFragment tempListingFragment) {
        AddEditJobInfo saveJobInfo = new AddEditJobInfo(myContext, job);
        saveJobInfo.setUpdateListener(new AddEditJobInfo.UpdateJobListener() {
            @Override
            public void onSuccess(String csJobId, JobInfo updatedJob) {
                job = updatedJob;

                // After a tick-button save, the first success shows the created page; a save made
                // while already on the created page closes the activity.
                if(isExit) {
                    // Updating edit screen info
                    if (eListingFragment == ListingFragment.eCreated)
                        finish();
                    else {
                        eListingFragment = ListingFragment.eCreated;
                        changePage();
                    }
                }
                else {
                    // Only the save's success callback changes the page, so an edit is never left
                    // unsaved by moving away.
                    eListingFragment = tempListingFragment;
                    changePage();
                }
            }

            @Override
            public void onFailure(String error) {
                CommonMethods.showMessageBox("", error, myContext);
            }
        });

        saveJobInfo.updateJob(jobOption);
    }


    /**
     * Asks the visible section's fragment to hand back its current data through its callbacks,
     * before the tick button's save.
     */
    void getUpdatedData() {

        if(jobOption == JobInfo.JobOptions.eBasic)
            jobBasicInfoFragment.moveToNextScreen(false);

        else if(jobOption == JobInfo.JobOptions.eDetails) {
            jobDataFragment.moveToNextScreen(false);

        } else if(jobOption == JobInfo.JobOptions.eContact) {
            jobContactInfoFragment.moveToNextScreen(false);

        } else if(jobOption == JobInfo.JobOptions.ePhotos) {
            jobPictureFragment.moveToNextScreen(false);
        }
    }

    /**
     * Loads the members of the given business and gives them to the contact page. The job's
     * already-selected member is kept in the list even when the business returns no members.
     */
    void getTeamMembers(String csBusinessId) {
        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> ourTeamMember) {
                // If job have team member and also exist in worker list, update it, If not then just populate in dropdown list
                if (job.selectedTeamMember != null && job.selectedTeamMember.csUserID.length() > 0) {
                    // An empty result still gets the selected member, so the dropdown can show the
                    // current choice.
                    if (ourTeamMember.size() <= 0) // If empty list then add selected
                        ourTeamMember.add(job.selectedTeamMember);
                    else {
                        // An entry whose csUserID matches the selected member is removed, and the
                        // job's own selectedTeamMember object is added at the end of the list in
                        // its place.
                        for (int i = 0; i < ourTeamMember.size(); i++) {
                            if (job.selectedTeamMember.csUserID.length() > 0 && job.selectedTeamMember.csUserID.equals(ourTeamMember.get(i).csUserID)) {
                                ourTeamMember.remove(i);
                                ourTeamMember.add(job.selectedTeamMember);
                            }
                        }
                    }
                }

                // Update contact fragment about the team info
                jobContactInfoFragment.updateScreenData(job, ourTeamMember);
                // Set initial value
                jobContactInfoFragment.setInitValues(job);
            }
        });

        myTeamMemberList.getTeamMemberList(csBusinessId, CommonEnum.SourceItemType.eBusiness, false);

    }

    /********
     * AutoSave
     **************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its thread no longer posts saves after the activity is gone.
        if (timer != null)
            timer.cancel();
    }

    /**
     * The first tick runs after 1000 ms and then every 8000 ms on the Timer's own thread.
     */
    private void callDraftApiAfterTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("DEVLOG", "BroadCast Sent");

                // Each tick is passed to the main looper because saveDraft reads fragments and
                // views.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // isDraft is checked again on the main thread, so ticks already queued
                        // when onTimerCancel runs do not save.
                        if (isDraft)
                            saveDraft();
                    }
                });

            }
        }, 1000, 1000 * 8);
    }
    /**
     * The last name accepted by the name check, or loaded for a draft. saveDraft compares it with
     * job.csName ignoring case.
     */
    private String verifiedName = "";
    /**
     * Each draft save needs a non-empty name. A changed name starts an asynchronous name check,
     * which only updates verifiedName and does not hold up this save. The job is then taken from
     * the current page's fragment and sent as a draft.
     */
    private void saveDraft() {
        if (!checkMandatoryFields())
            return;

        // For example, after the name is changed from "Driver" to "Drivers", the check runs on
        // each tick until its listener reports true and verifiedName becomes "Drivers".
        if (!verifiedName.equalsIgnoreCase(job.csName))
            checkListingName();

        // checkMandatoryFields has just loaded the basic page's data into job. On the other pages
        // that is replaced here by the current fragment's data, so the save carries that page's
        // view of the job.
        if (eListingFragment == ListingFragment.eBasic)
            job = jobBasicInfoFragment.getJobInfoForBasic();

        if (eListingFragment == ListingFragment.eSalaryLocation)
            job = jobDataFragment.getJobInfoForSalaray();

        if (eListingFragment == ListingFragment.eContactDetail)
            job = jobContactInfoFragment.getJobInfoForContact();

        if (eListingFragment == ListingFragment.ePicture)
            job = jobPictureFragment.getJobInfoForPicture();

        Log.e("DEVLOG", "getJobInformation: " + job);
        callDraftApi(job);

    }

    /**
     * On success the returned job, which now has its id, replaces the activity's job. The first
     * success also gives that id to the bottom bar's draft alert. Errors are ignored, and the next
     * tick tries again.
     */
    private void callDraftApi(JobInfo job) {
        AddEditJobInfo worker = new AddEditJobInfo(myContext, job);
        worker.setListener(new AddEditJobInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(JobInfo worker) {

                AddJobActivity.this.job = worker;

                // The flag limits this to the first successful draft save while the activity
                // lives.
                if (!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true, AddJobActivity.this.job.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });

        worker.callDraftApi();
    }

    /**
     * Replaces job with the basic page's data as a side effect. The only required field is a
     * non-empty name.
     */
    private boolean checkMandatoryFields() {
        job = jobBasicInfoFragment.getJobInfoForBasic();
        if (job.csName.length() > 0)
            return true;

        return false;
    }

    /**
     * Asks whether job.csName is accepted for the job listing option. Only a true result records
     * it as verified, and until then saveDraft asks again on each tick.
     */
    private void checkListingName() {
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean status) {
                if (status)
                    verifiedName = job.csName;
            }
        });
        listingOptions.checkListingName(job.csName, ListingOptions.getJobOption(myContext).csOptionID);
    }

}
