/*
 * Runs a four-page account settings wizard (personal, details, privacy, payment) in a pager, along
 * with the side drawer, the bottom bar and a startup permission chain. The current page is kept in
 * eEditSettingFragment, and changePage makes the pager, the back arrow and the four tab icons
 * match it. The adapter builds each page fragment on demand and wires it to listeners. Those
 * listeners copy the edited AccountSettingInfo back into the activity and call saveEditedData.
 * That sends the update for the page being left and, once the server reports success, either moves
 * to the target page or finishes.
 */
package com.ixsavel.workapp_v2.account;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.workapp_v3.BaseActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Assigned in init, and used as the context for dialogs, the keyboard helper, the menu panel
     * and the permission checks.
     */
    AccountSettingActivity myContext;
    ImageView btnBack, btnPersonal, btnDetails, btnPaymentGateway, btnPrivacy, imageTick;
    CustomViewPager accountSettingPager;
    AccountSettingInfo accountSettingInfo;
    /**
     * Each page field is set only when the adapter's getItem builds that page, and stays null
     * until then, so code that touches a page checks it first.
     */
    AccountPersonalFragment accountPersonalFragment = null;
    AccountDetailsFragment accountDetailsFragment = null;
    AccountPrivacyFragment accountPrivacyFragment = null;
    AccountPaymentGatewayFragment accountPaymentGatewayFragment = null;
    DrawerLayout drawer;
    View menu_navigation;
    View navigation;

    BottomNavigationBar bottomNavigationBar = null;
    /**
     * Created in init before the adapter is attached, so it already exists when the personal page
     * is built and receives it.
     */
    ImageVideoPicker imageVideoPicker = null;

    /**
     * The page the wizard is on. Its value doubles as the pager index, and saveEditedData reads it
     * to decide which update to send.
     */
    EditSettingFragment eEditSettingFragment = EditSettingFragment.ePersonal;
    xRefTable xRefTableObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_setting);

        // After recreation the adapter would reuse the restored fragments and skip getItem.
        // Removing them makes getItem build fresh pages with their init values, listeners and the
        // activity's fragment fields set.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // findFragmentById also finds the pages the pager detached (off screen), which getFragments leaves out
            for (Fragment f; (f = fm.findFragmentById(R.id.editsetting_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init has to run first because MenuNavigationInit and TakePhotoPermission both pass
        // myContext, which init assigns.
        init();
        MenuNavigationInit();
        TakePhotoPermission();
    }

    public void init()
    {
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(this);

        btnBack = findViewById(R.id.btn_back);
        accountSettingPager = findViewById(R.id.editsetting_pager);
        btnPersonal = findViewById(R.id.btnPersonal);
        btnDetails = findViewById(R.id.btnDetails);
        btnPrivacy = findViewById(R.id.btnPrivacy);
        btnPaymentGateway = findViewById(R.id.btnPayment);

        imageTick = findViewById(R.id.imageTick);

        btnBack.setOnClickListener(this);
        btnPersonal.setOnClickListener(this);
        btnDetails.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnPaymentGateway.setOnClickListener(this);
        imageTick.setOnClickListener(this);

        // Starts as an empty object, so pages built before the fetch below returns still get a
        // non-null value.
        accountSettingInfo = new AccountSettingInfo();

        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        accountSettingPager.setAdapter(pagerAdapter);

        AddEditAccountInfo addEditAccountInfo = new AddEditAccountInfo(myContext, accountSettingInfo);
        // Only the account-info callback is used here; the update and gateway-list callbacks are
        // left empty for this fetch.
        addEditAccountInfo.setListener(new AddEditAccountInfo.AddEditAccountInfoListener() {
            @Override
            public void onUpdate(boolean isUpdated) {

            }

            @Override
            public void onGetAccountInfo(AccountSettingInfo accountSettingInfo) {
                // When the fetched info arrives it replaces the placeholder, and changePage pushes
                // it into whichever page is current, which is ePersonal at startup.
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                changePage();
            }

            @Override
            public void onGetPaymentGatewayList(ArrayList<AccountSettingInfo> paymentGatewayList) {

            }
        });
        addEditAccountInfo.GetAccountDetail();
    }

    /**
     * Runs on every onResume. It attaches the shared bar from BottomNavigationBar.get to this
     * screen, selects no tab and turns off the save requirement.
     */
    public void navigationBarInit()
    {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar navigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar = navigationBar;
        navigationBar.navigationBarInit(this, navigation);
        navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eNone);
        navigationBar.setRequiredSave(false);

        navigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The bar's menu button toggles the drawer. This is the way to open it, because
                // the drawer is locked closed against swipes.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarIndex) {

            }
        });
    }

    public void MenuNavigationInit()
    {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // LOCK_MODE_LOCKED_CLOSED blocks opening by gesture, while openDrawer and closeDrawer
        // calls still work.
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

    @Override
    public void onClick(View v)
    {
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId())
        {
            case R.id.btn_back:
                // Steps back one page. The arrow is hidden on page 0, and fromInteger maps any
                // out-of-range value such as -1 to ePersonal anyway.
                eEditSettingFragment = EditSettingFragment.fromInteger(accountSettingPager.getCurrentItem() - 1);
                changePage();
                break;
            case R.id.btnPersonal:
                eEditSettingFragment = EditSettingFragment.ePersonal;
                changePage();
                break;
            case R.id.btnDetails:
                eEditSettingFragment = EditSettingFragment.eDetails;
                changePage();
                break;
            case R.id.btnPrivacy:
                eEditSettingFragment = EditSettingFragment.ePrivacy;
                changePage();
                break;
            case R.id.btnPayment:
                eEditSettingFragment = EditSettingFragment.ePayment;
                changePage();
                break;
            case R.id.imageTick:
                getUpdateData();
                break;
        }
    }

    /**
     * The tick icon asks the current page to save itself, and does nothing if that page's fragment
     * has not been built. The boolean passed differs by page (false for personal and details, true
     * for privacy), and the payment page is asked to move to its next screen instead.
     */
    void getUpdateData()
    {
        if (eEditSettingFragment == EditSettingFragment.ePersonal && accountPersonalFragment != null)
        {
            accountPersonalFragment.savePersonalInfo(false);
        }
        else if (eEditSettingFragment == EditSettingFragment.eDetails && accountDetailsFragment != null)
        {
            accountDetailsFragment.saveDetailInfo(false);
        }
        else if (eEditSettingFragment == EditSettingFragment.ePrivacy && accountPrivacyFragment != null)
        {
            accountPrivacyFragment.savePrivacyDetail(true);
        }
        else if (eEditSettingFragment == EditSettingFragment.ePayment && accountPaymentGatewayFragment != null)
        {
            accountPaymentGatewayFragment.moveToNextScreen();
        }
    }

    @Override
    public void onBackPressed()
    {
        if (drawer.isDrawerOpen(menu_navigation))
        {
            drawer.closeDrawer(menu_navigation);
        }
        else
        {
            // Uses the pager's own position rather than the field. From page 2, for example, it
            // goes to fromInteger(1), which is eDetails. On page 0 the normal back handling closes
            // the screen.
            if (accountSettingPager.getCurrentItem() > 0)
            {
                eEditSettingFragment = EditSettingFragment.fromInteger(accountSettingPager.getCurrentItem() - 1);
                changePage();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    /**
     * Called only from the adapter's getItem. It stores the new fragment in its field so the tick
     * button and changePage can reach it.
     */
    public Fragment loadSettingPersonalFragment()
    {
        accountPersonalFragment = new AccountPersonalFragment();
        accountPersonalFragment.setInitValues(accountSettingInfo, imageVideoPicker);

        accountPersonalFragment.setListener(new AccountPersonalFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdateAndExit(AccountSettingInfo accountSettingInfo) {
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                // isExit is true, so a successful save finishes the activity and the eDetails
                // target is never used.
                saveEditedData(true, EditSettingFragment.eDetails);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void continueButtonPressed(AccountSettingInfo accountSettingInfo) {
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                // Saves the personal data and, on success, moves to the details page.
                moveNext(EditSettingFragment.eDetails);
            }
        });
        // Each page gets the activity's launch extras as its arguments.
        accountPersonalFragment.setArguments(getIntent().getExtras());
        return accountPersonalFragment;
    }

    public Fragment loadSettingPrivacyFragment()
    {
        accountPrivacyFragment = new AccountPrivacyFragment();
        accountPrivacyFragment.setInitValues(accountSettingInfo);

        accountPrivacyFragment.setListener(new AccountPrivacyFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdateAndExit(AccountSettingInfo accountSettingInfo) {
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                // As on the other pages, a successful save with isExit true finishes the screen
                // without showing ePayment.
                saveEditedData(true, EditSettingFragment.ePayment);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void onContinueButtonPressed(AccountSettingInfo accountSettingInfo) {
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                // Saves the privacy data (the current page) and, on success, moves on to payment.
                moveNext(EditSettingFragment.ePayment);
            }
        });
        accountPrivacyFragment.setArguments(getIntent().getExtras());
        return accountPrivacyFragment;
    }

    public Fragment loadSettingDetailsFragment()
    {
        accountDetailsFragment = new AccountDetailsFragment();
        accountDetailsFragment.setInitValues(accountSettingInfo);

        accountDetailsFragment.setListener(new AccountDetailsFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdateAndExit(AccountSettingInfo accountSettingInfo) {
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                saveEditedData(true, EditSettingFragment.ePrivacy);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void continueButtonPressed(AccountSettingInfo accountSettingInfo) {
                AccountSettingActivity.this.accountSettingInfo = accountSettingInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                // Saves the details data and, on success, moves on to privacy.
                moveNext(EditSettingFragment.ePrivacy);
            }
        });

        accountDetailsFragment.setArguments(getIntent().getExtras());
        return accountDetailsFragment;
    }

    public Fragment loadPaymentGatewayFragment()
    {
        accountPaymentGatewayFragment = new AccountPaymentGatewayFragment();
        accountPaymentGatewayFragment.setInitValues(accountSettingInfo);
        accountPaymentGatewayFragment.setListener(new AccountPaymentGatewayFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(AccountSettingInfo accountSettingInfo) {
                CommonMethods.hideSoftKeyboard(myContext);
                eEditSettingFragment = EditSettingFragment.ePersonal;
                finish();

            }
        });
        accountPaymentGatewayFragment.setArguments(getIntent().getExtras());
        return accountPaymentGatewayFragment;
    }

    /**
     * Syncs the UI with eEditSettingFragment. It hides the back arrow on the first page, scrolls
     * the pager, switches every tab icon off and then lights only the current one. It also
     * refreshes the current page with the latest accountSettingInfo if that page exists.
     */
    public void changePage()
    {
        if (eEditSettingFragment == EditSettingFragment.ePersonal)
        {
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
        // The enum value is the pager index: ePrivacy has value 2, so the pager shows the third
        // page.
        accountSettingPager.setCurrentItem(eEditSettingFragment.getValue(), true);

        // Resetting all four icons first means only the icon set below stays in the on state.
        btnPersonal.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnDetails.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btnPrivacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_off, myContext));
        btnPaymentGateway.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_off, myContext));

        if (eEditSettingFragment == EditSettingFragment.ePersonal)
        {
            if (accountSettingInfo != null && accountPersonalFragment != null)
            accountPersonalFragment.updateScreenData(accountSettingInfo);
            btnPersonal.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        }
        else if (eEditSettingFragment == EditSettingFragment.eDetails)
        {
            if (accountSettingInfo != null && accountDetailsFragment != null)
            accountDetailsFragment.updateScreenData(accountSettingInfo);
            btnDetails.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        }
        else if (eEditSettingFragment == EditSettingFragment.ePrivacy)
        {
            // The privacy fragment may not exist yet, so it gets a null check like the others.
            if (accountSettingInfo != null && accountPrivacyFragment != null)
            accountPrivacyFragment.updateScreenData(accountSettingInfo);
            btnPrivacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_on, myContext));
        }
        else if (eEditSettingFragment == EditSettingFragment.ePayment)
        {
            if (accountSettingInfo != null && accountPaymentGatewayFragment != null) accountPaymentGatewayFragment.updateScreenData(accountSettingInfo);
            btnPaymentGateway.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_on, myContext));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        navigationBarInit();
    }

    /**
     * Its order and values match the adapter positions 0 to 3, and getValue and fromInteger
     * convert in both directions.
     */
    public enum EditSettingFragment {
        ePersonal(0),
        eDetails(1),
        ePrivacy(2),
        ePayment(3);

        private final int value;

        EditSettingFragment(int value) {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Every value outside 0 to 3 falls back to ePersonal, so stepping back from page 0 stays
         * on page 0.
         */
        public static EditSettingFragment fromInteger(int x) {
            switch(x) {
                case 0:
                    return ePersonal;
                case 1:
                    return eDetails;
                case 2:
                    return ePrivacy;
                case 3:
                    return ePayment;
            }
            return ePersonal;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return loadSettingPersonalFragment();
                case 1:
                    return loadSettingDetailsFragment();
                case 2:
                    return loadSettingPrivacyFragment();
                case 3:
                    return loadPaymentGatewayFragment();
            }
            return null;
        }

        @Override
        public int getCount()
        {
            // Must match the four enum values and the four cases in getItem.
            return 4;
        }
    }

    /**
     * Starts the permission chain: camera, then media, then storage on builds below Android 13,
     * then the popup. Each missing permission is requested, and onRequestPermissionsResult resumes
     * the chain at the next step.
     */
    public void TakePhotoPermission() {
        if (! PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {
            PickPhotoPermission();
        }
    }

    public void PickPhotoPermission() {
        if (! PermissionUtils.checkMediaPermission(myContext)) {
            PermissionUtils.requestMediaPermission(myContext);
        } else {
            // Storage is only checked below Android 13. On newer builds the chain goes straight
            // from media to the popup.
            if (CommonMethods.isBuildBelowAndroid13()) {
                TakeStoragePermission();
            } else {
                showPermissionPopup();
            }
        }
    }

    public void TakeStoragePermission() {
        if (! PermissionUtils.checkStoragePermission(myContext)) {
            PermissionUtils.requestStoragePermission(myContext);
        } else {
            showPermissionPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each answered request moves on to the next permission in the chain
        switch (requestCode)
        {
            // grantResults is not inspected here, so the chain carries on whether the permission
            // was granted or denied, and the popup is reached either way.
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE:
                PickPhotoPermission();
                break;
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:
                // Same branching as the granted case in PickPhotoPermission, without checking
                // media again.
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

    public void showPermissionPopup()
    {
        // The names match the permissions the chain asked for, with STORAGE included only where it
        // was requested. Both callbacks are empty, so nothing follows the popup.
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
            public void onFail(String message) {

            }
        });
    }

    /**
     * A forward move is a save that, on success, shows the target page instead of finishing.
     */
    void moveNext(EditSettingFragment setting) {
        saveEditedData(false, setting);
    }

    /**
     * The update call is picked from the page being left, not the target. For example, continue on
     * Personal leads here with eEditSettingFragment still ePersonal, so UpdatePersonalDetail runs,
     * and eDetails is applied only in the success callback.
     */
    void saveEditedData(boolean isExit, EditSettingFragment tempFragment) {
        AddEditAccountInfo addEditAccountInfo = new AddEditAccountInfo(myContext, accountSettingInfo);
        addEditAccountInfo.setListener(new AddEditAccountInfo.AddEditAccountInfoListener() {
            @Override
            public void onUpdate(boolean isUpdated) {
                // If the update fails, the wizard stays on the current page and the screen stays
                // open.
                if (isUpdated) {
                    if (isExit) {
                        finish();
                    } else {
                        eEditSettingFragment = tempFragment;
                        changePage();
                    }
                }
            }

            @Override
            public void onGetAccountInfo(AccountSettingInfo accountSettingInfo) {

            }

            @Override
            public void onGetPaymentGatewayList(ArrayList<AccountSettingInfo> paymentGatewayList) {

            }
        });

        // When the current page is ePayment, none of the branches runs, so no request is sent and
        // onUpdate never fires.
        if (eEditSettingFragment == EditSettingFragment.ePersonal) {
            addEditAccountInfo.UpdatePersonalDetail();
        } else if (eEditSettingFragment == EditSettingFragment.eDetails) {
            // On the details page nothing is sent while currencyCountry is null, so the page does
            // not advance.
            if (accountSettingInfo.currencyCountry != null) {
                addEditAccountInfo.UpdateOtherDetail();
            }
        } else if (eEditSettingFragment == EditSettingFragment.ePrivacy) {
            addEditAccountInfo.UpdatePrivacyDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bar is set only once navigationBarInit has run in onResume, so this check covers an
        // activity destroyed before its first resume.
        if (bottomNavigationBar!=null)
        {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }
}
