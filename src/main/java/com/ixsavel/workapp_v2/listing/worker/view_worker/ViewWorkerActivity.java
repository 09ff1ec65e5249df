/*
 * Shows one worker profile, chosen by the "csWorkerID" intent extra, and handles the actions on
 * it. onCreate binds the views and helper bars, then runs a chain: populateVisibilityList,
 * populateTypeTaskCategoryList and populateInfo each either fetch reference data through
 * xRefTable, whose listener resumes the chain, or move straight on when the data is already
 * stored. populateInfo asks AddEditWorkerInfo for the profile, and its onUpdate callback hands the
 * result to setWorkerViewData. That method replaces workerInformation and fills the text, gallery,
 * contact or edit area, and the three-column skill and category grids. Like and bookmark changes
 * from the activity bar are written into workerInformation and returned to the caller when the
 * screen closes. The resume button opens a cached document or downloads it with DownloadTask, and
 * the share callbacks post to Facebook or Messenger.
 */
package com.ixsavel.workapp_v2.listing.worker.view_worker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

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
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.worker.AddEditWorkerInfo;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;
import com.ixsavel.workapp_v2.listing.worker.add_worker.AddWorkerActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick handles the back, address, resume and
 * edit views registered in init.
 */
public class ViewWorkerActivity extends FragmentActivity implements View.OnClickListener {
    //region variables
    DrawerLayout drawer;
    View menu_navigation;
    xRefTable xRefTableObject;
    ViewGalleryLayout viewGalleryLayout;
    ViewContactBar viewContactBar;
    ViewActivityBar viewActivityBar;
    ImageView bottomSearchImage, backImage;
    TextView textTitle, textAddress, textLastUpdate, textDescription;
    LinearLayout skills_column_1, skills_column_2, skills_column_3, task_categories_column_1, task_categories_column_2, task_categories_column_3;
    LinearLayout categoryLayout, skillsLayout, editLayout;
    LinearLayout btnEdit, btnResume;
    /**
     * Stays empty if the extra is missing a value; populateInfo does nothing while this is null or
     * empty.
     */
    String csWorkerId = "";
    /**
     * Starts as a blank object in init and is replaced in setWorkerViewData. The listeners read
     * this field rather than a captured copy, so they always act on the current profile.
     */
    WorkerInformation workerInformation;
    /**
     * Always this activity. It is set at the start of init, and every helper built afterwards
     * receives it, so nothing may use it before init runs.
     */
    ViewWorkerActivity myContext;
    /**
     * Fetched again and re-bound to this screen's navigation view on every onResume.
     */
    BottomNavigationBar bottomNavigationBar = null;
    View navigation;
    View viewContactLayout;
    /**
     * Shown by DownloadTask.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Formatted address set in setWorkerViewData; dialogAlert uses it as the maps search query.
     */
    private String csAddress;

    /**
     * Created anew on each Facebook share. onActivityResult forwards results only once it is
     * non-null, so results that arrive before any share are ignored.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the bottom bar is re-pointed at this activity
        // and its listener each time the screen comes back.
        navigationBarInit();

    }

    //region onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_worker_v2);
        /**********     write error log ********************/
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

        // The launching intent must carry extras. getExtras() returns null when an intent has
        // none, and this call would then throw.
        csWorkerId = getIntent().getExtras().getString("csWorkerID");


        // init runs first because it sets myContext and the helper bars. MenuNavigationInit sets
        // drawer and menu_navigation, which onBackPressed and the bottom-bar menu click need.
        init();
        MenuNavigationInit();
    }
    //endregion

    //region variable init method
    public void init() {
        myContext = this;

        // A blank object exists before the profile loads, so initListingActivityBar can read
        // default flags and counts from it.
        workerInformation = new WorkerInformation();
        //region Layout wise variables init
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        btnEdit = (LinearLayout) findViewById(R.id.btnEdit);
        btnResume = (LinearLayout) findViewById(R.id.btnResume);
        bottomSearchImage = (ImageView) findViewById(R.id.bottom_search_icon);
        backImage = (ImageView) findViewById(R.id.btn_back);
        textTitle = (TextView) findViewById(R.id.textWorkerTitle);
        textDescription = (TextView) findViewById(R.id.textDescription);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textLastUpdate = (TextView) findViewById(R.id.textLastUpdate);
        skills_column_1 = (LinearLayout) findViewById(R.id.skills_column_1);
        skills_column_2 = (LinearLayout) findViewById(R.id.skills_column_2);
        skills_column_3 = (LinearLayout) findViewById(R.id.skills_column_3);
        task_categories_column_1 = (LinearLayout) findViewById(R.id.task_categories_column_1);
        task_categories_column_2 = (LinearLayout) findViewById(R.id.task_categories_column_2);
        task_categories_column_3 = (LinearLayout) findViewById(R.id.task_categories_column_3);
        categoryLayout = (LinearLayout) findViewById(R.id.categoriesLayout);
        skillsLayout = (LinearLayout) findViewById(R.id.skillsLayout);


        //endregion
        //region Page events init
        backImage.setOnClickListener(this);
        textAddress.setOnClickListener(this);
        btnResume.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        //endregion

        xRefTableObject = new xRefTable(myContext);
        // Each response is stored and then advances the chain. Visibility data leads to the
        // task-category step, and task-category data leads to populateInfo. The two checks are
        // independent, so a response with both keys runs both branches.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonObject) {
                if (jsonObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, jsonObject);
                    populateTypeTaskCategoryList();
                }
                if (jsonObject.has(xRefTable.TYPE_TASK_CATEGORY)) {
                    xRefTable.updateTaskCategoryList(myContext, jsonObject);
                    populateInfo();
                }
            }
        });
        //region function call to bottom layer of the page
        resetTextViews();
        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();
        // Started last because setWorkerViewData, at the end of the chain, uses the gallery,
        // activity and contact bars built just above.
        populateVisibilityList();
        //endregion
    }
    //endregion


    public void resetTextViews() {
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
        textDescription.setText("");
    }

    //region onBackPressed method
    /***
     * onBack presses event is used to move the back fragment or activity
     ***/
    @Override
    public void onBackPressed() {
        // A back press with the drawer open only closes the drawer and keeps the screen.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);

        } else {

            // Returns the worker id with the current like and bookmark flags so the caller can
            // update its own copy. The activity bar listener keeps these flags up to date.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("id", csWorkerId);
            returnIntent.putExtra("isLiked", workerInformation.isLiked);
            returnIntent.putExtra("isBookMarked", workerInformation.isBookmarked);
            setResult(RESULT_OK, returnIntent);

            super.onBackPressed();
        }
    }
    //endregion

    //region NavigationBarInit method

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        // Marks the search tab as selected and tells the bar there is nothing to save on this
        // read-only screen.
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);

        // Only the menu button acts here: it toggles the side drawer. onSaveEdit is left empty
        // because nothing on this screen is edited.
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
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eOption) {

            }
        });
    }
    //endregion

    //region Drawer Navigation Panel Init  method
    /***
     * This method is used to init the drawer menu navigation panel
     ***/
    public void MenuNavigationInit() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        // Locked closed turns off swipe-to-open, but openDrawer still works, so the drawer opens
        // only through the bottom bar's menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        // The same event name is used for the resume analytics event and is passed to the contact
        // bar, so all three report under one screen name.
        menuNavigationPanel.setEventName("VIEW_WORKER_PROFILE");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }
    //endregion

    //region xRef data load methods
    /***
     * This method is used to load the profile visibility xRef data if it is not updated yet, then the task categories
     ***/
    public void populateVisibilityList() {
        // Example: visibility data stored but categories not. The else branch calls
        // populateTypeTaskCategoryList, which requests TYPE_TASK_CATEGORY, and the listener then
        // calls populateInfo.
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        } else {
            populateTypeTaskCategoryList();
        }
    }

    public void populateTypeTaskCategoryList() {
        // The second link of the chain. When categories are already stored, the profile loads at
        // once.
        if (!xRefTable.isTaskCategoryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_TASK_CATEGORY);
        } else {
            populateInfo();
        }
    }

    //endregion

    //region Initialize data and UI of the page method
    public void populateInfo() {
        // Without a worker id, no load starts and the views stay as resetTextViews left them.
        if (csWorkerId != null && csWorkerId.length() > 0) {
            // The id is set before the object is handed over so that AddEditWorkerInfo knows which
            // worker to load.
            workerInformation.csId = csWorkerId;
            AddEditWorkerInfo addEditWorkerInfo = new AddEditWorkerInfo(myContext, workerInformation);
            addEditWorkerInfo.setListener(new AddEditWorkerInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(WorkerInformation workerInformation) {
                    // The callback's own WorkerInformation is adopted in place of the blank one.
                    setWorkerViewData(workerInformation);

                }

                @Override
                public void onError(String message) {
                    // Shows the failure message. Pressing OK also finishes the activity, so a
                    // failed load does not leave an empty profile on screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();

                        }
                    });
                    builder.show();

                }
            });
            // Starts the load; results arrive through the listener set above.
            addEditWorkerInfo.viewWorkerInfo();

        }
    }
    //endregion

    //region Gallery variable init method
    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View viewGalleryBarView = findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(viewGalleryBarView, getSupportFragmentManager());

    }
    //endregion

    //region List Activity variable init method
    public void initListingActivityBar() {
        // The bar receives the system layout inflater to build its own rows.
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View activityView = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityView);
        // Content likes are allowed only for the owner. workerInformation is still blank here, so
        // the bar gets default values until setWorkerViewData calls updateListingActivityInfo
        // again.
        boolean isAllowToAddContentLike = workerInformation.isOwner ;

        viewActivityBar.updateListingActivityInfo(workerInformation.isBookmarked, workerInformation.isLiked, workerInformation.isOwner,
                isAllowToAddContentLike, workerInformation.totalLikes, workerInformation.csId
                , workerInformation.csName, ListingOptions.getWorkerOption(myContext).csOptionID, workerInformation.csShareURL, workerInformation.csTrackingID);

        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLiked) {
                // Recorded so that onBackPressed returns the new like state.
                workerInformation.isLiked = isLiked;
            }

            @Override
            public void onBookmark(boolean isBookmarked) {
                // Recorded so that onBackPressed returns the new bookmark state.
                workerInformation.isBookmarked = isBookmarked;

            }


            @Override
            public void onFacebook(String url, final String description, String hashtag, String sourceId, String title, boolean isLocalURl) {
                // Forwards url, description and hashtag. The quote actually posted is built inside
                // shareFacebook from the worker's name.
                shareFacebook(url,description,hashtag);

            }

            @Override
            public void onFacebookMessage(String description) {
                // Shares a drawable bundled with the app, addressed through an android.resource
                // URI with the image/png type. 1001 is the request code passed to the Messenger
                // share.
                ShareToMessengerParamsBuilder builder1 = ShareToMessengerParams.newBuilder(Uri.parse("android.resource://" + myContext.getPackageName()  + "/drawable/workapp_share_message"), "image/png");

                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        builder1.build());
            }

            @Override
            public void onMoreOptionsClicked() {

            }
        });

    }
    //endregion

    //region Contract details variable init method

    public void initContactLayoutBar() {
        // The contact bar is only initialised here; setWorkerViewData fills it for non-owners.
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);

    }
    //endregion

    private Bitmap toBitmap(int drawable) {
        // Works only for bitmap-backed drawables; any other drawable type fails the BitmapDrawable
        // cast.
        return ((BitmapDrawable) getResources().getDrawable(drawable)).getBitmap();
    }

    //region OnClick method
    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the id of the clicked view; the four ids match the listeners registered in
        // init.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btnEdit :
                // Passes the id under the same "csWorkerID" key this activity reads, so the editor
                // opens this same worker.
                intent = new Intent(myContext,AddWorkerActivity.class);
                intent.putExtra("csWorkerID",workerInformation.csId);
                myContext.startActivity(intent);
                break;
            case R.id.btnResume:
                // A document present means either the cached copy is opened or a download starts,
                // and the break is reached.
                if (workerInformation.resumeInfo!=null){

                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Resume", "Click_To_View");

                    // The cache file name is the text after the last '/' of the document URL. For
                    // example, ".../docs/cv.pdf" becomes "cv.pdf" in the app's external folder.
                    // DownloadTask derives the same path, so this check and the download target
                    // agree.
                    String str_temp = workerInformation.resumeInfo.csDocumentURL.substring(workerInformation.resumeInfo.csDocumentURL.lastIndexOf('/') + 1);
                    String csCachePathDocument = CommonMethods.getExternalWorkAppFolderPath(this) + "/" + str_temp;

                    File check = new File(csCachePathDocument);
                    // A file already at that path is opened directly without a network call.
                    if (check.exists()) {
                        OpenDocumentFile(csCachePathDocument);
                    } else {
                        DownloadDocument();
                    }
                    break;
                }
                // without a resume this falls through to the address handling
            case R.id.textAddress:
                // Nothing happens when the profile has no address.
                if(workerInformation.addressInfo==null)
                    return;
                // The street address counts as visible when its privacy setting allows it or the
                // viewer may edit the listing. This only changes the wording in dialogAlert.
                boolean isAddressVisible = CommonMethods.isShowStreetAddress(workerInformation.addressInfo) || workerInformation.isEditing_allowed;
                dialogAlert(isAddressVisible);
                break;
        }
    }
    //endregion

    //region set worker's detail in UI method
    /***
     *This method is set worker's basic detail like title,description,list imageurl
     ***/
    public void setWorkerViewData(WorkerInformation workerInfo) {
        // The field is replaced rather than copied into, so later like and bookmark changes and
        // onBackPressed use this object.
        this.workerInformation = workerInfo;

        csAddress = CommonMethods.getFormattedAddress(workerInfo.addressInfo);
        textTitle.setText(workerInformation.csName);
        // The address text is built from both the address object and its formatted string.
        SpannableString content = CommonMethods.getUnderlineString(workerInfo.addressInfo, csAddress);
        textAddress.setText(content);
        textDescription.setText(workerInformation.csDescription);
        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(workerInformation.updateDate, myContext));
        // Only the media list and average rating are passed; the other gallery arguments are null
        // or empty here.
        viewGalleryLayout.updateGalleryView(null, workerInformation.mediaInfoList, "", workerInformation.averageRating, null);
        // The rating is made clickable only when an average above zero exists.
        if (workerInformation.averageRating > 0) {
            viewGalleryLayout.updateRatingClick(workerInformation.csId, ListingOptions.getWorkerOption(myContext).csOptionID);
        }
        // The button is hidden when there is no resume and is never shown again by this method.
        if (workerInformation.resumeInfo == null) {
            btnResume.setVisibility(View.GONE);
        }
        // The viewer is treated as the owner when the owner id matches the signed-in user's id
        // (case ignored) or the isOwner flag is set. Owners get the edit area instead of the
        // contact bar.
        if (workerInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || workerInformation.isOwner) {
            viewContactLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            // Non-owners get the contact bar filled with the contact details, the tracking id, the
            // worker option and the owner id. The subject and enquiry images are set just after.
            viewContactBar.updateContactInfo(workerInformation.contactInfos, workerInformation.contactInfo, workerInformation.isSameCountry, workerInformation.csTrackingID, "VIEW_WORKER_PROFILE",workerInformation.csId,workerInformation.csName,ListingOptions.getWorkerOption(myContext),workerInformation.csOwnerID);
            viewContactBar.setSubject(workerInformation.csName);
            viewContactBar.groupImagesForEnquiry(workerInformation.mediaInfoList);
        }
        // A section is shown only for a non-empty list; both null and empty hide it.
        if (workerInformation.TaskCategoryList != null && workerInformation.TaskCategoryList.size() > 0) {
            updateTaskCategoryList();
            categoryLayout.setVisibility(View.VISIBLE);
        } else
            categoryLayout.setVisibility(View.GONE);

        if (workerInformation.Skills != null && workerInformation.Skills.size() > 0) {
            updateSkillsList();
            skillsLayout.setVisibility(View.VISIBLE);
        } else
            skillsLayout.setVisibility(View.GONE);
        // The second update with the loaded profile. The fourth argument is again isOwner,
        // matching the rule used in initListingActivityBar.
        viewActivityBar.updateListingActivityInfo(workerInfo.isBookmarked, workerInfo.isLiked, workerInfo.isOwner, workerInfo.isOwner,
                workerInfo.totalLikes, workerInfo.csId, workerInfo.csName, ListingOptions.getWorkerOption(myContext).csOptionID, workerInformation.csShareURL, workerInformation.csTrackingID);
        // Phone permission is asked for once the profile is on screen. Request code 100 is
        // answered in onRequestPermissionsResult.
        CallPermission();
        // The status banner appears only for listings under review; this method never hides it
        // again.
        if (workerInformation.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)) {
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        }
    }

    //endregion

    //region call phone permission Method
    /**
     * This method is used to show permission for CALL_PHONE
     **/
    public void CallPermission() {
        // Asks only when the permission is not already granted, so repeated profile loads do not
        // prompt a user who has allowed it.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,
                    new String[]{Manifest.permission.CALL_PHONE},
                    100);
        }

    }
    //endregion

    //region permission Result Method
    /**
     * This method is called after call phone permission grant or not by user
     * "IF permission is deny than it is show alert message to user"
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {

            // A grant needs a non-empty result with the first entry granted. A denial, or a
            // cancelled request with empty arrays, leads to showPermissionPopup.
            case 100: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission granted

                } else {
                    showPermissionPopup();
                }
                break;
            }

        }

    }
    //endregion

    //region show permission alert method
    /**
     * This method is used to show the alert message of the DENY permission to user
     **/
    public void showPermissionPopup() {

        String perMsg = "";
        // A name is added only when the permission is still missing and the system would not show
        // a rationale. A denial that can still be asked again produces an empty string and no
        // dialog.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext,
                Manifest.permission.CALL_PHONE)) {
            perMsg = getResources().getString(R.string.id_telephone) + ", ";
        }

        if (perMsg.length() > 0) {
            // Removes the trailing ", ". For example, a label "X" gives "X, ", which becomes "X".
            perMsg = perMsg.substring(0, perMsg.length() - 2);

            // The permission name is formatted into the localized denied-permission message.
            String message = String.format(getResources().getString(R.string.id_permission_denied_msg), perMsg);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            builder.show();
        }

    }
    //endregion

    //region Category list populate in UI method

    public void updateTaskCategoryList() {
        // The columns are cleared first so that a repeated setWorkerViewData does not add
        // duplicate rows.
        task_categories_column_1.removeAllViewsInLayout();
        task_categories_column_2.removeAllViewsInLayout();
        task_categories_column_3.removeAllViews();
        for (int index = 0; index < workerInformation.TaskCategoryList.size(); index++) {
            String category = workerInformation.TaskCategoryList.get(index).csOptionName;
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.view_skill_row, null);
            TextView txtSkill = (TextView) view.findViewById(R.id.skill_name);
            txtSkill.setText(category);
            // Items go round-robin across three columns by (index+1)%3. With five items, column 1
            // gets indexes 0 and 3, column 2 gets 1 and 4, and column 3 gets 2.
            if ((index + 1) % 3 == 1) {
                task_categories_column_1.addView(view);
            } else if ((index + 1) % 3 == 2) {
                task_categories_column_2.addView(view);
            } else {
                task_categories_column_3.addView(view);
            }
        }
    }
    //endregion

    //region Skill list populate in UI method
    public void updateSkillsList() {
        skills_column_1.removeAllViewsInLayout();
        skills_column_2.removeAllViewsInLayout();
        skills_column_3.removeAllViews();
        // Uses the same three-column round-robin as updateTaskCategoryList, but with plain skill
        // strings instead of option names.
        for (int index = 0; index < workerInformation.Skills.size(); index++) {
            String skill = workerInformation.Skills.get(index);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.view_skill_row, null);
            TextView txtSkill = (TextView) view.findViewById(R.id.skill_name);
            txtSkill.setText(skill);
            if ((index + 1) % 3 == 1) {
                skills_column_1.addView(view);
            } else if ((index + 1) % 3 == 2) {
                skills_column_2.addView(view);
            } else {
                skills_column_3.addView(view);
            }

        }

    }
    //endregion

    //region Document view OR download method
    /***
     *This method is used to open a document stored on the device as pdf or msword
     ***/
    public void OpenDocumentFile(String url) {
        File check = new File(url);
        // A path that does not exist is ignored silently.
        if (check.exists()) {
            try {

                // The type is chosen by suffix, and only lowercase "pdf" and uppercase "PDF"
                // match. For example, "cv.Pdf" or "cv.docx" are both sent as application/msword.
                if (url.endsWith("pdf") || url.endsWith("PDF")) {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
                    startActivity(intent2);
                } else {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setDataAndType(Uri.fromFile(new File(url)), "application/msword");
                    startActivity(intent2);
                }

            } catch (Exception e) {
                Toast.makeText(myContext, getResources().getString(R.string.id_file_format_not_support), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void DownloadDocument() {
        // The download is written to external storage, so it runs only when write permission is
        // held; otherwise permission is requested with code 200.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    200);
        } else {
            DownloadTask downloadTask = new DownloadTask(myContext);
            // The URL passed here is the same resume URL that doInBackground reads from
            // workerInformation.
            downloadTask.execute(workerInformation.resumeInfo.csDocumentURL);
        }
    }

    /***
     *This is AsyncTask class is used to download document
     ***/
    // usually, subclasses of AsyncTask are declared inside the activity class.
    // that way, you can easily modify the UI thread from here
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Used to obtain the power service and to show the error toast.
         */
        private final Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Both values are set in onPreExecute on the UI thread, before doInBackground writes to
         * csCachePath.
         */
        private String csFileName = "", csCachePath = "";

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The URL comes from the current workerInformation's resume, the same value
                // DownloadDocument passes to execute.
                URL url = new URL(workerInformation.resumeInfo.csDocumentURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                //only if successfully connected proceed further
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // This is -1 when the server sends no length, which turns off progress reporting
                // below.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(csCachePath);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // The body is copied in 4096-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // Progress is a percentage. For example, 2048 of 8192 bytes gives 25. total is
                    // a long, so total*100 cannot overflow an int.
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A failed download removes the partial file, so the next click does not find a
                // truncated file at the cache path and open it.
                new File(csCachePath).delete();
                return e.toString();
            } finally {
                // Both streams are closed on every exit path; close errors are ignored, and the
                // connection is dropped afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Null is the success signal that onPostExecute uses to open the file.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user presses the power button during download
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download even if the screen
            // turns off.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            // A non-cancellable, indeterminate dialog blocks the screen until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Derives the file name and path exactly as onClick does, so a finished download is
            // found as cached next time.
            csFileName = workerInformation.resumeInfo.csDocumentURL.substring(workerInformation.resumeInfo.csDocumentURL.lastIndexOf('/') + 1);
            csCachePath = CommonMethods.getExternalWorkAppFolderPath(ViewWorkerActivity.this) + "/" + csFileName;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the lock and the dialog first, then shows the error text or opens the
            // downloaded file.
            mWakeLock.release();
            progressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else
                OpenDocumentFile(csCachePath);
        }
    }

    //endregion
    //region Facebook Share method
    /***
     *This method shares the profile link on facebook with a quote and a hashtag
     ***/
    //region Initialize facebook sdk
    public void shareFacebook(String url, String description,String hashtag) {
        // The SDK, callback manager and dialog are rebuilt on every share, and the callback is
        // registered before show so that onActivityResult can deliver the outcome.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(ViewWorkerActivity.this);
        // this part is optional
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        // Nothing is posted when the share dialog cannot show link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // For a viewer who is not the owner, has no isOwner flag and may not edit, the
            // created-profile text is used; anyone else gets the view-profile text. Both are
            // filled with the worker label and the worker's name.
            String shareQuote = (!workerInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID)
                    && !workerInformation.isOwner && !workerInformation.isEditing_allowed) ?
                    String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post),getString(R.string.id_worker_profile_small),workerInformation.csName) :
                    String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), getString(R.string.id_worker_profile_small), workerInformation.csName);

            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(hashtag)
                    .build();

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(shareHashtag)
                    .setQuote(shareQuote)
                    .build();

            shareDialog.show(linkContent); // show facebook share dialog

        }
    }
    //endregion
    //region onActivityResult Facebook Method
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 64206 or 64207 are forwarded, and only after a share has
        // created callbackManager.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }else if (requestCode == Integer.parseInt ("64207") && callbackManager !=null) {
            Log.w("facebook request code", requestCode + "");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion
    //endregion

    //region google alert message method
    /***
     *This method is used to show google map alert
     ***/
    public void dialogAlert(boolean isAddressVisible) {
        // The message is the plain maps prompt when the address is visible, and the street-privacy
        // notice otherwise.
        String alertMsg = (isAddressVisible)?getResources().getString(R.string.id_google_maps_alert_title):getResources().getString(R.string.id_google_maps_street_privacy_alert);

        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))

                .setMessage(alertMsg)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the geo:0,0 form with a q search built from the URL-encoded
                        // formatted address, so a maps app searches by address instead of
                        // coordinates.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    //endregion



}
