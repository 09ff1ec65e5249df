/*
 * Shows one RV or auto listing, read only, with an edit entry point for its owner. onCreate takes
 * the listing id from the intent, binds the views and starts a chain of reference-data loads:
 * country, payment interval, auto type, then sale price type. Each step either asks xRefTable for
 * its list and resumes from the listener callback, or skips ahead when the list is already stored.
 * The last step fetches the listing through AddEditRVAutoInfo, and setAutoViewValues fills the
 * screen. Leaving the screen returns the id and the current like and bookmark flags to the caller.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.view_rv_auto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.rv_auto.AddEditRVAutoInfo;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.AddRVAutoActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class ViewRVAutoActivity extends GoogleLoginBaseActivity implements View.OnClickListener , MyGeoLocation.MyGeoLocationListener {
    /**
     * Loads reference lists. Its listener, set in init, is what moves the load chain forward after
     * each fetch.
     */
    xRefTable xRefTableObject;

    // UI Elements added here
    DrawerLayout drawer;
    View menu_navigation;
    MenuNavigationPanel menuNavigationPanel;
    View navigation;

    /**
     * Id of the listing to show. It stays empty only if the intent carries no value, and in that
     * case populateAutoInfo loads nothing.
     */
    public String csAutoId="";
    ViewRVAutoActivity myContext;
    RVAutoInformation rvAutoInformation;
    TextView textTitle, textLastUpdate, textDescription, textPrice, textAddress ,textCategory,textVehicleCondition,textSalePriceType;
    ImageView backImage, bottomSearchImage;
    /**
     * Stays null until the first Facebook share. onActivityResult checks for null before
     * forwarding results to it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * viewContactLayout is hidden in setAutoViewValues when the viewer owns or may edit the
     * listing.
     */
    View activityLayout = null, viewContactLayout = null;
    LinearLayout featuresLayout,editLayout,btnEdit;
    BottomNavigationBar bottomNavigationBar = null;
    ViewActivityBar viewActivityBar;
    ViewContactBar viewContactBar;

    /**
     * Formatted listing address. setAutoViewValues sets it and openGoogleMap reads it, so the map
     * can only open after the listing has loaded.
     */
    private String csAddress;
    LinearLayout features_column_1, features_column_2;
    ViewGalleryLayout viewGalleryLayout;

    /**
     * The bottom bar is wired again on every resume, so it keeps the search button selected and
     * keeps this screen's listener after returning from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_rv);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // Reads the "csRvAutoId" extra, the same key the edit button passes to AddRVAutoActivity.
        csAutoId=getIntent().getExtras().getString("csRvAutoId");

        // init must run first because it sets myContext, which the navigation panel and the bottom
        // bar both use.
        init();
        MenuNavigationInit();
    }

    /**
     * Binds the views and clears their text before any data arrives. It builds the gallery,
     * activity and contact bars, then starts the reference-data chain as its last step so that
     * every view exists when the listing comes back.
     */
    public void init() {
        myContext = this;

        editLayout =   findViewById(R.id.editLayout);
        btnEdit =  findViewById(R.id.btnEdit);
        bottomSearchImage = findViewById(R.id.bottom_search_icon);
        textLastUpdate = findViewById(R.id.textLastUpdate);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textAddress.setOnClickListener(this);
        textTitle = findViewById(R.id.textAutoTitle);
        textVehicleCondition = findViewById(R.id.textVehicleCondition);
        textDescription = findViewById(R.id.textDescription);
        textPrice = findViewById(R.id.textPrice);
        textCategory = findViewById(R.id.textCategory);
        textSalePriceType = findViewById(R.id.textSalePriceType);
        featuresLayout = findViewById(R.id.featuresLayout);
        features_column_1 = findViewById(R.id.features_column_1);
        features_column_2 = findViewById(R.id.features_column_2);
        backImage = (ImageView) findViewById(R.id.btn_back);
        rvAutoInformation = new RVAutoInformation();
        backImage.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        xRefTableObject = new xRefTable(myContext);
        // Each response holds one list type. The matching branch stores that list and calls the
        // next populate step, so every fetch leads to the next one and the sale price type leads
        // to the listing fetch.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonXRefData) {
                if(jsonXRefData.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext,jsonXRefData);
                    populatePaymentIntervalList();
                }else if(jsonXRefData.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext,jsonXRefData);
                    populateAutoTypeList();
                }else if(jsonXRefData.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext,jsonXRefData);
                    populateAutoSalePriceTypeList();
                }else if(jsonXRefData.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext,jsonXRefData);
                    populateAutoInfo();
                }
            }
        });

        // Clears the layout's text so that nothing stale shows while the data loads.
        resetTextViews();
        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();

        // Starts the load chain: populateCountryList, then the payment interval, auto type and
        // sale price type steps, then populateAutoInfo.
        populateCountryList();
    }

    public void resetTextViews() {
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
        textVehicleCondition.setText("");
        textDescription.setText("");
        textPrice.setText("");
        textCategory.setText("");
        textSalePriceType.setText("");
    }

    /**
     * Gets the shared BottomNavigationBar and ties it to this screen. The menu button toggles the
     * side drawer, so MenuNavigationInit must already have set drawer and menu_navigation.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());

        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        // This screen only views data, so the bar is told there is nothing to save.
        bottomNavigationBar.setRequiredSave(false);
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
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eOption) {}
        });
    }

    /**
     * Sets up the side menu. Locking it closed stops it from being swiped open, so it opens
     * through the bottom bar's menu button and closes through the panel's close callback or the
     * back key.
     */
    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("VIEW_AUTO");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * First link of the chain. It fetches countries only if they are not stored yet; otherwise it
     * goes straight to the payment interval step.
     */
    public void populateCountryList() {
        if(!xRefTable.isCountryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        }else {
            populatePaymentIntervalList();
        }
    }

    /**
     * Same pattern as the country step, moving on to the auto type list.
     */
    public void populatePaymentIntervalList() {
        if(!xRefTable.isPaymentIntervalUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        }else {
            populateAutoTypeList();
        }
    }

    /**
     * Same pattern, moving on to the sale price type list.
     */
    public void populateAutoTypeList() {
        if(!xRefTable.isAutoTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        }else {
            populateAutoSalePriceTypeList();
        }
    }

    /**
     * Last reference list. Once it is stored, the listing itself is loaded.
     */
    public void populateAutoSalePriceTypeList() {
        if(!xRefTable.isAutoSalePriceTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        }else {
            populateAutoInfo();
        }
    }

    /**
     * Fetches the listing by csAutoId. A null or empty id skips the fetch, which leaves the screen
     * with the blank values set by resetTextViews.
     */
    public void populateAutoInfo() {
        if(csAutoId != null && csAutoId.length() > 0) {
            rvAutoInformation.csId = csAutoId;
            AddEditRVAutoInfo addEditRVAutoInfo = new AddEditRVAutoInfo(myContext, rvAutoInformation);
            addEditRVAutoInfo.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener() {
                @Override
                public void onUpdate(RVAutoInformation jobsViewInfo) {
                    // The fetched object replaces the current one, so later like and bookmark
                    // changes and the back result use the loaded data.
                    rvAutoInformation = jobsViewInfo;
                    replaceHTMLTags();
                    setAutoViewValues(rvAutoInformation);
                }

                @Override
                public void onError(String errorMessage) {
                    // A failed load shows the message, and pressing OK closes the screen, because
                    // there is no listing to show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });

                    builder.show();
                }
            });
            addEditRVAutoInfo.getViewAutoData();
        }
    }

    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View galleryView = findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(galleryView, getSupportFragmentManager());
    }

    /**
     * Sets up the like, bookmark and share bar. Like and bookmark changes are only stored on
     * rvAutoInformation here, and onBackPressed hands them back to the caller.
     */
    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater) myContext.getSystemService(LAYOUT_INFLATER_SERVICE));
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLiked) {
                rvAutoInformation.isLiked = isLiked;
            }

            @Override
            public void onBookmark(boolean isBookmark) {
                rvAutoInformation.isBookmarked = isBookmark;
            }

            @Override
            public void onFacebook(String url, String title, String description, String imageLink, String quote, boolean isEmptyOG) {
                // Only the url, title and description are passed on; the image link, quote and
                // empty-OG flag from the bar are not used here.
                shareFacebook(url, title, description);
            }

            @Override
            public void onFacebookMessage(String url) {
                // The Messenger share sends an image from the app's drawable resources, built as
                // an android.resource URI; the listing url is not used.
                Uri stickerUri = Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message");
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(
                        stickerUri, "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, builder.build());
            }

            @Override
            public void onMoreOptionsClicked() {

            }
        });
    }

    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }

    /**
     * Handles back, address and edit taps, which are the only views registered with this listener
     * in init.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }else if (id == R.id.textAddress) {
            // The address tap does nothing until a listing with address data has loaded.
            if(rvAutoInformation.addressInfo == null) {
                return ;
            }
            // The street address is offered when CommonMethods allows it for this address or when
            // the viewer may edit the listing; otherwise the dialog shows the privacy message.
            if(CommonMethods.isShowStreetAddress(rvAutoInformation.addressInfo) || rvAutoInformation.isEditing_allowed){
                dialogAlert(true);
            }else {
                dialogAlert(false);
            }
        }
        else if(id == R.id.btnEdit){
            // Opens the edit screen for the same listing, using the extra key that onCreate reads.
            Intent iView = new Intent(myContext, AddRVAutoActivity.class);
            iView.putExtra("csRvAutoId", rvAutoInformation.csId);
            myContext.startActivity(iView);
        }

    }

    /**
     * Fills every view from a loaded listing. It decides the price text, whether the contact bar
     * or the edit controls show, the category label for sale, rent or lease, the gallery and
     * rating, the features and the activity bar.
     */
    public void setAutoViewValues(RVAutoInformation rvAutoInformation) {
        this.rvAutoInformation = rvAutoInformation;
        replaceHTMLTags();
        csAddress = CommonMethods.getFormattedAddress(this.rvAutoInformation.addressInfo);

        SpannableString spanString = CommonMethods.getUnderlineString(this.rvAutoInformation.addressInfo,csAddress);

        // The price text defaults to the "contact seller" string and is replaced only when a
        // usable cost exists.
        String size = myContext.getResources().getString(R.string.id_contact_seller);

        String currencyName = "";
        String currencySymbol = "";
        if(this.rvAutoInformation.currencyCountry != null){
            currencyName = this.rvAutoInformation.currencyCountry.csCurrencyName;
            currencySymbol = this.rvAutoInformation.currencyCountry.csCurrencySymbol;
        }
        // A cost shows only when it is non-empty and does not start with "0". For example, "0" or
        // "" keeps the "contact seller" text, while "1500" becomes the currency symbol followed by
        // the formatted price. The last flag tells the formatter whether the listing is for sale.
        if(this.rvAutoInformation.csCost != null && this.rvAutoInformation.csCost.length() > 0 && !this.rvAutoInformation.csCost.startsWith("0")) {
            boolean ACTUALPRICE = this.rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE);
            size = currencySymbol + CommonMethods.getFormattedPrice(this.rvAutoInformation.csCost, currencyName, this.rvAutoInformation.paymentInterval,ACTUALPRICE);
        }

        textTitle.setText(this.rvAutoInformation.csName);
        textDescription.setText(this.rvAutoInformation.csDescription);
        textAddress.setText(spanString);
        textPrice.setText(size);

        // The contact bar is filled only when the viewer is neither the owner (by user id or by
        // the isOwner flag) nor allowed to edit. Otherwise the contact bar is hidden and the edit
        // layout is shown.
        if (!this.rvAutoInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID)&&!this.rvAutoInformation.isOwner && !this.rvAutoInformation.isEditing_allowed) {
            viewContactBar.updateBusinessInfo(this.rvAutoInformation.rvAutoBusiness,this.rvAutoInformation.csOwnerID);
            viewContactBar.updateContactInfo(this.rvAutoInformation.contactInfos, this.rvAutoInformation.contactInfo, this.rvAutoInformation.isSameCountry, this.rvAutoInformation.csTrackingID, "VIEW_AUTO", this.rvAutoInformation.csId,this.rvAutoInformation.csName, ListingOptions.getRvAutoOption(myContext),this.rvAutoInformation.csOwnerID);
            viewContactBar.setSubject(this.rvAutoInformation.csName);
            viewContactBar.groupImagesForEnquiry(this.rvAutoInformation.mediaInfoList);
        } else {
            viewContactLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }

        // Sale listings show the category with a "sale" suffix, plus the vehicle condition and
        // sale price type when those are present.
        if(this.rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE)){
            if(this.rvAutoInformation.autoType != null){

                textCategory.setText(this.rvAutoInformation.autoType.csOptionName +" - "+getString(R.string.id_sale));
            }
            if(this.rvAutoInformation.vehicleCondition == null){
                textVehicleCondition.setVisibility(View.GONE);
            }else{
                textVehicleCondition.setText(this.rvAutoInformation.vehicleCondition.csOptionName);
            }
            // The sale price type is shown only when it is set and the listing's business option
            // id is not "0".
            if(this.rvAutoInformation.salePriceType != null && !(this.rvAutoInformation.rvAutoBusiness.csOptionID.equalsIgnoreCase("0"))){
                textSalePriceType.setText(this.rvAutoInformation.salePriceType.csOptionName);
            }else{
                textSalePriceType.setVisibility(View.GONE);
            }
        }else{
            // Rent and lease listings hide the condition and sale price type. Any other option
            // leaves textCategory empty, as reset.
            textVehicleCondition.setVisibility(View.GONE);
            textSalePriceType.setVisibility(View.GONE);

            if(this.rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.RENT)){
                textCategory.setText(this.rvAutoInformation.autoType.csOptionName +" - "+getString(R.string.id_rent));
            }else if(this.rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.LEASED)){
                textCategory.setText(this.rvAutoInformation.autoType.csOptionName +" - "+getString(R.string.id_lease));
            }
        }

        // The gallery gets the media list, the business option name and the average rating.
        viewGalleryLayout.updateGalleryView(null, this.rvAutoInformation.mediaInfoList, this.rvAutoInformation.rvAutoBusiness.csOptionName,this.rvAutoInformation.averageRating,null);
        viewGalleryLayout.setBussinessListing(ListingOptions.getRvAutoOption(myContext), this.rvAutoInformation.rvAutoBusiness);
        // Rating taps are enabled only when there is at least one rating above zero.
        if(this.rvAutoInformation.averageRating>0)viewGalleryLayout.updateRatingClick(this.rvAutoInformation.csId, ListingOptions.getAutoOption(myContext).csOptionID);

        // The features section is hidden when the list is null or empty.
        if (this.rvAutoInformation.featuresList != null && this.rvAutoInformation.featuresList.size() > 0) {
            updateSkillsList();
            featuresLayout.setVisibility(View.VISIBLE);
        } else {
            featuresLayout.setVisibility(View.GONE);
        }

        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(this.rvAutoInformation.updateDate, myContext));
        viewActivityBar.updateListingActivityInfo(this.rvAutoInformation.isBookmarked, this.rvAutoInformation.isLiked, this.rvAutoInformation.isOwner, this.rvAutoInformation.isEditing_allowed, this.rvAutoInformation.totalLikes, this.rvAutoInformation.csId, this.rvAutoInformation.csName, ListingOptions.getAutoOption(myContext).csOptionID, this.rvAutoInformation.csShareURL, this.rvAutoInformation.csTrackingID);

        updateSkillsList();

        // CALL_PHONE is requested once the listing is shown.
        CallPermission();
        // Listings under review show a status banner.
        if(rvAutoInformation.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)){
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies CommonMethods.replaceHTMLTags to the description, replacing it in place, before it
     * is shown.
     */
    private void replaceHTMLTags() {
        rvAutoInformation.csDescription = CommonMethods.replaceHTMLTags(rvAutoInformation.csDescription);
    }

    /**
     * Lays the features out in two columns: even indexes go to column 1 and odd indexes to column
     * 2. For example, index 0 gives (0+1)%2 = 1, so column 1, and index 1 gives 0, so column 2.
     * Five features end up as three on the left and two on the right. Both columns are cleared
     * first so that repeated calls do not add duplicate rows.
     */
    public void updateSkillsList() {
        features_column_1.removeAllViewsInLayout();
        features_column_2.removeAllViewsInLayout();
        for (int index = 0; index < rvAutoInformation.featuresList.size(); index++) {
            String inFeatures = rvAutoInformation.featuresList.get(index);
            // Inflating with no parent is fine here, because addView attaches the row to a column
            // right after.
            View skillsView = getLayoutInflater().inflate(R.layout.view_skill_row, null);
            ((TextView) skillsView.findViewById(R.id.skill_name)).setText(inFeatures);

            if ((index + 1) % 2 == 1) {
                features_column_1.addView(skillsView);
            } else {
                features_column_2.addView(skillsView);
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to find the CALL_PHONE request.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Asks for CALL_PHONE only when it is not yet granted; if it is already granted, nothing
     * happens.
     */
    public void CallPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);

    }

    /**
     * When the CALL_PHONE request comes back without a grant, showPermissionPopup decides whether
     * to explain why.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showPermissionPopup();
                }
                break;
        }
    }

    /**
     * Builds a comma-separated list of permissions that are denied and for which the system will
     * not show a rationale, then trims the trailing ", ". For example, the telephone label
     * followed by ", " loses its last two characters before being placed into the denial message.
     * When the list is empty, no dialog is shown.
     */
    public void showPermissionPopup() {
        String message,permission ="";
        permission = (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !(ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE))) ? permission + getResources().getString(R.string.id_telephone) + ", " : permission;
        if(permission.length() > 0) {
            permission = permission.substring(0, permission.length() - 2);
            message = String.format(getResources().getString(R.string.id_permission_denied_msg), permission);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    /**
     * Shares the listing link through the Facebook share dialog. A new callback manager is created
     * on each call, so onActivityResult always forwards to the one for the latest share. The
     * description argument becomes the hashtag, and the image is the logo URL from xRefTable.
     */
    public void shareFacebook(String url, String title, String description) {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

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

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(description)
                    .build();
            String quote = "";
            // Uses the same ownership test as setAutoViewValues to pick the quote text: one for
            // viewers, the other for the owner or an editor.
            if (!rvAutoInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID)&&!rvAutoInformation.isOwner && !rvAutoInformation.isEditing_allowed) {
                quote = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), getString(R.string.id_auto), rvAutoInformation.csName);
            } else {
                quote = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), getString(R.string.id_auto), rvAutoInformation.csName);
            }

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(shareHashtag)
                    .setQuote(quote)
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Results with these two request codes are passed to the callback manager, which lets the
     * share callback run. They are ignored when no share has started yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onGetGeoLocation(JSONObject jsonGeoLocation) {

    }

    @Override
    public void onGetGeoLocationFailed(String error) {

    }

    /**
     * Opens the address in a map app with a geo: URI that searches for the address instead of
     * fixed coordinates. csAddress must already be set by setAutoViewValues.
     */
    public void openGoogleMap() {
        String addressName = Uri.encode(csAddress);
        String resultName = Uri.encode(csAddress) + ")";
        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + addressName + " (" + resultName)));
    }

    /**
     * Asks before opening the map. The message depends on whether the street address may be shown;
     * Yes opens the map, and No only dismisses the dialog.
     */
    public void dialogAlert(boolean isShowStreetAddress){
        String message =  isShowStreetAddress?getResources().getString(R.string.id_google_maps_alert_title):getResources().getString(R.string.id_google_maps_street_privacy_alert);
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(message)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openGoogleMap();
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

    /**
     * The back key first closes an open side menu. Otherwise it returns RESULT_OK with the listing
     * id and the current like and bookmark flags, so the caller can update its own copy of the
     * listing.
     */
    public void onBackPressed(){
        if(drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            Intent intent = new Intent();
            intent.putExtra("id", csAutoId);
            intent.putExtra("isLiked", rvAutoInformation.isLiked);
            intent.putExtra("isBookMarked", rvAutoInformation.isBookmarked);
            setResult(Activity.RESULT_OK,intent);
            super.onBackPressed();
        }
    }
}
