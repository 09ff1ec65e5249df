/*
 * Runs a four-step pager for creating or editing a wanted listing: basic details, delivery and
 * contact, pictures, and a created page. One WantedInformation object is handed to each fragment
 * when the pager builds it. Each fragment listener replaces that object, so the activity always
 * holds the latest copy. Every page change goes through eWantedFragment and changePage, which
 * moves the pager, updates the step icons and pushes the data into the target fragment. A saved
 * non-draft listing is written through AddEditWantedInfo before each step advance. New listings
 * and drafts only advance locally, while a repeating timer uploads a draft once a name exists.
 */
package com.ixsavel.workapp_v2.listing.wanted.add_wanted;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixsavel.workapp_v2.listing.wanted.AddEditWantedInfo;
import com.ixsavel.workapp_v2.listing.wanted.WantedInformation;
import com.ixsavel.workapp_v2.listing.wanted.view_wanted.ViewWantedActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the header and step buttons, and as the callback target for
 * geolocation and user-info lookups.
 */
public class AddWantedActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {

    /**
     * Set to this in init, and passed as the context to the fragments, helpers, dialogs and
     * permission calls.
     */
    private AddWantedActivity myContext;
    private View navigation, menu_navigation;
    DrawerLayout drawer;
    private TextView textTitle;
    private ImageView btn_back, btn_add_wanted_detail, btn_add_wanted_delivery, btn_add_wanted_photo, btnTick;
    private CustomViewPager wanted_pager;
    private WantedInformation wantedInformation;
    /**
     * isDraftAlertDialogUpdate makes sure the bottom-bar draft alert is switched on only once,
     * after the first successful draft upload. isDraft decides whether the timer task still
     * uploads.
     */
    private boolean isDraftAlertDialogUpdate = false, isDraft = false;
    /**
     * Last listing name accepted by the name check, or loaded from an existing draft. saveDraft
     * compares it case-insensitively to avoid repeating the lookup.
     */
    private String verifiedName ="";
    /**
     * Created only by callDraftApiAfterTime. It is cancelled in onDestroy and when the pictures
     * fragment reports onTimerCancel.
     */
    private Timer timer;
    /**
     * Pager positions of the four steps. getValue is the page index passed to setCurrentItem and
     * compared with getCurrentItem.
     */
    public enum WantedFragment {
        eBasic(0),
        eDeliveryContact(1),
        ePicture(2),
        eCreated(3);

        private final int value;

        WantedFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Turns a page index back into a step when moving back one page. Any value without a
         * matching case falls back to eBasic.
         */
        public static WantedFragment fromInteger(int x) {
            switch (x) {
                case 0:
                    return eBasic;
                case 1:
                    return eDeliveryContact;
                case 2:
                    return ePicture;
                case 4:
                    return eCreated;
            }
            return eBasic;
        }
    }
    ;
    /**
     * The listing section that the next save or field read refers to. changePage keeps it matched
     * to the shown page and sets eNone on the created page, where getUpdatedData reads nothing.
     */
    WantedInformation.WantedOptions wantedoption = WantedInformation.WantedOptions.eBasic;
    /**
     * These are assigned only inside the load methods when the pager builds each page. changePage,
     * getUpdatedData and the draft code then call into them directly.
     */
    private WantedBasicInfoFragment wantedBasicInfoFragment = null;
    private WantedContactFragment wantedDeliveryContactFragment = null;
    private WantedPicturesFragment wantedPicturesFragment = null;
    private WantedCreatedFragment wantedCreatedFragment = null;
    /**
     * Id of the listing being edited, taken from the intent. An empty id means a new listing, and
     * onTimerCancel clears it back to empty.
     */
    private String csWantedId = "";
    private BottomNavigationBar bottomNavigationBar = null;
    /**
     * Passed to the pictures fragment so that image and video picking runs against this activity.
     */
    ImageVideoPicker imageVideoPicker = null;
    /**
     * The step the activity treats as current. It is always set before changePage is called.
     */
    WantedFragment eWantedFragment = WantedFragment.eBasic;

    xRefTable xRefTableObject;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the bottom bar to this screen on every resume, reselecting the add button and
        // replacing its listener.
        navigationBarInit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wanted);
        // The caller supplies csWantedId, which is empty for a new listing, and may supply the
        // draft flag. getBoolean reads a missing flag as false.
        Bundle b = getIntent().getExtras();
        csWantedId = b.getString("csWantedId");
        isDraft = b.getBoolean(AppConstants.isDraft);
        // Restored pager fragments would skip getItem and leave the fragment fields unset, so
        // they are dropped and the pager creates fresh ones.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // findFragmentById returns one fragment at a time, so the loop keeps removing until
            // the container is empty. commitNow is needed because otherwise the next lookup would
            // find the same fragment again.
            for (Fragment f; (f = fm.findFragmentById(R.id.wanted_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init must run first, since it sets myContext and the pager adapter that the later calls
        // and the draft timer use.
        init();
        MenuNavigationInit();
        // Starts the permission chain, and each answer continues it in onRequestPermissionsResult.
        TakePhotoPermission();
        // A new listing is always treated as a draft so that the timer can save it.
        if (csWantedId.length() <= 0) {
            isDraft = true;
        }
        // An existing non-draft listing gets no timer and instead saves explicitly on each step.
        if (isDraft) {
            callDraftApiAfterTime();
        }
    }

    public void navigationBarInit() {
        this.navigation = (View) findViewById(R.id.navigation);
        this.bottomNavigationBar = BottomNavigationBar.get(getApplication());
        this.bottomNavigationBar.navigationBarInit(myContext, this.navigation);
        this.bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        this.bottomNavigationBar.setRequiredSave(false);
        this.bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // Because MenuNavigationInit locks the drawer closed, this button opens and closes
                // it programmatically instead of by swipe.
                if(drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                }
                else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {
            }
        });
    }

    public void MenuNavigationInit() {
        this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        // The locked-closed mode stops swipe gestures from opening the menu, while openDrawer
        // calls still work.
        this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationBar = new MenuNavigationPanel(this, myContext, this.menu_navigation);
        menuNavigationBar.navigationPanelInit();
        menuNavigationBar.setEventName("MY_HOME");
        menuNavigationBar.setListener(new MenuNavigationPanel.menuClickListener() {

            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }

        });

    }


    public void init(){
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(myContext);
        btn_back = findViewById(R.id.btn_back);
        wanted_pager = findViewById(R.id.wanted_pager);
        // Pager state is not saved. Together with the fragment removal in onCreate, this makes a
        // recreated activity build its pages again through getItem, which fills the fragment
        // fields.
        wanted_pager.setSaveEnabled(false);
        btn_add_wanted_detail = findViewById(R.id.btn_add_wanted_detail);
        btn_add_wanted_delivery = findViewById(R.id.btn_add_wanted_delivery);
        btn_add_wanted_photo = findViewById(R.id.btn_add_wanted_photo);
        btnTick = findViewById(R.id.btnTick);
        textTitle =findViewById(R.id.textTitle);
        btn_back.setOnClickListener(this);
        btn_add_wanted_detail.setOnClickListener(this);
        btn_add_wanted_delivery.setOnClickListener(this);
        btn_add_wanted_photo.setOnClickListener(this);
        wantedInformation = new WantedInformation();

        // Pre-fills the address, the phone number and, as the email, the account user name from
        // the signed-in profile.
        if (AppConstants.appContact.addressInfo != null) {
            this.wantedInformation.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contact = new ContactInfo();
            contact.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contact.csEmailAddress = AppConstants.appContact.csUserName;
            this.wantedInformation.contactInfo = contact;
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        wanted_pager.setAdapter(mSectionsPagerAdapter);

        // For an existing listing, it is loaded from the server. The tick save button appears only
        // when the listing is not a draft.
        if (csWantedId != null && csWantedId.length() > 0) {
            if (isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            // The tick listener is attached only on this branch, so a new listing never saves from
            // it.
            btnTick.setOnClickListener(this);
            wantedInformation.csId = csWantedId;
            AddEditWantedInfo addWantedInfo = new AddEditWantedInfo(myContext, wantedInformation);
            addWantedInfo.setListener(new AddEditWantedInfo.AddEditWantedInfoListener() {
                @Override
                public void onUpdate(WantedInformation _wantedInfo) {
                    // Replaces the local copy with the loaded data and redraws the first step. For
                    // a draft, the loaded name counts as already verified, so saveDraft skips the
                    // name check until the name changes.
                    wantedInformation = _wantedInfo;
                    textTitle.setText(wantedInformation.csName);
                    eWantedFragment = WantedFragment.eBasic;
                    changePage();
                    if(isDraft) {
                        verifiedName = wantedInformation.csName;
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // If the listing cannot be loaded, the screen shows the error and closes.
                    Toast.makeText(myContext, errorMsg, Toast.LENGTH_LONG).show();
                    finish();
                }

            });
            addWantedInfo.getWantedInfo();
        }
        else {
            // The profile address object is assigned, not copied, so setting isShowStreetAddress
            // also changes it on AppConstants.appContact.
            this.wantedInformation.addressInfo = AppConstants.appContact.addressInfo;
            if (this.wantedInformation.addressInfo != null) {
                this.wantedInformation.addressInfo.isShowStreetAddress = true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        CommonMethods.hideSoftKeyboard(myContext);
        switch (view.getId()) {
            case R.id.btn_back:
                // Back on the first step leaves the activity. On any other step it goes one page
                // back from the pager's actual position.
                if (eWantedFragment == WantedFragment.eBasic) {
                    finish();
                    return;
                }
                eWantedFragment = WantedFragment.fromInteger(wanted_pager.getCurrentItem() - 1);
                changePage();
                break;
            case R.id.btn_add_wanted_detail:
                // A saved non-draft listing can jump to any step. A new listing or draft can only
                // jump back to a step already passed. For example, on page 2 the detail and
                // contact buttons work, but the photo button does nothing.
                if (csWantedId != null && csWantedId.length() > 0 && !isDraft) {
                    eWantedFragment = WantedFragment.eBasic;
                    changePage();
                } else {
                    if (wanted_pager.getCurrentItem() > WantedFragment.eBasic.getValue()) {
                        eWantedFragment = WantedFragment.eBasic;
                        changePage();
                    }
                }
                break;
            case R.id.btn_add_wanted_delivery:
                if (csWantedId != null && csWantedId.length() > 0 && !isDraft) {
                    eWantedFragment = WantedFragment.eDeliveryContact;
                    changePage();
                } else {
                    if (wanted_pager.getCurrentItem() > WantedFragment.eDeliveryContact.getValue()) {
                        eWantedFragment = WantedFragment.eDeliveryContact;
                        changePage();
                    }
                }
                break;
            case R.id.btn_add_wanted_photo:
                if (csWantedId != null && csWantedId.length() > 0 && !isDraft) {
                    eWantedFragment =  WantedFragment.ePicture;
                    changePage();
                } else {
                    if (wanted_pager.getCurrentItem() > WantedFragment.ePicture.getValue()) {
                        eWantedFragment =  WantedFragment.ePicture;
                        changePage();
                    }
                }
                break;
            case R.id.btnTick:
                // getUpdatedData calls moveToNextScreen(false) on the fragment for the current
                // section. The save then runs with isExit true, so success shows the created page,
                // or finishes if that page is already shown.
                getUpdatedData();
                saveEditedData(true, this.eWantedFragment);
                break;
        }
    }



    @Override
    public void onGetGeoLocation(JSONObject location) {
        try {
            if(location.has("location")) {
                JSONObject locate;
                locate = location.getJSONObject("location");
                String strCountry = locate.getString("countryname");
                String strAddress = locate.getString("city")+", "+strCountry;
                String strlatitude = String.valueOf(AppConstants.latitude);
                String strlongitude = String.valueOf(AppConstants.longitude);
                AddressInfo addressInfo = new AddressInfo(strlatitude, strlongitude, "", strAddress, true);
                this.wantedInformation.addressInfo = addressInfo;
            }
            else if(location.has("Error")){
                String errorStr = location.getString("Error");
                CommonMethods.showMessageBox("", errorStr,myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(),myContext);
        }

    }

    @Override
    public void onGetGeoLocationFailed(String e) {
        // An empty failure message is ignored.
        if(e.length() > 0)
            CommonMethods.showMessageBox("", e,this.myContext);
    }

    @Override
    public void onGetMyData(JSONObject info) {
        try {
            if(info.has("CountryId"))
                info.getString("CountryId");
            String UserStreetAddress = info.getString("UserStreetAddress");
            String UserAddress = info.getString("UserAddress");
            String Userlatitude = info.getString("Userlatitude");
            String Userlongitude = info.getString("Userlongitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu drawer, then steps back one page. Only on page 0 does the
        // default back leave the screen.
        if(drawer.isDrawerOpen(menu_navigation)){
            drawer.closeDrawer(menu_navigation);
        }
        else {
            int curr = wanted_pager.getCurrentItem();
            if (curr > 0) {
                eWantedFragment = WantedFragment.fromInteger(wanted_pager.getCurrentItem() - 1);
                changePage();
            } else
                super.onBackPressed();
        }
    }

    /**
     * Four fixed pages in WantedFragment order. getItem builds a new fragment and stores it in the
     * matching field, so each field points at the fragment the pager created most recently.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadWantedDeliveryContactFragment();
                case 2:
                    return loadWantedPictureFragment();
                case 3:
                    return loadWantedCreatedFragment();
            }
            // Not reached, because getCount allows only positions 0 to 3.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Every loader gives its fragment the current wantedInformation, the intent extras and a
     * listener whose updates replace the activity's copy. Continue goes through moveNext, which
     * saves first for a saved non-draft listing.
     */
    public Fragment loadBasicInfoFragment() {
        wantedBasicInfoFragment = new WantedBasicInfoFragment();
        wantedBasicInfoFragment.setInitValues(wantedInformation);
        wantedBasicInfoFragment.setListener(new WantedBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(WantedInformation wantedInformation1) {
                wantedInformation = wantedInformation1;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(WantedFragment.eDeliveryContact);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdate(WantedInformation wantedInformation1) {
                wantedInformation = wantedInformation1;
            }


        });
        wantedBasicInfoFragment.setArguments(getIntent().getExtras());
        return wantedBasicInfoFragment;
    }

    public Fragment loadWantedDeliveryContactFragment() {
        wantedDeliveryContactFragment = new WantedContactFragment();
        wantedDeliveryContactFragment.setInitValues(wantedInformation);
        wantedDeliveryContactFragment.setListener(new WantedContactFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(WantedInformation wantedInformation1) {
                wantedInformation = wantedInformation1;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(WantedFragment.ePicture);
            }

            @Override
            public void onUpdate(WantedInformation wantedInformation1) {
                wantedInformation = wantedInformation1;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

        });
        wantedDeliveryContactFragment.setArguments(getIntent().getExtras());
        return wantedDeliveryContactFragment;
    }

    public Fragment loadWantedPictureFragment() {
        wantedPicturesFragment = new WantedPicturesFragment();
        wantedPicturesFragment.setInitValues(wantedInformation, imageVideoPicker);
        wantedPicturesFragment.setListener(new WantedPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(WantedInformation wantedInformation1) {
                // For the last input step, any listing with an id, drafts included, saves with
                // isExit true and on success moves to the created page. A listing without an id
                // only moves there.
                wantedInformation = wantedInformation1;
                if (csWantedId != null && csWantedId.length() > 0) {
                    saveEditedData(true, eWantedFragment);
                } else {
                    moveNext(WantedFragment.eCreated);
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdate(WantedInformation wantedInformation1) {
                wantedInformation = wantedInformation1;
            }

            @Override
            public void onTimerCancel() {
                // Clearing the id and the flag makes moveNext change pages locally, and makes the
                // timer task skip saving on every later tick.
                csWantedId = "";
                isDraft = false;
                timer.cancel();
            }


        });
        wantedPicturesFragment.setArguments(getIntent().getExtras());
        return wantedPicturesFragment;
    }

    public Fragment loadWantedCreatedFragment() {
        wantedCreatedFragment = new WantedCreatedFragment();
        wantedCreatedFragment.setInitValues(wantedInformation);
        wantedCreatedFragment.setListener(new WantedCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(WantedInformation wantedInformation1) {
                wantedInformation = wantedInformation1;
                // Opens the view screen for the id in the returned data and closes this one.
                Intent view_wanted_intent = new Intent(myContext, ViewWantedActivity.class);
                view_wanted_intent.putExtra("csWantedId", wantedInformation.csId);
                myContext.startActivity(view_wanted_intent);
                finish();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

        });
        wantedCreatedFragment.setArguments(getIntent().getExtras());
        return wantedCreatedFragment;
    }

    /**
     * Turns all three step icons off, then turns on the icon for the current step. It also
     * refreshes that step's fragment from wantedInformation and sets wantedoption to the matching
     * section. The created step lights all three icons, hides the tick and sets eNone.
     */
    public void changePage() {

        // The target step's fragment field is used directly below, so the pager must already have
        // created that page.
        wanted_pager.setCurrentItem(eWantedFragment.getValue(), true);
        btn_add_wanted_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btn_add_wanted_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btn_add_wanted_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));
        if (eWantedFragment == WantedFragment.eBasic) {
            if (wantedInformation != null) {
                wantedBasicInfoFragment.updateScreenData(wantedInformation);
            }
            wantedoption = WantedInformation.WantedOptions.eBasic;
            btn_add_wanted_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eWantedFragment == WantedFragment.eDeliveryContact) {
            if (wantedInformation != null) {
                wantedDeliveryContactFragment.updateScreenData(wantedInformation);
            }
            wantedoption = WantedInformation.WantedOptions.eContact;
            btn_add_wanted_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eWantedFragment == WantedFragment.ePicture) {
            if (wantedInformation != null) {
                wantedPicturesFragment.updateScreenData(wantedInformation);
            }
            wantedoption = WantedInformation.WantedOptions.ePhotos;
            btn_add_wanted_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eWantedFragment == WantedFragment.eCreated) {
            btn_add_wanted_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btn_add_wanted_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btn_add_wanted_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            wantedoption = WantedInformation.WantedOptions.eNone;
            btnTick.setVisibility(View.INVISIBLE);
            wantedCreatedFragment.updateScreenData(wantedInformation);
        }
    }

    /**
     * First link of the chain: camera, then media, then storage below Android 13. The chain ends
     * at showPermissionPopup, either when every check passes or after the requests have been
     * answered.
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
            // Storage permission is requested only below Android 13.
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

        // Continue the camera -> media -> storage permission chain
        switch (requestCode) {

            // Grant results are not read. Each answer, whichever way the user chose, simply moves
            // on to the next check in the chain.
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

    public void showPermissionPopup() {
        // Lists the permissions the picker relies on, adding storage only below Android 13, for
        // PermissionUtils.showDeniedMessage. Both callbacks are empty, so nothing follows the
        // dialog.
        ArrayList<String> permissionList = new ArrayList<>();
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
            public void onFail(String errorMsg) {
            }
        });

    }

    void moveNext(final WantedFragment tempFragment) {
        // A saved non-draft listing is written before the page changes, using isExit false so
        // success shows tempFragment. If the save fails, the page stays and the error is shown.
        // Otherwise the page changes at once.
        if (csWantedId != null && csWantedId.length() > 0 && !isDraft) {
            saveEditedData(false, tempFragment);
        } else {
            eWantedFragment = tempFragment;
            changePage();
        }
    }

    /**
     * Passes wantedoption, which changePage set for the page being left, so this must run before
     * the page changes. Success replaces wantedInformation with the returned copy, then shows
     * tempFragment or, with isExit, the created page, finishing if that page is already shown.
     */
    void saveEditedData(final boolean isExit, final WantedFragment tempFragment) {
        AddEditWantedInfo updatePropertyInfo = new AddEditWantedInfo(myContext, wantedInformation);
        updatePropertyInfo.setUpdateListener(new AddEditWantedInfo.UpdateWantedListener() {
            @Override
            public void onSuccess(String strResponse, WantedInformation wantedInfo) {
                wantedInformation = wantedInfo;
                if (isExit) {
                    if (eWantedFragment == WantedFragment.eCreated) {
                        finish();
                    } else {
                        eWantedFragment = WantedFragment.eCreated;
                        changePage();
                    }
                } else {
                    eWantedFragment = tempFragment;
                    changePage();
                }
            }

            @Override
            public void onFailed(String error) {
                CommonMethods.showMessageBox("", error, myContext);
            }
        });
        updatePropertyInfo.updateWantedInfo(wantedoption);
    }

    void getUpdatedData() {
        // Calls moveToNextScreen(false) on the fragment for the section in wantedoption. When
        // wantedoption is eNone, no fragment is called.
        if (wantedoption == WantedInformation.WantedOptions.eBasic) {
            wantedBasicInfoFragment.moveToNextScreen(false);
        } else if (wantedoption == WantedInformation.WantedOptions.eContact) {
            wantedDeliveryContactFragment.moveToNextScreen(false);
        } else if (wantedoption == WantedInformation.WantedOptions.ePhotos) {
            wantedPicturesFragment.moveToNextScreen(false);
        }
    }

    @Override
    public void onFail(boolean isException) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating draft task so it no longer fires after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The first run is after 1000 ms and then every 8000 ms on the timer's own thread, so runs
     * land at 1 s, 9 s, 17 s and so on. Each run posts to the main looper because saveDraft reads
     * fragments and views. isDraft is checked again there, so a cancel in between stops the save.
     */
    private void callDraftApiAfterTime() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("DraftTimer", "BroadCast Sent");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDraft) {
                            saveDraft();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000l, 8000);
    }

    private void saveDraft() {
        // Nothing is uploaded until the basic page has a non-empty name.
        if (!checkMandatoryFields()) {
            return;
        }
        // A changed name starts an asynchronous check that only updates verifiedName. The draft is
        // still sent on this tick whatever the check later returns.
        if (!verifiedName.equalsIgnoreCase(wantedInformation.csName)) {
            checkListingName();
        }
        // checkMandatoryFields has already taken the basic fragment's data. On the contact or
        // picture page, that page's fragment data replaces it before upload.
        if (eWantedFragment == WantedFragment.eBasic) {
            wantedInformation = wantedBasicInfoFragment.getWantedInfoForBasic();
        }
        if (eWantedFragment == WantedFragment.eDeliveryContact) {
            wantedInformation = wantedDeliveryContactFragment.getWantedInfoForContact();
        }
        if (eWantedFragment == WantedFragment.ePicture) {
            wantedInformation = wantedPicturesFragment.getWantedInfoForPicture();
        }
        Log.e("DraftTimer", "getWantedInformation: " + wantedInformation);
        callDraftApi(wantedInformation);
    }

    private void callDraftApi(WantedInformation senInfo) {
        // The returned copy replaces wantedInformation. Only the first success turns on the
        // bottom-bar draft alert with the listing id. Errors are ignored, and while isDraft stays
        // true the next tick tries again.
        AddEditWantedInfo addWantedInfo = new AddEditWantedInfo(myContext, senInfo);
        addWantedInfo.setListener(new AddEditWantedInfo.AddEditWantedInfoListener() {
            @Override
            public void onUpdate(WantedInformation updatedInfo) {
                wantedInformation = updatedInfo;
                if (!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true, wantedInformation.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

        });
        addWantedInfo.callDraftApi();
    }

    /**
     * Has a side effect: before testing that the name is non-empty, it replaces wantedInformation
     * with the basic fragment's data.
     */
    private boolean checkMandatoryFields() {
        boolean isMandatoryValid = false;
        wantedInformation = wantedBasicInfoFragment.getWantedInfoForBasic();
        if (wantedInformation.csName.length() > 0) {
            isMandatoryValid = true;
        }
        return isMandatoryValid;
    }

    /**
     * Only a true result records the name as verified. A false result leaves verifiedName
     * unchanged, so the next draft tick checks again. The name is checked under the wanted post
     * option id.
     */
    private void checkListingName() {
        ListingOptions listingOption = new ListingOptions();
        listingOption.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {

            @Override
            public void isNameExists(boolean isSuccess) {
                if (isSuccess) {
                    verifiedName = wantedInformation.csName;
                }
            }
        });
        listingOption.checkListingName(wantedInformation.csName, ListingOptions.getWantedPostOption(myContext).csOptionID);
    }
}
