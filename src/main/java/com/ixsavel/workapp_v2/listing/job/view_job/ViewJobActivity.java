/*
 * Shows one job listing, whose id arrives as the csJobID intent extra, and lets a viewer apply to
 * it with an optional uploaded document. Loading runs as a chain through populateCountryList,
 * populatePaymentIntervalList, populateAutoTypeList and populateAutoSalePriceTypeList. Each step
 * either requests its reference list through xRefTable, whose listener resumes the chain, or moves
 * straight on when the list is already stored. The last step, populateInfo, fetches the job and
 * renders it in setJobViewData, which gives viewers who own or may edit the job an edit entry
 * point and gives everyone else contact and apply controls. Applying runs a network call on a
 * worker thread and hands the outcome to saveCartHandler, while jobInfo and resumeInfo are shared
 * by the callbacks, dialogs and that thread.
 */
package com.ixsavel.workapp_v2.listing.job.view_job;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.imagegallery.ScrollGalleryView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.add_job.AddJobActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, address, apply and edit views wired in init, and as a
 * location listener whose two callbacks are left empty.
 */
public class ViewJobActivity extends GoogleLoginBaseActivity implements View.OnClickListener,MyGeoLocation.MyGeoLocationListener {

    /**
     * Points at this activity once init runs and is used as the context for dialogs, helpers and
     * permission calls, so it must be set before anything else in init.
     */
    ViewJobActivity myContext;
    DrawerLayout drawer;
    View navigation, menu_navigation;

    TextView textLastUpdate, textTitle,textAddress, textDescription,textTime,textPrice;
    private TextView textJobRequirementsLabel;

    MenuNavigationPanel menuNavigationPanel;

    CallbackManager callbackManager;
    ShareDialog shareDialog;
    ViewActivityBar viewActivityBar;
    ViewContactBar viewContactBar;
    ViewGalleryLayout viewGalleryLayout;
    /**
     * Kept as a field so setJobViewData can hide the contact bar when the viewer owns or may edit
     * the job.
     */
    View viewContactLayout=null;
    ImageView bottomSearchImage, backImage;
    UploadFile uploadFile=null;
    /**
     * Job id read from the launching intent; populateInfo does nothing when it is null or empty,
     * so the screen then keeps its cleared fields.
     */
    String csJobID="";

    RelativeLayout buttonApplyJob;
    /**
     * Document attached to the next application, where null means none. The upload callback sets
     * it, RemoveFileFromList clears it after a successful delete, and saveCartHandler clears it
     * when the server reports success.
     */
    DocumentInfo resumeInfo = null;
    FileExplorer fileExplorer;
    BottomNavigationBar bottomNavigationBar = null;
    private ScrollGalleryView scrollGalleryView;
    private String csAddress;
    private LinearLayout requirementsColumn1;
    private LinearLayout requirementsColumn3;
    LinearLayout btnEdit;
    LinearLayout editLayout;
    /**
     * Starts as an empty JobInfo so initListingActivityBar has fields to read, and is replaced by
     * the loaded object in setJobViewData. Like and bookmark changes are written back into it and
     * returned from onBackPressed.
     */
    JobInfo jobInfo;
    /**
     * Created in ApplyForJob and dismissed in saveCartHandler, so the handler relies on
     * ApplyForJob having run first.
     */
    ProgressDialog progressDialog;
    LayoutInflater inflater;
    /**
     * Fetches reference lists by type; its single listener, set in init, receives every response
     * of the load chain.
     */
    xRefTable xRefTableObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_job_v2);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Relies on the intent carrying extras; the id string itself may still be null, which
        // populateInfo tolerates.
        csJobID = bundle.getString("csJobID");
        // init runs before MenuNavigationInit, but the drawer fields are only assigned in the
        // latter, so nothing reached from init may touch drawer or menu_navigation.
        init();
        MenuNavigationInit();

    }

    public void init() {
        myContext=this;
        // Must exist before initListingActivityBar reads its like, bookmark and id fields.
        jobInfo=new JobInfo();
        inflater=(LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        editLayout=findViewById(R.id.editLayout);
        btnEdit=findViewById(R.id.btnEdit);
        bottomSearchImage=findViewById(R.id.bottom_search_icon);
        backImage=findViewById(R.id.btn_back);
        textTitle=findViewById(R.id.textJobTitle);
        textDescription=findViewById(R.id.textDescription);
        textAddress = findViewById(R.id.textAddress);
        textLastUpdate =findViewById(R.id.textLastUpdate);
        textTime=findViewById(R.id.textCloseTime);
        textPrice=findViewById(R.id.textPrice);

        textJobRequirementsLabel=findViewById(R.id.textJobRequirementsLabel);

        buttonApplyJob=findViewById(R.id.buttonApplyJob);

        requirementsColumn1=findViewById(R.id.requirementsColumn1);
        requirementsColumn3=findViewById(R.id.requirementsColumn3);

        backImage.setOnClickListener(this);
        textAddress.setOnClickListener(this);
        buttonApplyJob.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        xRefTableObject = new xRefTable(myContext);
        // Every reference-data response lands here, and the first matching key decides which list
        // is stored and which chain step runs next. A payment interval response jumps to
        // populateAutoTypeList. An auto type response calls populateAutoTypeList again, which
        // re-checks isAutoTypeListUpdated before moving on to the sale price step.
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
                    populateAutoTypeList();
                }else if (jsonResponse.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, jsonResponse);
                    populateInfo();
                }
            }
        });

        // Clears the layout's placeholder texts first, then builds the gallery, activity and
        // contact bars. The chain started by populateCountryList ends in setJobViewData, which
        // writes into all three bars.
        resetTextViews();
        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();
        populateCountryList();

        // The file explorer and uploader are only used from the apply dialog, so they can be
        // created after the load chain has been started.
        initFileExplorer();
        uploadFile=new UploadFile(myContext);
    }

    public void resetTextViews() {
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
        textDescription.setText("");
        textPrice.setText("");
        textTime.setText("");
    }

    @Override
    public void onBackPressed() {
        // Closes an open drawer instead of leaving. Otherwise it returns RESULT_OK with the job id
        // and the current like and bookmark flags, so the caller can refresh its copy of the
        // listing.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            Intent intent = new Intent();
            // Putting data in intent for sending result
            intent.putExtra("id", csJobID);
            intent.putExtra("isLiked", jobInfo.isLiked);
            intent.putExtra("isBookMarked",jobInfo.isBookmarked);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    /**
     * Runs on every onResume. It obtains the bar from BottomNavigationBar.get and rebinds it to
     * this screen's view, selected button and listener, so returning from another screen restores
     * this screen's handling.
     */
    public void navigationBarInit(){
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar=BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button toggles the drawer, and this is the only way it opens because
                // MenuNavigationInit locks it closed against swipes.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eButton) {

            }
        });
    }

    public void MenuNavigationInit(){
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation=findViewById(R.id.menu_navigation_panel);

        // Locked closed so a swipe cannot open it; programmatic openDrawer calls still work, which
        // is how the bottom bar opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel=new MenuNavigationPanel(this,myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();

        // Same event name that the contact bar receives in setJobViewData.
        menuNavigationPanel.setEventName("VIEW_A_JOB");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * First step of the load chain. For example, with countries stored but payment intervals not,
     * this calls populatePaymentIntervalList, which requests that list. Its response reaches the
     * xRefTable listener, which continues with populateAutoTypeList.
     */
    public void populateCountryList() {
       if (!xRefTable.isCountryListUpdated(myContext)) {
           xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        } else {
            populatePaymentIntervalList();
        }
    }

    /**
     * Each step either requests its list and resumes from the xRefTable listener when the answer
     * arrives, or falls through to the next step at once. When every list is stored, the whole
     * chain runs straight into populateInfo.
     */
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
            populateInfo();
        }
    }

    /**
     * Copies the id into jobInfo so that AddEditJobInfo knows which listing getListingInfo should
     * load; onUpdate passes the loaded object to setJobViewData.
     */
    public void populateInfo() {
        if (csJobID != null && csJobID.length() > 0) {
            jobInfo.csId = csJobID;

            AddEditJobInfo addEditJobInfo=new AddEditJobInfo(myContext, jobInfo);
            addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(JobInfo _jobInfo) {
                    setJobViewData(_jobInfo);
                }

                @Override
                public void onError(String csMessage) {
                    // On a load error, the OK button of the message dialog also finishes the
                    // activity, so pressing it leaves the empty job screen.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder1.setMessage(csMessage);
                    builder1.setPositiveButton(getResources().getString(R.string.id_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    builder1.show();
                }
            });
            addEditJobInfo.getListingInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the bottom bar each time the screen returns to the foreground, including after
        // the AddJobActivity started from the edit button closes.
        navigationBarInit();

    }

    /**
     * The gallery widget gets the fragment manager here; its content comes later from
     * setJobViewData.
     */
    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View galleryLayout=findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(galleryLayout, getSupportFragmentManager());
    }

    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, inflater);
        View activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);

        // jobInfo is still empty at this point, so the bar starts with default values;
        // setJobViewData calls this again with the loaded data.
        viewActivityBar.updateListingActivityInfo(jobInfo.isBookmarked, jobInfo.isLiked, jobInfo.isOwner, jobInfo.isEditing_allowed, jobInfo.totalLikes, jobInfo.csId, jobInfo.csName, ListingOptions.getJobOption(myContext).csOptionID, jobInfo.csShareURL, jobInfo.csTrackingID);
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLiked) {
               // Like and bookmark toggles are copied into jobInfo so onBackPressed can return
               // them. The field is read at call time, so the updates reach the loaded object
               // after setJobViewData replaces the placeholder.
               jobInfo.isLiked=isLiked;
            }

            @Override
            public void onBookmark(boolean isBookmark) {
                jobInfo.isBookmarked=isBookmark;
            }

            @Override
            public void onFacebook(String shareUrl, String postId, String pageId, String pageName, String csListingID, boolean isUserPost) {
                // The page id becomes the share hashtag inside shareFacebook.
                shareFacebook(shareUrl, postId, pageId);
            }

            @Override
            public void onFacebookMessage( String shareText) {
                // Shares a PNG drawable packaged with the app, addressed by an android.resource
                // URI built from the package name, and passes 1001 as the request code.
                ShareToMessengerParamsBuilder builders = ShareToMessengerParams.newBuilder(
                        Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"),
                        "image/png"
                );

                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        builders.build()
                );
            }

            @Override
            public void onMoreOptionsClicked() {

            }
        });
    }

    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout=findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);

    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; the four ids match the views given this listener in init.
        switch (v.getId()) {
            case R.id.btnEdit: {
                // Opens the edit screen for the loaded job with startActivity, not for a result.
                Intent intent = new Intent(myContext, AddJobActivity.class);
                intent.putExtra("csJobID", jobInfo.csId);
                myContext.startActivity(intent);
                break;
            }
            case R.id.btn_back: {
                onBackPressed();
                break;
            }
            case R.id.buttonApplyJob: {
                popupForApplyJob();
                break;
            }
            case R.id.textAddress: {
                // Nothing happens when there is no address info. Otherwise dialogAlert(true) is
                // used when the street address may be shown or the viewer may edit, and
                // dialogAlert(false) in every other case. For example, a listing the viewer cannot
                // edit, whose street address is hidden, gets the privacy wording.
                if((jobInfo.addressInfo==null)){
                    return;
                }
                else if(CommonMethods.isShowStreetAddress(jobInfo.addressInfo)){
                    dialogAlert(true);
                }
                else if (jobInfo.isEditing_allowed) { // In Edit mode
                    dialogAlert(true);
                }
                else {
                    dialogAlert(false);
                }
                break;
            }
        }
    }

    public void setJobViewData(JobInfo _jobInfo) {
        // Replaces the placeholder JobInfo; every later step, including the share and apply paths,
        // reads this object.
        jobInfo=_jobInfo;
        // Kept in a field because dialogAlert builds the map query from it.
        csAddress = CommonMethods.getFormattedAddress(jobInfo.addressInfo);
        String csIntervalName = "";
        if (jobInfo.paymentInterval != null) {
            csIntervalName=jobInfo.paymentInterval.csOptionName;
        }

        String currencyName="";
        String currencySymbol="";
        if(jobInfo.currencyCountry!=null){
            currencyName=jobInfo.currencyCountry.csCurrencyName;
            currencySymbol=jobInfo.currencyCountry.csCurrencySymbol;
        }
        // The salary text is hidden when both bounds are zero. With min 1000, max 2000, symbol
        // "$", currency "usd" and interval "Month", it reads "$" + formatted 1000 + " - " +
        // formatted 2000, then a line break, then "USD/Month". With min 0 and max 2000 it is one
        // line: "$" + formatted 2000 + " USD/Month". A max of zero leaves formatMax empty.
        if (jobInfo.nJobMaxSalary == 0 && jobInfo.nJobMinSalary==0){
            textPrice.setVisibility(View.GONE);
        }else {
            String formatMax="";
            if(jobInfo.nJobMaxSalary>0){
                formatMax= CommonMethods.getFormattedPrice(String.valueOf(jobInfo.nJobMaxSalary),"",null,false);
            }
            String salary="";
            if(jobInfo.nJobMinSalary>0){
                String formatMin= CommonMethods.getFormattedPrice(String.valueOf(jobInfo.nJobMinSalary),"",null,false);
                salary=currencySymbol+formatMin+" - "+formatMax+"\n"+currencyName.toUpperCase() + "/" + csIntervalName ;
            }
            else{
                salary=currencySymbol+formatMax + " " + currencyName.toUpperCase() + "/" + csIntervalName ;
            }
            textPrice.setText(salary);
        }

        // Turns line-break tags into newlines and stores the result back in jobInfo; csDescription
        // must be non-null here.
        jobInfo. csDescription=jobInfo.csDescription.replace("<br>","\n");
        textTitle.setText(jobInfo.csName);
        textDescription.setText(jobInfo.csDescription);

        // The address text is built by CommonMethods.getUnderlineString from the address info and
        // the formatted address; tapping it goes through the textAddress case of onClick.
        SpannableString spannableString=CommonMethods.getUnderlineString(jobInfo.addressInfo, csAddress);
        textAddress.setText(spannableString);


        // A viewer counts as a visitor only when the owner id differs from
        // AppConstants.appContact.csUserID and the job reports neither ownership nor edit rights;
        // csOwnerID must be non-null. Visitors get the contact bar filled. Everyone else loses the
        // contact bar and apply button and gets the edit layout. shareFacebook repeats this test
        // to pick its wording.
        if (!jobInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && (!jobInfo.isOwner && !jobInfo.isEditing_allowed)) {
            viewContactBar.updateBusinessInfo(jobInfo.selectedBusiness,jobInfo.csOwnerID);
            viewContactBar.updateContactInfo(jobInfo.contactInfos, jobInfo.contactInfo, jobInfo.isSameCountry,jobInfo.csTrackingID,"VIEW_A_JOB",jobInfo.csId,jobInfo.csName,ListingOptions.getJobOption(myContext),jobInfo.csOwnerID);
            viewContactBar.setSubject(jobInfo.csName);
            viewContactBar.groupImagesForEnquiry(jobInfo.mediaInfoList);
        } else {
            viewContactLayout.setVisibility(View.GONE);
            buttonApplyJob.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }

        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(jobInfo.updateDate, myContext));

        // With business info, the gallery shows the business logo and name and is linked to the
        // selected business. Otherwise it gets no logo and an empty name.
        if(jobInfo.businessInfo!=null){
            viewGalleryLayout.updateGalleryView(jobInfo.businessInfo.businessLogo, jobInfo.mediaInfoList,jobInfo.businessInfo.csName, jobInfo.averageRating, null);
            viewGalleryLayout.setBussinessListing(ListingOptions.getJobOption(myContext),jobInfo.selectedBusiness);
        }
        else{
            viewGalleryLayout.updateGalleryView(null, jobInfo.mediaInfoList,"", jobInfo.averageRating, null);
        }

        // The rating becomes clickable only when averageRating is positive.
        if (jobInfo.averageRating > 0){
            viewGalleryLayout.updateRatingClick(jobInfo.csId,ListingOptions.getJobOption(myContext).csOptionID);
        }

        setCloseDateTime(jobInfo.nClosingDateTime);
        viewActivityBar.updateListingActivityInfo(jobInfo.isBookmarked, jobInfo.isLiked, jobInfo.isOwner, jobInfo.isEditing_allowed, jobInfo.totalLikes, jobInfo.csId, jobInfo.csName, ListingOptions.getJobOption(myContext).csOptionID, jobInfo.csShareURL, jobInfo.csTrackingID);
        // Asks for CALL_PHONE with request code 100 whenever it is not yet granted, so it can
        // prompt again on each load; the answer arrives in onRequestPermissionsResult.
        CallPermission();
        populateJobRequirements(jobInfo.listJobRequirements);

        // Shows the status banner only for listings under review.
        if (jobInfo.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)){
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        }

    }

    public void CallPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,
                    new String[]{Manifest.permission.CALL_PHONE},
                    100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. A grant needs no action, while a denial or an empty
        // result, as from an interrupted request, leads to showPermissionPopup.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showPermissionPopup();
                }
                return;
            }
        }
    }

    /**
     * Lists each permission that is still denied and for which
     * shouldShowRequestPermissionRationale is false; the message appears only when that list is
     * non-empty.
     */
    public void showPermissionPopup() {
        String denyPermissions = "";

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
                denyPermissions += getResources().getString(R.string.id_telephone) + ", ";
            }
        }

        if (denyPermissions.length() > 0) {
            // Strips the trailing ", " left by the loop, so a label L followed by ", " becomes
            // just L before being formatted into the denial message.
            denyPermissions = denyPermissions.substring(0, denyPermissions.length() - 2);
            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), denyPermissions);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder1.setMessage(csMessage);
            builder1.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder1.show();
        }
    }

    /**
     * Prefixes the close_on string and a space to the text that CommonMethods.getJobCloseTiming
     * derives from the stored closing time.
     */
    public void setCloseDateTime(long nTime){
        String csText=CommonMethods.getJobCloseTiming(nTime);
        csText=getString(R.string.close_on)+" "+ csText;
        textTime.setText(csText);
    }

    public void popupForApplyJob(){
        // Builds a fresh dialog on each tap, but resumeInfo and the uploader outlive it. The
        // upload listener is re-registered below, so upload results update the most recently
        // opened dialog.
        final View dialogView = inflater.inflate(R.layout.job_apply_dialogue, null);
        final Dialog uploadDocumentDialog = new Dialog(myContext);
        uploadDocumentDialog.setContentView(dialogView);
        uploadDocumentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView view1=dialogView.findViewById(R.id.jobTittle);
        TextView textDocumentPath=dialogView.findViewById(R.id.textDocumentPath);
        EditText editMessage=dialogView.findViewById(R.id.editMessage);

        RelativeLayout layout=dialogView.findViewById(R.id.btnAddResume);
        // Found through the dialog, which searches the content view set above, so this is the
        // dialog's own apply button and not the screen's.
        RelativeLayout layout1=uploadDocumentDialog.findViewById(R.id.buttonApplyJob);

        ImageView imageAdd=dialogView.findViewById(R.id.imageAdd);

        view1.setText(jobInfo.csName);

        // The add button toggles: with a document attached it asks to remove it, otherwise it
        // opens the file picker.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resumeInfo!=null){
                    RemoveFileFromList(textDocumentPath,imageAdd);
                }
                else{
                    getFileFromStorage();
                }
            }
        });

        uploadFile.setListener(new UploadFile.UploadFileListener() {
            @Override
            public void onFileUploadDone(JSONObject jsonData) {
                try {
                    // Reads the uploaded document's URL from "largeDocumentURL" and derives the
                    // shown name from it. It then switches the icon to a cross so the next tap on
                    // the add button offers removal. A missing key leaves resumeInfo unchanged.
                    String csFileUrl = jsonData.getString("largeDocumentURL");
                    String fileName= CommonMethods.getFileNameFromPath(csFileUrl);
                    resumeInfo = new DocumentInfo("", fileName, csFileUrl);
                    textDocumentPath.setText(resumeInfo.csDocumentName);
                    imageAdd.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cross_gray_filled, myContext));
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFileUploadFailed() {
            }
            @Override
            public void onImageUploadDone(JSONObject jsonData) {
            }
        });


        // Sends the trimmed message and closes this dialog at once; the progress dialog from
        // ApplyForJob covers the wait for the server.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplyForJob(editMessage.getText().toString().trim());
                uploadDocumentDialog.dismiss();
            }
        });
       uploadDocumentDialog.show();
    }

    public void RemoveFileFromList(TextView textDocumentPath, ImageView imageAdd){
        // Asks for confirmation before deleting. The URL is captured before the asynchronous
        // delete, so the request targets the document that was attached when Yes was pressed.
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder1.setMessage(myContext.getResources().getString(R.string.id_delete_file_text));

            builder1.setPositiveButton(
                    myContext.getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String csDocumentURL = resumeInfo.csDocumentURL;
                            AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext, jobInfo);
                            addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                                @Override
                                public void onUpdate(JobInfo _jobInfo) {
                                    // Only a successful delete clears resumeInfo and resets the
                                    // text and icon; on error the attachment stays and the error
                                    // message is shown.
                                    resumeInfo=null;
                                    textDocumentPath.setText(myContext.getResources().getString(R.string.id_upload_position_description));
                                    imageAdd.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.new_add_icon, myContext));
                                }

                                @Override
                                public void onError(String csMessage) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                                    builder1.setMessage(csMessage);
                                    builder1.setPositiveButton(getResources().getString(R.string.id_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    builder1.show();
                                }
                            });
                            addEditJobInfo.DeleteImage(csDocumentURL);

                            // The confirmation closes right after the delete starts, without
                            // waiting for its result.
                            dialog.cancel();
                        }
                    });

            builder1.setNegativeButton(
                    myContext.getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Forwards results with request codes 64206 and 64207 to callbackManager, which exists
        // only after shareFacebook has run; every other result is ignored here.
        if ((requestCode == Integer.parseInt("64206")) && this.callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            this.callbackManager.onActivityResult(requestCode, responseCode, intent);
        } else if ((requestCode == Integer.parseInt("64207")) && this.callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            this.callbackManager.onActivityResult(requestCode, responseCode, intent);
        }
    }


    /**
     * The file list opens when isBuildBelowAndroid13 returns false, or when it returns true and
     * checkStoragePermission passes; otherwise nothing happens here.
     */
    public void getFileFromStorage() {
        if (!CommonMethods.isBuildBelowAndroid13()||PermissionUtils.checkStoragePermission(myContext)) {
            fileExplorer.getFilesList();
        }
    }


    public void initFileExplorer(){
        fileExplorer=new FileExplorer(this);
        fileExplorer.setListener(new FileExplorer.FileExplorerListener() {
            @Override
            public void onFileSelect(String csPath) {
                // Takes the extension from the chosen file's name and starts the upload; the
                // uploader's listener, set in popupForApplyJob, receives the result.
                File file = new File(csPath);
                String fileName = file.getName();
                String fileExt = CommonMethods.getFileExt(fileName);
                UploadJobFile(csPath, fileExt);
            }
        });
    }

    public void UploadJobFile(String csFilePath, String fileExt) {
        int fileNameIndex = csFilePath.lastIndexOf(".");
        String fileNameWithoutExt = csFilePath.substring(fileNameIndex + 1);

        // Everything except a PDF is sent with the Word document type. For example, "cv.PDF" goes
        // as application/pdf and "cv.docx" as application/msword. The upload is filed under the
        // job listing option id.
        String contentType = "application/msword";

        if(fileExt.equalsIgnoreCase("PDF")){
            contentType = "application/pdf";
        }
        uploadFile.uploadImageOrFile(new File(csFilePath), ListingOptions.getJobOption(myContext).csOptionID,contentType,fileExt,false);
    }

    public void ApplyForJob(String csMessage) {
        // A non-cancelable progress dialog blocks the screen until saveCartHandler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread postListingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    // The request body has the shape {"data": {"id", "message", "attachment"},
                    // "lang"}, and attachment is an empty string when no document is attached.
                    JSONObject jsonDataInfo1 = new JSONObject();

                    JSONObject jsonDataInfo = new JSONObject();

                    jsonDataInfo.put("id", jobInfo.csId);
                    jsonDataInfo.put("message", csMessage);

                    if (resumeInfo!=null) {
                        jsonDataInfo.put("attachment", resumeInfo.csDocumentURL);
                    } else {
                        jsonDataInfo.put("attachment", "");
                    }

                    jsonDataInfo1.put("data", jsonDataInfo);
                    jsonDataInfo1.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Apply Job Param = " + jsonDataInfo1.toString());

                    String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL();

                    csURL += "/applyforjob";
                    // Sent as a PUT to the base URL plus "/applyforjob". A 200 reply is parsed and
                    // posted as message 1 and any other status as -1. Any exception, including an
                    // unparsable body, is posted as 0 with the network failure text.
                    AppResponse appResponse = httpRequest.putJSONData(csURL, jsonDataInfo1.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String csContents = appResponse.getContentData();

                        Log.e(AppConstants.TAG, csContents);

                        JSONObject jsonDataObject = new JSONObject(csContents);
                        saveCartHandler.obtainMessage(1, jsonDataObject).sendToTarget();

                    } else {
                        saveCartHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    saveCartHandler.obtainMessage(0, csMessage).sendToTarget();
                }
            }
        });
        postListingThread.start();
    }

    /**
     * Created while the activity is built, so these messages are handled on that thread and not on
     * the worker. The progress dialog is dismissed first for every message, so a -1 only closes
     * it.
     */
    Handler saveCartHandler = new Handler() {
        public void handleMessage(Message msg) {

            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jsonResObject = (JSONObject) msg.obj;
                    // A "data" object with status "success" clears resumeInfo, so the next
                    // application starts without an attachment; other statuses show nothing. A
                    // "Reason" key instead shows that text in a message box.
                    if (jsonResObject.has("data")) {
                        JSONObject dataObject = jsonResObject.getJSONObject("data");
                        String csStatus = dataObject.getString("status");

                        if (csStatus.equalsIgnoreCase("success")) {
                           resumeInfo=null;
                        }
                    } else if (jsonResObject.has("Reason")) {
                        String csErrCode = jsonResObject.getString("code");
                        String csErrMessage = jsonResObject.getString("Reason");
                        CommonMethods.showMessageBox("",csErrMessage,myContext);
                    }

                } catch (JSONException e) {
                    // A malformed reply shows the parser's message.
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            } else if (msg.what == 0) {
                // Message 0 carries the failure text prepared by the worker thread.
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("",csMessage,myContext);
            }
        }
    };

    /**
     * Creates a new CallbackManager and ShareDialog on each call, replacing any earlier pair, so
     * onActivityResult forwards to the most recent share. Success and cancel are ignored, and
     * errors are only printed.
     */
    public void shareFacebook(String csShareURL, String csPostId, String csPageId) {

        FacebookSdk.sdkInitialize(getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new ShareDialog(this);

        this.shareDialog.registerCallback(this.callbackManager,
                new FacebookCallback <Sharer.Result>() {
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

        // Nothing is shown when the share dialog cannot display link content. The quote wording
        // follows the same visitor test as setJobViewData, the hashtag is the page id and the
        // image is the logo URL from xRefTable.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String csDescription="";
            if (!jobInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && (!jobInfo.isOwner && !jobInfo.isEditing_allowed)) {
                csDescription = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post),getString(R.string.id_job_post) ,jobInfo.csName);
            } else {
                csDescription = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post),getString(R.string.id_job_post) ,  jobInfo.csName);
            }

            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(csPageId)
                    .build();

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(csShareURL))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(shareHashtag)
                    .setQuote(csDescription)
                    .build();

            shareDialog.show(linkContent);
        }
    }

    private void populateJobRequirements(ArrayList<String> skillList) {
        // Expects a non-null list, and an empty one hides the label and both columns. Rows
        // alternate between the two columns, starting with the first. For example, ["A", "B", "C"]
        // puts "• A" and "• C" in requirementsColumn1 and "• B" in requirementsColumn3.
        if (skillList.size() == 0) {
            textJobRequirementsLabel.setVisibility(View.GONE);
            requirementsColumn1.setVisibility(View.GONE);
            requirementsColumn3.setVisibility(View.GONE);

        } else {
            textJobRequirementsLabel.setVisibility(View.VISIBLE);
            requirementsColumn1.setVisibility(View.VISIBLE);
            requirementsColumn3.setVisibility(View.VISIBLE);

            boolean flip = true;
            for (int i = 0; i < skillList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.view_skill_row, null);
                ((TextView) view.findViewById(R.id.skill_name)).setText("\u2022 " + skillList.get(i));
                if(flip){
                    requirementsColumn1.addView(view);
                } else {
                    requirementsColumn3.addView(view);
                }
                flip = !flip;
            }
        }
    }


    public void dialogAlert(boolean isAddressVisible) {
        // The privacy wording is the default; the map prompt wording replaces it when the address
        // may be shown.
        String csMessage=getResources().getString(R.string.id_google_maps_street_privacy_alert);
        if(isAddressVisible){
            csMessage = getResources().getString(R.string.id_google_maps_alert_title);
        }

        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(csMessage)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes opens a geo:0,0 query built from csAddress, which setJobViewData
                        // set, in whatever app handles ACTION_VIEW for that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("geo:0,0?q=" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

    }

    @Override
    public void onGetGeoLocationFailed(String csMessage) {

    }
}
