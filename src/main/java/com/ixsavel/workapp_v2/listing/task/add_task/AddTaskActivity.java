/*
 * Runs a five-page wizard for creating or editing a task, held in a ViewPager whose positions
 * match the ListingFragment values. A single shared TaskInfo is passed into each page fragment
 * when it is built and again whenever changePage shows that page. Each fragment hands its edits
 * back through listener callbacks that replace that object. For an existing, non-draft task each
 * step is saved to the server through AddEditTaskInfo before the page moves on; for a new task or
 * a draft the pages advance locally while a repeating timer sends the current data as a draft.
 * Lookup tables, camera and media permissions, the side menu and the bottom bar are set up
 * alongside.
 */
package com.ixsavel.workapp_v2.listing.task.add_task;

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
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.task.AddEditTaskInfo;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;
import com.ixsavel.workapp_v2.listing.task.view_task.ViewTaskActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener , MyInfo.MyInfoListener {

    /**
     * Page positions of the wizard; each value equals the ViewPager index of its page, so getValue
     * and viewPager.getCurrentItem can be compared and converted directly.
     */
    public enum ListingFragment {
        eBasic(0),
        eDatePayment(1),
        eContactDetail(2),
        ePicture(3),
        eCreated(4);

        private final int value;
        ListingFragment(final int newValue) {
            value = newValue;
        }
        /**
         * Any value outside 0 to 4 falls back to eBasic, so stepping back from position 0 (for
         * example 0 - 1 = -1) still yields a valid page.
         */
        public static ListingFragment fromInteger(int x) {
            switch(x) {
                case 0:
                    return eBasic;
                case 1:
                    return eDatePayment;
                case 2:
                    return eContactDetail;
                case 3:
                    return ePicture;
                case 4:
                    return eCreated;
            }
            return eBasic;
        }
        public int getValue() { return value; }
    }
    /**
     * Makes sure the bottom bar's draft alert is switched on only once per activity instance,
     * after the first successful draft call.
     */
    private boolean isDraftAlertDialogUpdate = false;
    private boolean isDraft = false;
    /**
     * Task name that needs no further name check; saveDraft calls checkListingName only while the
     * current name differs from this, compared without case.
     */
    private String verifiedName = "";
    /**
     * Drives the periodic draft save; it is created only when the task is a draft and is cancelled
     * on destroy or when the picture page cancels it.
     */
    private Timer timer;
    private TaskInfo taskInfo;
    private AddTaskActivity myContext;
    private CustomViewPager viewPager;
    private xRefTable xRefTableObject;

    private ImageView btnDetail;
    private TextView textSkip;
    private TextView textTitle;
    private ImageView btnDatePayment;
    private ImageView btnContactDetail;
    private ImageView btnPhoto;

    private BottomNavigationBar bottomNavigationBar;
    private DrawerLayout drawer;
    private View menu_navigation;
    private ImageView btnTick;
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task_v2);
        Bundle extras = getIntent().getExtras();
        // May be null if the starting intent lacks this key; later checks test for both null and
        // empty.
        csTaskID = extras.getString("csTaskID");
        isDraft = extras.getBoolean(AppConstants.isDraft);
        // On recreation, removes every fragment the FragmentManager restored into the pager
        // container, one at a time with commitNow so each removal takes effect before the next
        // lookup. The adapter then builds fresh fragments whose listeners point at this activity
        // instance rather than the destroyed one.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.viewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        init();
        MenuNavigationInit();
        TakePhotoPermission();
        // A new task (no id yet) is always edited as a draft
        if (csTaskID == null || csTaskID.length() <= 0) {
            isDraft = true;
        }
        // The draft timer starts only here, so a task opened as an existing non-draft never sends
        // drafts.
        if(isDraft) {
            callDraftApiAfterTime();
        }
    }


    public void MenuNavigationInit(){
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed, the drawer cannot be swiped open by the user; it is still opened in code
        // from the bottom bar's menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED );

        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, myContext,menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() { drawer.closeDrawer(menu_navigation); }
        });

    }
    /**
     * Must run before MenuNavigationInit and changePage, because it sets myContext and looks up
     * the views and the pager that those use.
     */
    public void init(){

        myContext = this;
        imageVideoPicker = new ImageVideoPicker(this);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // Together with the fragment removal in onCreate, stops the pager from restoring its old
        // page state on recreation.
        viewPager.setSaveEnabled(false);
        btnDetail = (ImageView) this.findViewById(R.id.btnDetail);
        btnDatePayment = (ImageView) this.findViewById(R.id.btnDatePayment);
        btnContactDetail = (ImageView) this.findViewById(R.id.btnContactDetail);
        btnPhoto = (ImageView) this.findViewById(R.id.btnPhoto);
        btnTick = (ImageView) this.findViewById(R.id.btnTick);
        textTitle = (TextView) this.findViewById(R.id.textTitle);
        textSkip = (TextView) this.findViewById(R.id.text_skip);

        btnBack.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnDatePayment.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        textSkip.setOnClickListener(this);

        btnContactDetail.setOnClickListener(this);

        taskInfo = new TaskInfo();


        // Prefills a new TaskInfo from the signed-in account: its address, and a contact built
        // from the account's phone number, dial code and user name as email. This is done only
        // when the account has an address.
        if(AppConstants.appContact.addressInfo != null) {
            taskInfo.addressInfo = AppConstants.appContact.addressInfo;

            ContactInfo contactInfo = new ContactInfo();

            contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
            contactInfo.csDialCode = AppConstants.appContact.contactInfo.csDialCode;
            taskInfo.contactInfo = contactInfo;
        }

        if(AppConstants.appContact.contactInfo.csCountryId.length()  > 0) {
            taskInfo.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId,myContext);

        }



        // The adapter creates each page fragment lazily through the load methods below, and each
        // of those stores the fragment in a field that changePage and saveDraft use later.
        SectionsPagerAdapter sectionsPagerAdapter =
                new SectionsPagerAdapter(this.getSupportFragmentManager());

        viewPager.setAdapter(sectionsPagerAdapter);

        xRefTableObject = new xRefTable(myContext);
        // Receives lookup data one table at a time and continues the chain budget rate type, then
        // category, then profile visibility. The key present in the response tells which table has
        // just arrived, so the next one is requested.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {

                if (response.has(xRefTable.TYPE_TASK_BUDGET_RATE_TYPE)) {
                    xRefTable.updateTaskBudgetRateTypeList(myContext, response);
                    populateTaskCategoryList();
                } else if (response.has(xRefTable.TYPE_TASK_CATEGORY)) {
                    xRefTable.updateTaskCategoryList(myContext, response);
                    populateVisibilityList();
                } else if (response.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, response);

                }
            }
        });

        // An existing task shows the tick (save) button only when it is not a draft. Its full data
        // is then loaded from the server asynchronously.
        if (csTaskID != null && csTaskID.length() > 0) {
            if (isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            btnTick.setOnClickListener(this);
            taskInfo.csId = csTaskID;
            AddEditTaskInfo addEditTaskInfo = new AddEditTaskInfo(myContext,taskInfo);
            addEditTaskInfo.setListener(new AddEditTaskInfo.AddEditInfoListener() {
                // When the loaded data arrives, the title is set and the wizard is shown from the
                // first page with that data. For a draft the loaded name counts as already
                // verified, so the automatic draft save skips the name check until the user
                // changes the name.
                @Override
                public void onUpdate(TaskInfo _taskInfo)
                {
                    taskInfo = _taskInfo;
                    textTitle.setText(taskInfo.csName);
                    eListingFragment = ListingFragment.eBasic;
                    changePage();
                    if (isDraft) {
                        verifiedName = taskInfo.csName;
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
            addEditTaskInfo.getTaskInfo();
        } else {
            // For a new task the flag is set straight away on AppConstants.appContact.addressInfo,
            // when that is present.
            taskInfo.addressInfo = AppConstants.appContact.addressInfo;
            if (taskInfo.addressInfo != null) {
                taskInfo.addressInfo.isShowStreetAddress = true;
            }
        }
        // Starts the lookup chain; each populate method either requests its table from the server,
        // where the listener above continues the chain, or moves straight on when the table is
        // already up to date.
        populateTaskBudgetRateTypeList();
    }

    public void populateTaskBudgetRateTypeList() {
        if(!xRefTable.isTaskBudgetRateTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_TASK_BUDGET_RATE_TYPE);
        } else {
            populateTaskCategoryList();
        }
    }

    public void populateTaskCategoryList() {
        if(!xRefTable.isTaskCategoryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_TASK_CATEGORY);
        } else {
            populateVisibilityList();
        }
    }

    /**
     * Called from onResume, so the bottom bar is bound to this screen and gets its listener again
     * each time the activity comes back to the front.
     */
    public void navigationBarInit() {
        View navigationView = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigationView);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if(drawer.isDrawerOpen(menu_navigation))
                    drawer.closeDrawer(menu_navigation);
                else
                    drawer.openDrawer(menu_navigation);}

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {

            }
        });
    }

    /**
     * Last link of the lookup chain; when the visibility table is already up to date nothing else
     * is requested.
     */
    public void populateVisibilityList() {
        if(!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }

    @Override
    public void onClick(View view) {
        CommonMethods.hideSoftKeyboard(myContext);
        switch (view.getId()) {

            case R.id.btn_back:
                // Back on the first page leaves the screen; on any other page it steps one page
                // back from the pager's current position.
                if(eListingFragment == ListingFragment.eBasic) {
                    finish();
                }
                else {
                    eListingFragment = ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
                    changePage();
                }
                break;

            case R.id.btnDetail:
                // An existing, non-draft task lets each tab jump to its page freely. A new task or
                // a draft only allows jumping back to an earlier page: on page 3 (pictures),
                // tapping this tab moves to page 0, while tapping a later tab than the current one
                // does nothing.
                if(csTaskID != null && csTaskID.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eBasic;
                    changePage();
                } else if(viewPager.getCurrentItem() > ListingFragment.eBasic.getValue())
                {
                    eListingFragment = ListingFragment.eBasic;
                    changePage();
                }

                break;

            case R.id.btnTick:
                // First asks the visible fragment to hand back its current edits without moving
                // on, then saves with isExit true, which ends on the created page or closes the
                // screen if already there.
                getUpdatedData();
                saveEditedData(true,eListingFragment);
                break;


            case R.id.btnDatePayment:
                if(csTaskID != null && csTaskID.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eDatePayment;

                    changePage();
                } else if(viewPager.getCurrentItem() > ListingFragment.eDatePayment.getValue()) {
                    eListingFragment = ListingFragment.eDatePayment;
                    changePage();
                }

                break;

            case R.id.btnContactDetail:

                if(csTaskID != null && csTaskID.length() > 0 && !isDraft)
                {
                    eListingFragment = ListingFragment.eContactDetail;
                    changePage();
                } else
                if(viewPager.getCurrentItem() > ListingFragment.eContactDetail.getValue()) {
                    eListingFragment = ListingFragment.eContactDetail;
                    changePage();
                }

                break;

            case R.id.btnPhoto:
                if(csTaskID != null && csTaskID.length() > 0 && !isDraft) {

                    eListingFragment = ListingFragment.ePicture;
                    changePage();
                } else
                if(viewPager.getCurrentItem() > ListingFragment.ePicture.getValue()) {
                    eListingFragment = ListingFragment.ePicture;
                    changePage();
                }

                break;

            case R.id.text_skip:
                // The skip link is only visible on the picture page, so this forwards to that
                // page's fragment with true, letting it continue without pictures.
                taskPicturesFragment.moveToNextScreen(true);
                break;

            default:
                break;

        }

    }

    @Override
    public void onGetGeoLocation(JSONObject response) {


        AddressInfo addressInfo;
        try {
            // Builds the task address from the location lookup as "city, country", with
            // coordinates from the app's stored latitude and longitude, an empty street and the
            // show flag set. For example city Lyon and country France give "Lyon, France".
            if(response.has("location")) {
                JSONObject locationObject = response.getJSONObject("location");
                String countryName = locationObject.getString("countryname");

                String address = locationObject.getString("city") + ", " + countryName;

                String latitude = String.valueOf(AppConstants.latitude);
                String longitude = String.valueOf(AppConstants.longitude);

                addressInfo = new AddressInfo(latitude,
                        longitude,
                        "",
                        address,
                        true);

                taskInfo.addressInfo = addressInfo;

            } else if(response.has("Error")) {
                String errorMessage = response.getString("Error");
                CommonMethods.showMessageBox("",errorMessage,myContext);
            }

        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String s) {
        // An empty failure text shows no message box.
        if(s.length() > 0) {
            CommonMethods.showMessageBox("",s, myContext);
        }
    }

    @Override
    public void onGetMyData(JSONObject response) {
        try {
            if(response.has("CountryId")) {
                response.getString("CountryId");
            }
            response.getString("UserStreetAddress");
            response.getString("UserAddress");

            response.getString("Userlatitude");
            response.getString("Userlongitude");


        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first; otherwise back moves one page back, and only on the
        // first page does the default back behaviour run.
        if(drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
            return;
        }
        if(viewPager.getCurrentItem() > 0) {
            eListingFragment = ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
        } else
            super.onBackPressed();
    }

    /**
     * Maps pager positions 0 to 4 to the same pages as ListingFragment, so getCount must stay
     * equal to the number of enum values.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position)  {
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadDatePaymentFragment();
                case 2:
                    return loadContactDetailFragment();
                case 3:
                    return loadPictureFragment();
                case 4:
                    return loadTaskCreatedFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    private String csTaskID = "";
    /**
     * Which section of the task saveEditedData sends; changePage sets it to match the page shown,
     * and getUpdatedData uses it to pick the fragment to read from.
     */
    private TaskInfo.TaskOptions taskoption = TaskInfo.TaskOptions.eBasic;
    /**
     * Page the wizard is meant to show; it is set before each changePage call, and the back and
     * tab handlers also compare it with the pager's real position.
     */
    private ListingFragment eListingFragment = ListingFragment.eBasic;

    private TaskBasicInfoFragment taskBasicInfoFragment = null;
    /**
     * Each load method builds a fresh fragment, gives it the current TaskInfo and the intent
     * extras, and keeps it in a field. Its continue callback stores the returned data and moves on
     * to the next page through moveNext; its update callback only stores the data.
     */
    public Fragment loadBasicInfoFragment() {
        taskBasicInfoFragment = new TaskBasicInfoFragment();
        taskBasicInfoFragment.setInitValues(taskInfo);
        taskBasicInfoFragment.setListener(new TaskBasicInfoFragment.OnFragmentInteractionListener() {

            @Override
            public void onContinueButtonPressed(TaskInfo _taskInfo) {
                taskInfo = _taskInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.eDatePayment);
            }
            @Override
            public void onUpdate(TaskInfo _taskInfo)
            {
                taskInfo = _taskInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        taskBasicInfoFragment.setArguments(getIntent().getExtras());
        return taskBasicInfoFragment;
    }

    private TaskDatePaymentFragment taskDatePaymentFragment = null;
    public Fragment loadDatePaymentFragment() {
        taskDatePaymentFragment = new TaskDatePaymentFragment();
        taskDatePaymentFragment.setInitValues(taskInfo);
        taskDatePaymentFragment.setListener(new TaskDatePaymentFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(TaskInfo _taskInfo) {
                taskInfo = _taskInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.eContactDetail);
            }
            @Override
            public void onUpdate(TaskInfo _taskInfo)
            {
                taskInfo = _taskInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        taskDatePaymentFragment.setArguments(getIntent().getExtras());
        return taskDatePaymentFragment;
    }

    private TaskContactDetailFragment taskContactDetailFragment = null;
    public Fragment loadContactDetailFragment() {
        taskContactDetailFragment = new TaskContactDetailFragment();
        taskContactDetailFragment.setInitValues(taskInfo);
        taskContactDetailFragment.setListener(new TaskContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(TaskInfo _taskInfo) {
                taskInfo = _taskInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ListingFragment.ePicture);
            }
            @Override
            public void onUpdate(TaskInfo _taskInfo)
            {
                taskInfo = _taskInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        taskContactDetailFragment.setArguments(getIntent().getExtras());
        return taskContactDetailFragment;
    }

    private TaskPicturesFragment taskPicturesFragment = null;
    ImageVideoPicker imageVideoPicker = null;
    /**
     * The picture page shares the activity's ImageVideoPicker, which init creates before the
     * adapter is set.
     */
    public Fragment loadPictureFragment() {
        taskPicturesFragment = new TaskPicturesFragment();
        taskPicturesFragment.setInitValues(taskInfo,imageVideoPicker);
        taskPicturesFragment.setListener(new TaskPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(TaskInfo _taskInfo) {
                taskInfo = _taskInfo;
                // With a task id the pictures are saved and the wizard ends on the created page;
                // without one the created page is shown directly.
                if (csTaskID != null && csTaskID.length() > 0) {
                    saveEditedData(true, eListingFragment);
                } else {
                    moveNext(ListingFragment.eCreated);
                }
            }
            @Override
            public void onUpdate(TaskInfo _taskInfo)
            {
                taskInfo = _taskInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onTimerCancel() {
                csTaskID = "";
                isDraft = false;
                if (timer != null)
                    timer.cancel();
            }
        });
        taskPicturesFragment.setArguments(getIntent().getExtras());
        return taskPicturesFragment;
    }

    private TaskCreatedFragment taskCreatedFragment = null;
    public Fragment loadTaskCreatedFragment() {
        taskCreatedFragment = new TaskCreatedFragment();
        taskCreatedFragment.setInitValues(taskInfo);
        taskCreatedFragment.setListener(new TaskCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(TaskInfo _taskInfo) {
                taskInfo = _taskInfo;

                Intent intent = new Intent(myContext, ViewTaskActivity.class);
                intent.putExtra("csTaskID", taskInfo.csId);
                myContext.startActivity(intent);
                finish();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        taskCreatedFragment.setArguments(getIntent().getExtras());
        return taskCreatedFragment;
    }

    /**
     * Shows the page named by eListingFragment, resets all four step icons to off and then lights
     * the current one. It also pushes the shared TaskInfo into that page's fragment and records
     * the matching task section. This relies on the adapter having already built that page's
     * fragment, since the fragment fields are dereferenced here.
     */
    public void changePage() {



        viewPager.setCurrentItem(eListingFragment.getValue(), true);
        btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnDatePayment.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.calender_off, myContext));
        btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));

        if(eListingFragment == ListingFragment.eBasic) {
            textSkip.setVisibility(View.GONE);
            if(taskInfo != null)
                taskBasicInfoFragment.updateScreenData(taskInfo);
            taskoption = TaskInfo.TaskOptions.eBasic;
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if(eListingFragment == ListingFragment.eDatePayment) {
            textSkip.setVisibility(View.GONE);
            if(taskInfo != null)
                taskDatePaymentFragment.updateScreenData(taskInfo);
            taskoption = TaskInfo.TaskOptions.eDatePayment;

            btnDatePayment.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.calender_on, myContext));
        } else if(eListingFragment == ListingFragment.eContactDetail) {
            textSkip.setVisibility(View.GONE);
            if(taskInfo != null)
                taskContactDetailFragment.updateScreenData(taskInfo);
            taskoption = TaskInfo.TaskOptions.eContact;
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if(eListingFragment == ListingFragment.ePicture) {
            // On the picture page an existing non-draft task gets the tick button and no skip
            // link; a new task or draft gets skip instead. INVISIBLE keeps the hidden view's space
            // in the layout.
            if (csTaskID != null && csTaskID.length() > 0&& !isDraft) {
                textSkip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                textSkip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }

            if(taskInfo != null)
                taskPicturesFragment.updateScreenData(taskInfo);
            taskoption = TaskInfo.TaskOptions.ePhotos;

            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if(eListingFragment == ListingFragment.eCreated) {
            textSkip.setVisibility(View.GONE);
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btnDatePayment.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.calender_on, myContext));
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            taskoption = TaskInfo.TaskOptions.eNone;
            taskCreatedFragment.updateScreenData(taskInfo);
        }

    }
    /**
     * First link of a permission chain: camera, then media, then on builds below Android 13
     * storage, then the denied-permissions popup. Any permission that is missing is requested, and
     * onRequestPermissionsResult resumes the chain from the next link.
     */
    public void TakePhotoPermission(){
        boolean granted = PermissionUtils.checkCameraPermission(myContext);
        if (!granted) {
            PermissionUtils.requestCameraPermission(myContext);
        }else {
            PickPhotoPermission();
        }
    }

    public void PickPhotoPermission(){
        boolean granted = PermissionUtils.checkMediaPermission(myContext);
        if (!granted) {
            PermissionUtils.requestMediaPermission(myContext);
        }else {
            if(CommonMethods.isBuildBelowAndroid13() ){
                TakeStoragePermission();
            }else{
                showPermissionPopup();
            }
        }
    }

    public void TakeStoragePermission(){
        boolean granted = PermissionUtils.checkStoragePermission(myContext);
        if (!granted) {
            PermissionUtils.requestStoragePermission(myContext);
        }else {
            showPermissionPopup();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults);

        // These are the request codes PermissionUtils uses. The chain goes on whether or not the
        // permission was granted.
        switch (requestCode){
            // camera request
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE:{
                PickPhotoPermission();
                break;
            }
            // media request
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:{
                if(CommonMethods.isBuildBelowAndroid13() )
                    TakeStoragePermission();
                else
                    showPermissionPopup();
                break;
            }
            // storage request
            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE:{
                showPermissionPopup();
                break;
            }

        }
    }

    /**
     * Lists the permissions this screen relies on for PermissionUtils' denied message; storage is
     * added only where the storage step of the chain applies, below Android 13.
     */
    public void showPermissionPopup(){
        ArrayList<String> permissionsRequired = new ArrayList<>();
        permissionsRequired.add("CAMERA");
        permissionsRequired.add("MEDIA");
        if(CommonMethods.isBuildBelowAndroid13() ) {
            permissionsRequired.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(permissionsRequired, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {


            }
            @Override
            public void onFail(String msg) {


            }
        });
    }

    /**
     * An existing non-draft task is saved before moving, and the page changes only when the save
     * succeeds; otherwise the wizard just moves to the given page.
     */
    void moveNext(ListingFragment eTempListingFragment) {
        if(csTaskID != null && csTaskID.length() > 0 && !isDraft) {
            saveEditedData(false,eTempListingFragment);
        } else {
            eListingFragment = eTempListingFragment;
            changePage();
        }
    }

    /**
     * With isExit false a successful save moves to the given page. With isExit true it goes to the
     * created page, or closes the screen when that page is already shown. A failed save shows the
     * server's message and leaves the page unchanged.
     */
    void saveEditedData( boolean isExit, ListingFragment tempListingFragment) {
        AddEditTaskInfo addEditTaskInfo = new AddEditTaskInfo(myContext,taskInfo);
        addEditTaskInfo.setUpdateListener(new AddEditTaskInfo.UpdateTaskListener() {
            @Override
            public void onSuccess(String successMessage, TaskInfo _taskinfo) {
                taskInfo = _taskinfo;
                if (isExit) {
                    if(eListingFragment == ListingFragment.eCreated) {
                        finish();
                    } else {
                        eListingFragment = ListingFragment.eCreated;
                        changePage();
                    }
                } else {
                    eListingFragment = tempListingFragment;
                    changePage();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                CommonMethods.showMessageBox("",errorMessage,myContext);
            }
        });
        // eNone is only set by the created page, so saving from there sends the pictures section.
        if(taskoption == TaskInfo.TaskOptions.eNone) {
            taskoption = TaskInfo.TaskOptions.ePhotos;

        }

        addEditTaskInfo.updateTask(taskoption);
    }

    /**
     * Asks the fragment for the current section to report its edits back through its listener
     * without leaving the page; the eNone section reads from no fragment.
     */
    void getUpdatedData() {

        if(taskoption == TaskInfo.TaskOptions.eBasic) {
            taskBasicInfoFragment.moveToNextScreen(false);
        } else if(taskoption == TaskInfo.TaskOptions.eContact) {
            taskContactDetailFragment.moveToNextScreen(false);
        } else if(taskoption == TaskInfo.TaskOptions.eDatePayment) {
            taskDatePaymentFragment.moveToNextScreen(false);
        } else if(taskoption == TaskInfo.TaskOptions.ePhotos) {
            taskPicturesFragment.moveToNextScreen(false);
        }
    }

    @Override
    public void onFail(boolean isAccessAllow) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further draft saves from being posted after the activity is
        // gone.
        if (timer != null)
            timer.cancel();
        if(bottomNavigationBar != null) {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }
    /**
     * Runs first after one second and then every eight seconds on the Timer's own thread. Each run
     * posts to the main looper, so saveDraft reads fragments and views on the UI thread, and
     * isDraft is checked again there in case the picture page has cancelled drafts meanwhile.
     */
    private void callDraftApiAfterTime() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("TaskDraft", "BroadCast Sent");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDraft) {
                            saveDraft();
                        }
                    }
                });

            }
        };
        timer.schedule(timerTask,1000 , 8000);
    }

    /**
     * A draft is sent only once the basic page has a non-empty name. The name check, when needed,
     * runs asynchronously and the draft call does not wait for it. The data is then refreshed from
     * the fragment of the page currently shown before it is sent.
     */
    private void saveDraft() {
        if (!checkMandatoryFields()) {
            return;
        }
        if(!verifiedName.equalsIgnoreCase(taskInfo.csName)){
            checkListingName();
        }
        if(eListingFragment == ListingFragment.eBasic) {
            taskInfo = taskBasicInfoFragment.getTaskInfoForBasic();
        }
        if(eListingFragment == ListingFragment.eDatePayment) {
            taskInfo = taskDatePaymentFragment.getTaskInfoForPayment();
        }
        if(eListingFragment == ListingFragment.eContactDetail) {
            taskInfo = taskContactDetailFragment.getTaskInfoForContact();
        }
        if(eListingFragment == ListingFragment.ePicture) {
            taskInfo = taskPicturesFragment.getTaskInfoForPictures();
        }
        Log.e("TaskDraft", "getTaskInformation: " + taskInfo);
        callDraftApi(taskInfo);
    }

    /**
     * Replaces the shared TaskInfo with the basic page's data on every call, so the basic fragment
     * must already exist.
     */
    private boolean checkMandatoryFields() {
        taskInfo = taskBasicInfoFragment.getTaskInfoForBasic();
        return taskInfo.csName.length() > 0;
    }

    private void checkListingName() {
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isNameExists) {
                if(isNameExists) {
                    verifiedName = taskInfo.csName;
                }
            }
        });
        // The check is made against the task listing option, and verifiedName is set only when the
        // callback reports true.
        listingOptions.checkListingName(taskInfo.csName, ListingOptions.getTaskOption(myContext).csOptionID);
    }

    private void callDraftApi(TaskInfo _taskInfo) {
        AddEditTaskInfo addEditTaskInfo = new AddEditTaskInfo(myContext, _taskInfo);
        addEditTaskInfo.setListener(new AddEditTaskInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(TaskInfo _taskInfo) {
                taskInfo = _taskInfo;
                if(!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true,taskInfo.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
        addEditTaskInfo.callDraftApi();
    }
}
