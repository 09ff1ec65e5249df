/*
 * Runs a five-page wizard that creates or edits one worker listing: basic details, contact,
 * skills, pictures and a final confirmation page. One WorkerInformation object is shared by every
 * page. Each page fragment receives it when the pager adapter builds that fragment, and hands an
 * updated copy back through its listener. changePage pushes the copy back into the fragment being
 * shown and switches the tab icons. For an existing non-draft worker, moving forward first saves
 * the current section through AddEditWorkerInfo. For a new or draft worker, a timer saves a draft
 * every eight seconds once a name is entered. On start it also chains runtime permission requests
 * and fetches reference lists that are not yet stored locally.
 */
package com.ixsavel.workapp_v2.listing.worker.add_worker;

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

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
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
import com.ixsavel.workapp_v2.listing.worker.AddEditWorkerInfo;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;
import com.ixsavel.workapp_v2.listing.worker.view_worker.ViewWorkerActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the back, tick and tab buttons, plus geolocation and user-info callbacks,
 * all through the interfaces listed here.
 */
public class AddWorkerActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned only in init(), so navigationBarInit and MenuNavigationInit must run after init()
     * has run.
     */
    AddWorkerActivity myContext;
    DrawerLayout drawer;
    private View menu_navigation;
    private View navigation;

    private ImageView btn_add_worker_detail;
    private ImageView btn_add_worker_delivery;
    private ImageView btn_add_worker_resume;
    private ImageView btn_add_worker_skills;

    /**
     * Section sent with the next update. changePage sets it, and saveEditedData and getUpdatedData
     * read it. The confirmation page leaves it unchanged, so it keeps the last section's value
     * there.
     */
    WorkerInformation.WorkerOptions wokerOption = WorkerInformation.WorkerOptions.eBasic;

    /**
     * Each value equals a pager position in SectionsPagerAdapter.getItem, so getValue() can be
     * passed straight to setCurrentItem.
     */
    public enum WorkerFragment {
        eBasic ( 0 ),
        eDeliveryContact( 1 ),
        eSkills( 2 ),
        eResume( 3 ),
        eCreated( 4 );

        private final int value;
        WorkerFragment(int i) {
            value = i;
        }

        /**
         * Any number outside 0..4 falls back to eBasic; for example, -1 returns eBasic instead of
         * failing.
         */
        public static WorkerFragment fromInteger(int x) {
            switch(x) {
                case 0:
                    return eBasic;
                case 1:
                    return eDeliveryContact;
                case 2:
                    return eSkills;
                case 3:
                    return eResume;
                case 4:
                    return eCreated;
            }
            return eBasic;
        }

        public int getValue() {
            return value;
        }
    };
    /**
     * Page the activity treats as current. changePage moves the pager to it, and the back logic,
     * tick logic and saveDraft branch on it.
     */
    WorkerFragment eWorkerFragment = WorkerFragment.eBasic;
    private CustomViewPager worker_pager;
    private WorkerInformation workerInformation;
    private xRefTable xRefTableObject;
    private TextView textTitle;
    /**
     * Makes sure the bottom bar's draft alert is switched on only after the first successful draft
     * save, not on every timer tick.
     */
    private boolean isDraftAlertDialogUpdate = false;
    /**
     * True when the intent marks the listing as a draft, or when there is no worker id.
     * onTimerCancel clears it, which stops further draft saves.
     */
    private boolean isDraft = false;
    /**
     * Name last accepted by the listing-name check. saveDraft rechecks only when the current name
     * differs from it, ignoring case.
     */
    private String verifiedName = "";
    private WorkerBasicInfoFragment workerBasicInfoFragment = null;
    private WorkerContactFragment workerDeliveryContactFragment = null;
    private WorkerResumeFragment workerResumesFragment = null;
    private WorkerSkillsTasksFragment workerSkillsTasksFragment = null;
    private WorkerCreatedFragment workerCreatedFragment = null;
    /**
     * An empty value means a new listing. It is also cleared by onTimerCancel, after which
     * moveNext changes pages without saving.
     */
    private String csWorkerId = "";
    private BottomNavigationBar bottomNavigationBar = null;


    ImageVideoPicker imageVideoPicker = null;
    FileExplorer fileExplorer = null;
    /**
     * Created only for drafts by callDraftApiAfterTime, and cancelled in onDestroy or
     * onTimerCancel.
     */
    private Timer timer;

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds the shared bottom bar on every return to the foreground. It relies on myContext,
        // which init() set during onCreate.
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_worker);

        Bundle arguments =  getIntent().getExtras();
        // The same "csWorkerID" key is used when opening ViewWorkerActivity from the confirmation
        // page.
        csWorkerId = arguments.getString("csWorkerID");

        isDraft = arguments.getBoolean(AppConstants.isDraft);
        // After recreation the fragment manager restores old pager fragments. They are removed one
        // at a time with commitNow, so findFragmentById returns the next one until none is left.
        // The adapter then builds fresh fragments wired to this instance's listeners. This pairs
        // with setSaveEnabled(false) on the pager.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.worker_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init() must come first: it sets myContext and the pager adapter that the later calls
        // use.
        init();
        MenuNavigationInit();

        // Starts the camera, media and storage permission chain, which continues in
        // onRequestPermissionsResult.
        TakePhotoPermission();

        // A listing with no id is new, so it is treated as a draft and the autosave timer below
        // starts.
        if (csWorkerId.length() <= 0){
            isDraft = true;
        }

        if (isDraft){
            callDraftApiAfterTime();
        }

    }


    /**
     * Selects the Add button and marks no save as needed. Its menu button is the only way the
     * drawer is opened, because MenuNavigationInit locks it closed. onSaveEdit is ignored.
     */
    public void navigationBarInit(){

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
                } else
                    drawer.openDrawer(menu_navigation);
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {

            }
        });
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED blocks opening the drawer by swipe. openDrawer and closeDrawer calls
     * from the bottom bar and the back key still work.
     */
    public void MenuNavigationInit(){

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        MenuNavigationPanel menuNavigation = new MenuNavigationPanel(this,myContext, menu_navigation);
        menuNavigation.navigationPanelInit();
        menuNavigation.setEventName("MY_HOME");
        menuNavigation.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }

        });
    }




    /**
     * Binds the views and builds the shared WorkerInformation. It then either loads an existing
     * worker or fills defaults for a new one, and starts fetching reference lists.
     */
    public void init() {
        myContext = this;

        imageVideoPicker = new ImageVideoPicker(myContext);
        fileExplorer = new FileExplorer(myContext);

        ImageView btn_left = (ImageView) findViewById(R.id.btn_back);
        worker_pager = (CustomViewPager) findViewById(R.id.worker_pager);
        // Keeps the pager from restoring its own saved page, matching the fragment cleanup done in
        // onCreate.
        worker_pager.setSaveEnabled(false);

        btn_add_worker_detail = (ImageView) findViewById(R.id.btn_add_worker_detail);
        btn_add_worker_delivery = (ImageView)findViewById(R.id.btn_add_worker_delivery);
        btn_add_worker_skills = (ImageView)findViewById(R.id.btn_add_worker_skills);
        btn_add_worker_resume = (ImageView)findViewById(R.id.btn_add_worker_resume);

        textTitle = (TextView)findViewById(R.id.textTitle);

        btn_left.setOnClickListener(this);
        btn_add_worker_detail.setOnClickListener(this);
        btn_add_worker_delivery.setOnClickListener(this);
        btn_add_worker_skills.setOnClickListener(this);
        btn_add_worker_resume.setOnClickListener(this);

        ImageView btnTick = findViewById(R.id.btnTick);

        workerInformation = new WorkerInformation();


        // Prefills a new record from the app-wide contact only when it has address info. The email
        // is taken from csUserName, and the phone from the stored contact info.
        if (AppConstants.appContact.addressInfo != null){
            workerInformation.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
            workerInformation.contactInfo = contactInfo;
        }

        // Fragments are built lazily by the adapter. Each one gets whatever workerInformation
        // holds at the moment it is created, and changePage refreshes it later.
        SectionsPagerAdapter sectionPager = new SectionsPagerAdapter(getSupportFragmentManager());
        worker_pager.setAdapter(sectionPager);

        xRefTableObject  = new xRefTable(myContext);
        // The profile-visibility response is stored first and then triggers the task-category
        // fetch, so the two requests run one after the other. The visibility spinner on the basic
        // page is refreshed after any response, if that fragment exists.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {
                Log.d("mLogs", "onGetXRefData from " );
                if(response.has( xRefTable.TYPE_PROFILE_VISIBILITY  ) ) {
                    xRefTable.updateProfileVisibility(myContext  ,response);
                    populateTypeTaskCategoryList();
                }

                if (response.has(xRefTable.TYPE_TASK_CATEGORY)){
                    xRefTable.updateTaskCategoryList(myContext, response);
                }

                if (workerBasicInfoFragment != null){
                    workerBasicInfoFragment.initVisibilitySpinner();
                }
            }
        });


        // Existing worker: the tick (save and exit) button is shown only when the listing is not a
        // draft. Its data is fetched, then the title and the basic page are refreshed from it. For
        // a draft, the loaded name counts as already verified, so saveDraft does not recheck it.
        if (csWorkerId != null && csWorkerId.length() > 0 ){
            if (isDraft){
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            btnTick.setOnClickListener(this);

            workerInformation.csId = csWorkerId;
            AddEditWorkerInfo addEditWorkerInfo = new AddEditWorkerInfo(myContext, workerInformation);
            addEditWorkerInfo.setListener(new AddEditWorkerInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(WorkerInformation information) {
                    workerInformation = information;
                    textTitle.setText(workerInformation.csName);
                    eWorkerFragment = WorkerFragment.eBasic;
                    changePage();

                    if (isDraft) verifiedName = workerInformation.csName;
                }

                @Override
                public void onError(String error) {

                }
            });
            addEditWorkerInfo.getListingWorkerInfo();
        } else {
            // New worker: starts from the app-wide address and shows the street address.
            workerInformation.addressInfo = AppConstants.appContact.addressInfo;
            workerInformation.addressInfo.isShowStreetAddress = true;
        }

        populateVisibilityList();
    }


    /**
     * If visibility data is not stored yet, it is fetched, and the listener above then moves on to
     * task categories. Otherwise the task-category check runs directly, so both lists end up
     * checked in that order.
     */
    public void populateVisibilityList(){

        if ( !xRefTable.isProfileVisibilityUpdated(myContext)){
            Log.d("mLogs", "xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY)");
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        } else {
            Log.d("mLogs", "populateTypeTaskCategoryList" );
            populateTypeTaskCategoryList();
        }

    }

    public void populateTypeTaskCategoryList(){
        if ( !xRefTable.isTaskCategoryListUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_TASK_CATEGORY);
        }
    }


    /**
     * Hides the keyboard before any navigation. The tick button first has the current page's
     * fragment report its fields, then saves with isExit set, which leads to the confirmation page
     * or closes the activity.
     */
    @Override
    public void onClick(View view) {
        CommonMethods.hideSoftKeyboard(myContext);
        int id = view.getId();
        switch(id) {
            case R.id.btnTick:
                getUpdatedData();
                saveEditedData(true, eWorkerFragment);
                break;
            // On the first page, back closes the activity. Otherwise it goes one page before the
            // pager's current item.
            case R.id.btn_back:
                if (eWorkerFragment == WorkerFragment.eBasic){
                    finish();
                } else {
                    eWorkerFragment = WorkerFragment.fromInteger(worker_pager.getCurrentItem()-1);
                    changePage();
                }
                break;
            // When editing a published worker, any tab can be opened. For a new or draft worker, a
            // tab works only if it lies before the current page. For example, on skills (2),
            // tapping contact (1) works but tapping pictures (3) does nothing.
            case R.id.btn_add_worker_detail:
                if ( ( csWorkerId != null && csWorkerId.length() > 0) && ( !isDraft )){
                    eWorkerFragment = WorkerFragment.eBasic;
                    changePage();
                } else {
                    if (worker_pager.getCurrentItem() > WorkerFragment.eBasic.getValue()){
                        eWorkerFragment = WorkerFragment.eBasic;
                        changePage();
                    }
                }

                break;
            case R.id.btn_add_worker_delivery:
                if ( ( csWorkerId != null && csWorkerId.length() > 0) && ( !isDraft )){
                    eWorkerFragment = WorkerFragment.eDeliveryContact;
                    changePage();
                } else {
                    if (worker_pager.getCurrentItem() > WorkerFragment.eDeliveryContact.getValue()){
                        eWorkerFragment = WorkerFragment.eDeliveryContact;
                        changePage();
                    }
                }
                break;
            case R.id.btn_add_worker_skills:
                if ( ( csWorkerId != null && csWorkerId.length() > 0) && ( !isDraft )){
                    eWorkerFragment = WorkerFragment.eSkills;
                    changePage();
                } else {
                    if (worker_pager.getCurrentItem() > WorkerFragment.eSkills.getValue()){
                        eWorkerFragment = WorkerFragment.eSkills;
                        changePage();
                    }
                }

                break;
            case R.id.btn_add_worker_resume:
                if ( ( csWorkerId != null && csWorkerId.length() > 0) && ( !isDraft )){
                    eWorkerFragment = WorkerFragment.eResume;
                    changePage();
                } else {
                    if (worker_pager.getCurrentItem() > WorkerFragment.eResume.getValue()){
                        eWorkerFragment = WorkerFragment.eResume;
                        changePage();
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * Builds an AddressInfo from the stored latitude and longitude, an empty street and "city,
     * country". For example, city Lyon and country France give "Lyon, France". A missing key
     * throws JSONException, whose message is shown in a dialog.
     */
    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {
        try {
            if (jsonObject.has( "location" )) {
                JSONObject location = jsonObject.getJSONObject("location");

                String csCountry = location.getString("countryname");

                String csLocation = location.getString("city") + ", " + csCountry;

                String lat = String.valueOf(AppConstants.latitude);
                String lng = String.valueOf(AppConstants.longitude);
                String csStreetAddress = "";


                AddressInfo addressInfo = new AddressInfo(lat, lng, csStreetAddress, csLocation, true);
                workerInformation.addressInfo = addressInfo;
            } else if (jsonObject.has("Error")) {
                CommonMethods.showMessageBox("", jsonObject.getString("Error"), myContext);
            }

        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * An empty error string shows nothing.
     */
    @Override
    public void onGetGeoLocationFailed(String error) {
        if (error.length() > 0) {
            CommonMethods.showMessageBox("", error, myContext);
        }
    }

    /**
     * If any of the four keys read with getString is missing, a JSONException is thrown, caught
     * and only printed.
     */
    @Override
    public void onGetMyData(JSONObject jsonObject) {
        try {

            if (jsonObject.has("CountryId")) {
                String country_id = jsonObject.getString("CountryId");

            }
            String Userstreet = jsonObject.getString("UserStreetAddress");
            String Useraddress = jsonObject.getString("UserAddress");
            String Userlatitude = jsonObject.getString("Userlatitude");
            String UserLongitude = jsonObject.getString("Userlongitude");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Order of handling: close an open drawer, else step back one page, else default back
     * behaviour, which closes the activity from the first page.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else if (worker_pager.getCurrentItem() > 0) {
            eWorkerFragment = WorkerFragment.fromInteger(worker_pager.getCurrentItem() - 1);
            changePage();
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * Called by the adapter for position 0. Keeping the reference lets changePage, saveDraft and
     * checkMandatoryFields reach this fragment. Continue moves to the contact page, and onUpdate
     * keeps the shared record current.
     */
    public Fragment loadBasicInfoFragment()
    {
        workerBasicInfoFragment =  new WorkerBasicInfoFragment();
        workerBasicInfoFragment.setInitValues(workerInformation);
        workerBasicInfoFragment.setListener(new WorkerBasicInfoFragment.OnFragmentInteractionListener() {

            @Override
            public void continueButtonPressed(WorkerInformation information) {
                workerInformation = information;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(WorkerFragment.eDeliveryContact);
            }

            @Override
            public void onUpdate(WorkerInformation information) {
                workerInformation = information;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });

        workerBasicInfoFragment.setArguments(getIntent().getExtras());
        return workerBasicInfoFragment;
    }

    /**
     * Position 1. Continue moves to skills, through moveNext, so a published worker is saved
     * first.
     */
    public Fragment loadWorkerDeliveryContactFragment()
    {
        workerDeliveryContactFragment = new WorkerContactFragment();
        workerDeliveryContactFragment.setInitValues(workerInformation );
        workerDeliveryContactFragment.setListener(new WorkerContactFragment.OnFragmentInteractionListener() {

            @Override
            public void continueButtonPressed(WorkerInformation information) {
                workerInformation = information;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(WorkerFragment.eSkills);
            }

            @Override
            public void onUpdate(WorkerInformation information) {
                workerInformation = information;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });

        workerDeliveryContactFragment.setArguments(getIntent().getExtras());
        return workerDeliveryContactFragment;
    }

    /**
     * Position 2. Continue moves to the pictures page. Unlike the first two pages, it does not
     * hide the keyboard here.
     */
    public Fragment loadWorkerSkillFragment()
    {
        workerSkillsTasksFragment = new WorkerSkillsTasksFragment();
        workerSkillsTasksFragment.setInitValues(workerInformation);

        workerSkillsTasksFragment.setListener(new WorkerSkillsTasksFragment.OnFragmentInteractionListener() {



            @Override
            public void continueButtonPressed(WorkerInformation taskInfo) {
                workerInformation = taskInfo;
                moveNext(WorkerFragment.eResume);
            }

            @Override
            public void onUpdate(WorkerInformation information) {
                workerInformation = information;
            }


            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        workerSkillsTasksFragment.setArguments(getIntent().getExtras());
        return workerSkillsTasksFragment;
    }

    /**
     * Position 3. This fragment also receives the shared image picker and file explorer built in
     * init().
     */
    public Fragment loadWorkerPictureFragment()
    {
        workerResumesFragment= new WorkerResumeFragment();
        workerResumesFragment.setInitValues(workerInformation, imageVideoPicker, fileExplorer );
        workerResumesFragment.setListener(new WorkerResumeFragment.OnFragmentInteractionListener() {

            @Override
            public void onContinueButtonPressed(WorkerInformation information) {
                workerInformation = information;
                moveNext(WorkerFragment.eCreated);
            }

            @Override
            public void onUpdate(WorkerInformation information) {
                workerInformation = information;
            }

            // Clears the worker id and draft flag and stops the timer. Any queued draft tick then
            // finds isDraft false, and later moveNext calls change pages without saving.
            @Override
            public void onTimerCancel() {
                csWorkerId = "";
                isDraft = false;
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) { }
        });
        workerResumesFragment.setArguments(getIntent().getExtras());
        return workerResumesFragment;
    }

    /**
     * Position 4. Continue opens ViewWorkerActivity for the saved worker's id and closes this
     * wizard.
     */
    public Fragment loadWorkerCreatedFragment()
    {
        workerCreatedFragment = new WorkerCreatedFragment();
        workerCreatedFragment.setInitValues(workerInformation);

        workerCreatedFragment.setListener(new WorkerCreatedFragment.OnFragmentInteractionListener() {

            @Override
            public void continueButtonPressed(WorkerInformation taskInfo) {
                workerInformation = taskInfo;

                Intent intent = new Intent(myContext, ViewWorkerActivity.class);
                intent.putExtra("csWorkerID", workerInformation.csId);
                myContext.startActivity(intent);

                finish();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        workerCreatedFragment.setArguments(getIntent().getExtras());
        return workerCreatedFragment;
    }

    /**
     * Maps pager positions 0..4 to the five load methods. Any other position returns null, and
     * getCount keeps positions within that range.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadWorkerDeliveryContactFragment();
                case 2:
                    return loadWorkerSkillFragment();
                case 3:
                    return loadWorkerPictureFragment();
                case 4:
                    return loadWorkerCreatedFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }


    /**
     * Moves the pager with animation, turns all four tab icons off, then turns on the icon for the
     * target page and records its section in wokerOption. The confirmation page lights all four
     * icons and leaves wokerOption as it was. Each branch calls the matching fragment field, so
     * that fragment must already have been built by the adapter.
     */
    public void changePage()
    {

        worker_pager.setCurrentItem(eWorkerFragment.getValue(), true);

        btn_add_worker_detail.setImageDrawable( CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btn_add_worker_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btn_add_worker_skills.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_off, myContext));
        btn_add_worker_resume.setImageDrawable( CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));

        if (eWorkerFragment == WorkerFragment.eBasic){
            if (workerInformation != null) {
                workerBasicInfoFragment.updateScreenData(workerInformation);
                wokerOption = WorkerInformation.WorkerOptions.eBasic;
            }
            btn_add_worker_detail.setImageDrawable( CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));

        } else if  (eWorkerFragment == WorkerFragment.eDeliveryContact){
            if (workerInformation != null) {
                workerDeliveryContactFragment.updateScreenData(workerInformation);
            }
            wokerOption = WorkerInformation.WorkerOptions.eContact;
            btn_add_worker_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));

        } else if (eWorkerFragment == WorkerFragment.eSkills){
            if (workerInformation != null) {
                workerSkillsTasksFragment.updateScreenData(workerInformation);
            }
            wokerOption = WorkerInformation.WorkerOptions.eSkillTask;
            btn_add_worker_skills.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_on, myContext));

        } else if (eWorkerFragment == WorkerFragment.eResume){
            if (workerInformation != null) {
                workerResumesFragment.updateScreenData(workerInformation);
            }
            wokerOption = WorkerInformation.WorkerOptions.ePhotos;
            btn_add_worker_resume.setImageDrawable( CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eWorkerFragment == WorkerFragment.eCreated){
            workerCreatedFragment.updateScreenData(workerInformation);
            btn_add_worker_detail.setImageDrawable( CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btn_add_worker_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btn_add_worker_skills.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_on, myContext));
            btn_add_worker_resume.setImageDrawable( CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        }

    }


    /**
     * Permission chain: camera first. Once camera is granted, Android versions below 13 go to
     * storage, and newer versions go to media. If a request is made instead,
     * onRequestPermissionsResult continues the chain.
     */
    public void TakePhotoPermission()
    {
        if (!PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {
            if (CommonMethods.isBuildBelowAndroid13()){
                TakeStoragePermission();
            } else {
                PickPhotoPermission();
            }
        }
    }

    /**
     * Media step. Once granted, versions below 13 go on to storage, and newer versions end at the
     * popup.
     */
    public void PickPhotoPermission()
     {
         if ( !PermissionUtils.checkMediaPermission(myContext)) {
             PermissionUtils.requestMediaPermission(myContext);
         }else {
             if (CommonMethods.isBuildBelowAndroid13()){
                TakeStoragePermission();
             } else {
                 showPermissionPopup();
             }
         }
     }

    /**
     * Last request in the chain on versions below 13. Once granted, it ends at the popup.
     */
    public void TakeStoragePermission(){
        if ( !PermissionUtils.checkStoragePermission(myContext)) {
            PermissionUtils.requestStoragePermission(myContext);
        }else {
            showPermissionPopup();
        }
    }

    /**
     * Each result moves the chain to its next step without reading grantResults, so a denied
     * request still advances.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request codes used by the PermissionUtils requests
        switch (requestCode) {
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE:
                PickPhotoPermission();
                break;

            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:
                if (CommonMethods.isBuildBelowAndroid13()){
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
     * Passes CAMERA and MEDIA, plus STORAGE below Android 13, to
     * PermissionUtils.showDeniedMessage. Both callbacks are empty, so nothing follows from the
     * outcome.
     */
    public void showPermissionPopup(){
        ArrayList<String> permissionList = new ArrayList<String>();
        permissionList.add("CAMERA");
        permissionList.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13()){
            permissionList.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(permissionList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFail(String error) {
            }
        });
    }


    /**
     * For a published worker, saves the current section and changes page only in the success
     * callback, so a failed save leaves the user on the same page. A new or draft worker changes
     * page at once.
     */
    void moveNext(final WorkerFragment eTempWorkerFragment){
        if ( ( csWorkerId != null && csWorkerId.length() > 0) && ( !isDraft )){
            saveEditedData(false, eTempWorkerFragment);
        } else {
            eWorkerFragment = eTempWorkerFragment;
            changePage();
        }
    }

    void moveNextForCreateFragment(final WorkerFragment eTempWorkerFragment){
        eWorkerFragment = eTempWorkerFragment;
        changePage();
    }

    /**
     * Sends workerInformation for the section in wokerOption. On success with isExit set, the
     * activity closes if it is already on the confirmation page. Otherwise it takes the server's
     * returned record and shows the confirmation page. Without isExit it moves to tempFragment.
     * onFailed does nothing, so the page stays put.
     */
    void saveEditedData(final boolean isExit, final WorkerFragment tempFragment) {
        AddEditWorkerInfo addEditWorkerInfo = new AddEditWorkerInfo(myContext, workerInformation);

        addEditWorkerInfo.setUpdateWorkerListener(new AddEditWorkerInfo.UpdateWorkerListener() {
            @Override
            public void onUpdate(String message, WorkerInformation webItemInfo) {
                if (isExit){

                    if (eWorkerFragment == WorkerFragment.eCreated){
                        finish();
                    } else {
                        workerInformation = webItemInfo;
                        eWorkerFragment = WorkerFragment.eCreated;
                        changePage();
                    }
                } else {
                    eWorkerFragment = tempFragment;
                    changePage();
                }
            }


            @Override
            public void onFailed(String error) {

            }
        });

        addEditWorkerInfo.updateWorker(wokerOption);
    }



    /**
     * Runs on the tick button just before saveEditedData, calling the fragment for the section in
     * wokerOption. No branch matches any other section, so nothing is called then.
     */
    void getUpdatedData(){
        if (wokerOption == WorkerInformation.WorkerOptions.eBasic){
            workerBasicInfoFragment.moveToNextScreen(false);
        } else if (wokerOption == WorkerInformation.WorkerOptions.eContact){
            workerDeliveryContactFragment.moveToNextScreen(false);
        } else if (wokerOption == WorkerInformation.WorkerOptions.eSkillTask){
            workerSkillsTasksFragment.moveToNextScreen(false);
        } else if (wokerOption == WorkerInformation.WorkerOptions.ePhotos){
            workerResumesFragment.moveToNextScreen(false);
        }
    }


    /**
     * Stops the repeating draft task so no save is posted after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null){
            timer.cancel();
        }
    }

    /**
     * First run after 1000 ms, then every 8000 ms, on the Timer's own thread. The work is posted
     * to the main looper because saveDraft reads fragments and views. isDraft is checked when the
     * posted task runs, so a task queued before onTimerCancel still saves nothing.
     */
    private void callDraftApiAfterTime(){
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("WORKER_DRAFT", "BroadCast Sent");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            if (isDraft) {
                                saveDraft();
                            }
                        }
                    });
            }
        }, 1000, 8000);
    }

    /**
     * Does nothing until the basic page has a non-empty name. It then takes the record from the
     * fragment for the current page and sends it as a draft. On the confirmation page, no branch
     * matches, and the record loaded by checkMandatoryFields is sent.
     */
    private void saveDraft(){
        if (!checkMandatoryFields()) return;

        // The name check runs asynchronously. The draft call below goes ahead without waiting for
        // its answer.
        if (!verifiedName.equalsIgnoreCase(workerInformation.csName)){
            checkListingName();
        }

        if (eWorkerFragment == WorkerFragment.eBasic) workerInformation = workerBasicInfoFragment.getBasicWorkerInformation();
        if (eWorkerFragment == WorkerFragment.eDeliveryContact) workerInformation = workerDeliveryContactFragment.getBasicWorkerInformation();
        if (eWorkerFragment == WorkerFragment.eSkills) workerInformation = workerSkillsTasksFragment.getBasicWorkerInformation();
        if (eWorkerFragment == WorkerFragment.eResume) workerInformation =  workerResumesFragment.getBasicWorkerInformation();

        Log.e("WORKER_DRAFT", "getWorkerInformation: " + workerInformation );
        callDraftApi(workerInformation);
    }

    /**
     * On success the server's record replaces the shared one. The first success only turns on the
     * bottom bar's draft alert with that record's id.
     */
    private void callDraftApi(WorkerInformation workerInfo){
        AddEditWorkerInfo addEditWorkerInfo = new AddEditWorkerInfo(myContext, workerInfo);
        addEditWorkerInfo.setListener(new AddEditWorkerInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(WorkerInformation information) {
                workerInformation = information;
                if (!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true, workerInformation.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        addEditWorkerInfo.callDraftApi();
    }

    /**
     * Returns false when there is no record. Otherwise it replaces workerInformation with the
     * basic fragment's current data, as a side effect, and returns true only for a non-empty name.
     */
    private boolean checkMandatoryFields(){
        boolean result = false;

        if (workerInformation == null) return false;
        workerInformation = workerBasicInfoFragment.getBasicWorkerInformation();

        if (workerInformation.csName.length() > 0){
            result = true;
        }
        return result;
    }

    /**
     * When the callback reports isExist as true, the current name is stored as verified, so
     * saveDraft stops rechecking it until the name changes.
     */
    private void checkListingName(){
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isExist) {
                if (isExist){
                    verifiedName = workerInformation.csName;
                }
            }
        });
        listingOptions.checkListingName(workerInformation.csName, ListingOptions.getWorkerOption(myContext).csOptionID);
    }

    /**
     * Failure callback with an empty body; nothing happens on failure.
     */
    @Override
    public void onFail(boolean onFail) {

    }
}
