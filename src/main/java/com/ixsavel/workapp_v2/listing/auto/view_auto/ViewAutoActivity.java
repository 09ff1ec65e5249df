/*
 * Shows one auto listing, picked by the "csAutoId" intent extra. On create it wires the views and
 * helper bars, then runs a chain of reference-data steps: country, payment interval, auto type,
 * then sale price type. Each step either asks xRefTable for data that is not yet stored or moves
 * straight to the next step, and the xRefTable listener resumes the chain after each response. The
 * last step loads the listing through AddEditAutoInfo, and setAutoViewValues fills the screen from
 * the shared autoInformation field. Like and bookmark changes are written into that field and
 * handed back to the caller when the user presses back.
 */
package com.ixsavel.workapp_v2.listing.auto.view_auto;

import android.Manifest;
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
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AddAutoActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class ViewAutoActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Listing id taken from the launching intent. populateAutoInfo loads nothing while it is null
     * or empty, and onBackPressed returns it as the "id" extra.
     */
    public String csAutoId = "";
    ViewActivityBar viewActivityBar;
    /**
     * Set to this at the start of init and then used as the Context for every helper; it stays
     * null until init runs.
     */
    ViewAutoActivity myContext;
    ImageView backImage, bottomSearchImage;
    TextView textTitle, textVehicleCondition, textDescription, textPrice, textAddress, textLastUpdate, textCategory, textSalePriceType;
    LinearLayout btnEdit;
    LinearLayout editLayout;
    ViewGalleryLayout viewGalleryLayout;
    View activityLayout = null;
    View viewContactLayout = null;
    ViewContactBar viewContactBar;
    BottomNavigationBar bottomNavigationBar = null;
    xRefTable xRefTableObject;
    /**
     * Starts as an empty AutoInformation that only receives csId before loading, and is replaced
     * by the loaded listing in the onUpdate callback; the click, share and back handlers all read
     * it.
     */
    AutoInformation autoInformation;
    /**
     * Stays null until shareFacebook runs, so onActivityResult checks for null before forwarding
     * results to it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Formatted address built in setAutoViewValues and used by openGoogleMap to build the map
     * query.
     */
    private String csAddress;
    LinearLayout featuresLayout, features_column_1, features_column_2;
    DrawerLayout drawer;
    View navigation, menu_navigation;
    MenuNavigationPanel menuNavigationPanel;

    /**
     * Rebuilds the bottom bar on every resume, so the search tab is selected again and the menu
     * listener is attached again whenever the screen comes back to the front. It depends on drawer
     * and menu_navigation, which MenuNavigationInit sets in onCreate before the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_auto);
        String className = this.getClass().getSimpleName();
        Logger.writeErrorLog(this, className + ": class started");

        // The id is read straight from the extras, so the caller must start this activity with
        // "csAutoId" set.
        Bundle bundle = getIntent().getExtras();
        csAutoId = bundle.getString("csAutoId");

        // init runs before MenuNavigationInit because init sets myContext, which the menu panel
        // receives as its context.
        init();
        MenuNavigationInit();
    }

    public void init() {

        myContext = this;

        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        btnEdit = (LinearLayout) findViewById(R.id.btnEdit);

        bottomSearchImage = (ImageView) findViewById(R.id.bottom_search_icon);
        textLastUpdate = (TextView) findViewById(R.id.textLastUpdate);
        textAddress = (TextView) findViewById(R.id.textAddress);

        textAddress.setOnClickListener(this);

        textTitle = (TextView) findViewById(R.id.textAutoTitle);
        textVehicleCondition = (TextView) findViewById(R.id.textVehicleCondition);
        textDescription = (TextView) findViewById(R.id.textDescription);
        textPrice = (TextView) findViewById(R.id.textPrice);
        textCategory = (TextView) findViewById(R.id.textCategory);
        textSalePriceType = (TextView) findViewById(R.id.textSalePriceType);

        featuresLayout = (LinearLayout) findViewById(R.id.featuresLayout);
        features_column_1 = (LinearLayout) findViewById(R.id.features_column_1);
        features_column_2 = (LinearLayout) findViewById(R.id.features_column_2);


        backImage = (ImageView) findViewById(R.id.btn_back);

        autoInformation = new AutoInformation();

        backImage.setOnClickListener(this);

        btnEdit.setOnClickListener(this);

        xRefTableObject = new xRefTable(myContext);
        // Each reference-data response is recognised by the type key it carries. The data is
        // stored for that type, and the chain then continues with the following step, so the steps
        // always finish in the fixed order country, payment interval, auto type, sale price type,
        // listing.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject responseObject) {
                if (responseObject.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, responseObject);
                    populatePaymentIntervalList();
                } else if (responseObject.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, responseObject);
                    populateAutoTypeList();
                } else if (responseObject.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, responseObject);
                    populateAutoSalePriceTypeList();
                } else if (responseObject.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, responseObject);
                    populateAutoInfo();
                }
            }
        });

        // Clears any text the layout shows, so the fields stay blank until the listing arrives.
        resetTextViews();

        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();

        // Starts the reference-data chain, which ends in populateAutoInfo once every list is
        // available.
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

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        // Takes the bottom bar from BottomNavigationBar.get with the application, and marks search
        // as the selected tab while this screen is shown.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button toggles the side drawer: it closes it when open and opens it
                // otherwise.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eButtonType) {

            }
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed, so the drawer cannot be swiped open; it opens only through the bottom
        // bar's menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        // "VIEW_AUTO" is the event name given to the menu panel; the same string goes to the
        // contact bar for this screen.
        menuNavigationPanel.setEventName("VIEW_AUTO");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * First step of the chain. For example, when countries are stored but payment intervals are
     * not, this method calls populatePaymentIntervalList directly. That method requests the
     * payment interval data, and the listener then stores it and calls populateAutoTypeList.
     */
    public void populateCountryList() {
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
            populateAutoInfo();
        }
    }

    /**
     * Final step of the chain. It copies the id into autoInformation so that AddEditAutoInfo knows
     * which listing to fetch with getViewAutoData, and it does nothing when no id was passed in.
     */
    public void populateAutoInfo() {
        if (csAutoId != null && csAutoId.length() > 0) {
            autoInformation.csId = csAutoId;
            AddEditAutoInfo autoObject = new AddEditAutoInfo(myContext, autoInformation);
            autoObject.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
                @Override
                public void onUpdate(AutoInformation autoInfo) {

                    // The loaded listing replaces the placeholder object before the screen is
                    // filled from it.
                    autoInformation = autoInfo;
                    replaceHTMLTags();
                    setAutoViewValues(autoInformation);
                }

                @Override
                public void onError(String strMessage) {
                    // A load error is shown as a message, and its OK button also finishes the
                    // activity, so the user never stays on an empty listing screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder.setMessage(strMessage);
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
            autoObject.getViewAutoData();
        }
    }

    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View view = findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(view, getSupportFragmentManager());
    }

    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater) myContext.getSystemService(LAYOUT_INFLATER_SERVICE));
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);
        // Like and bookmark toggles are stored on autoInformation, so onBackPressed can report the
        // latest state to the caller.
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLiked) {

                autoInformation.isLiked = isLiked;
            }

            @Override
            public void onMoreOptionsClicked() {

            }

            @Override
            public void onBookmark(boolean isBookMarked) {

                autoInformation.isBookmarked = isBookMarked;
            }

            @Override
            public void onFacebook(String imageURL, String shareURL, String shareText, String sEventName, String sListingId, boolean isOwner) {
                shareFacebook(imageURL, shareURL, shareText);
            }

            @Override
            public void onFacebookMessage(String sharedURL) {
                String appid = myContext.getPackageName();
                String url = "android.resource://" + appid + "/drawable/workapp_share_message";
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(Uri.parse(url), "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, builder.build()
                );
            }
        });
    }

    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }


    @Override
    public void onClick(View v) {
        // Chooses the action by the clicked view's id; only the back button, the edit button and
        // the address text get a listener in init.
        switch (v.getId()) {

            case R.id.btn_back: {
                onBackPressed();
            }
            break;
            case R.id.btnEdit: {

                // Opens the add/edit screen for this listing, passing the loaded listing's id
                // under the same "csAutoId" key.
                Intent intent = new Intent(myContext, AddAutoActivity.class);
                intent.putExtra("csAutoId", autoInformation.csId);
                myContext.startActivity(intent);
            }
            break;
            case R.id.textAddress: {
                // No address has been loaded yet, so there is nothing to show on a map.
                if (autoInformation.addressInfo == null) {
                    return;
                }
                // Owners, editors, and listings whose street address may be shown get the normal
                // map prompt; every other case gets the prompt with the street-privacy wording.
                if (CommonMethods.isShowStreetAddress(autoInformation.addressInfo) || autoInformation.isEditing_allowed) {
                    dialogAlert(true);
                } else {
                    dialogAlert(false);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Fills every view from the loaded listing. The price text defaults to the "contact seller"
     * string and is replaced only when csCost is non-empty and does not start with "0". For
     * example, "0" and "050" keep the default, while "15000" becomes the currency symbol followed
     * by the formatted price.
     */
    public void setAutoViewValues(AutoInformation autoObject) {
        autoInformation = autoObject;
        replaceHTMLTags();
        csAddress = CommonMethods.getFormattedAddress(autoInformation.addressInfo);
        SpannableString underLineString = CommonMethods.getUnderlineString(autoInformation.addressInfo, csAddress);
        boolean isNegotiable = false;
        String csCurrencyName = "", csCurrencySymbol = "";
        String strPrice = myContext.getResources().getString(R.string.id_contact_seller);
        // Without a currency country, the name and symbol stay empty, so the formatted price has
        // no symbol in front of it.
        if (autoInformation.currencyCountry != null)
        {
            csCurrencyName = autoInformation.currencyCountry.csCurrencyName;
            csCurrencySymbol = autoInformation.currencyCountry.csCurrencySymbol;
        }
        if (autoInformation.csCost != null && autoInformation.csCost.length() > 0 && !autoInformation.csCost.startsWith("0")) {
            // Only listings offered for sale are formatted as negotiable; rent and lease prices
            // are not.
            if (autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE)) {
                isNegotiable = true;
            } else {
                isNegotiable = false;
            }
            strPrice = csCurrencySymbol + CommonMethods.getFormattedPrice(autoInformation.csCost, csCurrencyName, autoInformation.paymentInterval, isNegotiable);
        }


        textTitle.setText(autoInformation.csName);
        textDescription.setText(autoInformation.csDescription);
        textAddress.setText(underLineString);
        textPrice.setText(strPrice);


        // The owner, or anyone who may edit, sees the edit layout instead of the contact bar. All
        // other viewers get a contact bar filled with the business, contact, tracking and media
        // details.
        if (autoInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || autoInformation.isOwner || autoInformation.isEditing_allowed) {
            viewContactLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            viewContactBar.updateBusinessInfo(autoInformation.autoBusiness, autoInformation.csOwnerID);
            viewContactBar.updateContactInfo(autoInformation.contactInfos, autoInformation.contactInfo,
                    autoInformation.isSameCountry, autoInformation.csTrackingID, "VIEW_AUTO",
                    autoInformation.csId, autoInformation.csName, ListingOptions.getAutoOption(myContext), autoInformation.csOwnerID);
            viewContactBar.setSubject(autoInformation.csName);
            viewContactBar.groupImagesForEnquiry(autoInformation.mediaInfoList);
        }

        // Category text joins the auto type name with a sale, rent or lease label. For example, an
        // auto type "SUV" on a sale listing becomes "SUV - " followed by the id_sale string. For
        // rent and lease, the vehicle condition and sale price type views are hidden.
        if (autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE)) {
            if (autoInformation.autoType != null)
                textCategory.setText(autoInformation.autoType.csOptionName + " - " + getString(R.string.id_sale));

            if (autoInformation.vehicleCondition == null) {
                textVehicleCondition.setVisibility(View.GONE);
            } else {
                textVehicleCondition.setText(autoInformation.vehicleCondition.csOptionName);
            }
            // The sale price type is hidden when it is missing or when the business option id is
            // "0".
            if (autoInformation.salePriceType == null || autoInformation.autoBusiness.csOptionID.equalsIgnoreCase("0")) {
                textSalePriceType.setVisibility(View.GONE);
            } else {
                textSalePriceType.setText(autoInformation.salePriceType.csOptionName);
            }

        } else {
            textVehicleCondition.setVisibility(View.GONE);
            textSalePriceType.setVisibility(View.GONE);

            if (autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.RENT)) {
                if (autoInformation.autoType != null)
                    textCategory.setText(autoInformation.autoType.csOptionName + " - " + getString(R.string.id_rent));
            } else if (autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.LEASED)) {
                if (autoInformation.autoType != null)
                    textCategory.setText(autoInformation.autoType.csOptionName + " - " + getString(R.string.id_lease));
            }
        }

        // Updates the gallery with the listing's media, business name and average rating, and
        // marks it as an auto listing of that business.
        viewGalleryLayout.updateGalleryView(null, autoInformation.mediaInfoList, autoInformation.autoBusiness.csOptionName, autoInformation.averageRating, null);
        viewGalleryLayout.setBussinessListing(ListingOptions.getAutoOption(myContext), autoInformation.autoBusiness);

        // Ratings become clickable only when the listing already has an average rating above zero.
        if (autoInformation.averageRating > 0) {
            viewGalleryLayout.updateRatingClick(autoInformation.csId, ListingOptions.getAutoOption(myContext).csOptionID);
        }

        // With features present, the two-column feature list is built and shown; with a null or
        // empty list the section is hidden.
        if (autoInformation.featuresList != null && autoInformation.featuresList.size() > 0) {
            updateSkillsList();
            featuresLayout.setVisibility(View.VISIBLE);
        } else {
            featuresLayout.setVisibility(View.GONE);
        }
        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(autoInformation.updateDate,myContext));

        viewActivityBar.updateListingActivityInfo(autoInformation.isBookmarked, autoInformation.isLiked, autoInformation.isOwner, autoInformation.isEditing_allowed, autoInformation.totalLikes, autoInformation.csId, autoInformation.csName, ListingOptions.getAutoOption(myContext).csOptionID, autoInformation.csShareURL, autoInformation.csTrackingID);

        // Builds the feature rows a second time when the list exists. The result is the same
        // because updateSkillsList clears both columns before adding rows.
        if (autoInformation.featuresList != null)
            updateSkillsList();
        // Asks for the phone-call permission each time a listing is shown, if it has not been
        // granted yet.
        CallPermission();
        // The under-review banner is only ever made visible here and is never hidden again by this
        // screen.
        if (autoInformation.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)){
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewrites the description in place on autoInformation, using CommonMethods.replaceHTMLTags.
     */
    private void replaceHTMLTags() {
        autoInformation.csDescription = CommonMethods.replaceHTMLTags(autoInformation.csDescription);
    }

    /**
     * Spreads the features over two columns. i is incremented before the parity check, so the
     * first feature (i becomes 1) goes to column 1 and the second to column 2. With five features,
     * items 1, 3 and 5 go in column 1 and items 2 and 4 in column 2.
     */
    public void updateSkillsList() {
        // Clearing first makes repeated calls rebuild the rows instead of adding copies.
        features_column_1.removeAllViewsInLayout();
        features_column_2.removeAllViewsInLayout();
        int i = 0;
        while (i < autoInformation.featuresList.size()) {
            String value = autoInformation.featuresList.get(i);
            View rowView = getLayoutInflater().inflate(R.layout.view_skill_row, null);
            TextView skill_name = rowView.findViewById(R.id.skill_name);
            skill_name.setText(value);
            i++;
            // alternate features between the two columns
            if (i % 2 == 1)
                features_column_1.addView(rowView);
            else
                features_column_2.addView(rowView);
        }
    }

    /**
     * Request code 100 must match the case handled in onRequestPermissionsResult.
     */
    public void CallPermission() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
            return;
        }
    }

    /**
     * For code 100, a grant does nothing further. A denial, or an empty result array when the
     * request was interrupted, leads to showPermissionPopup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showPermissionPopup();
                }
                break;
            }
        }
    }

    /**
     * Shows a message only when CALL_PHONE is still denied and Android says no rationale should be
     * shown, which is the state after the user has refused with "don't ask again".
     */
    public void showPermissionPopup() {
        String strDeniedPermissionMsg = "";
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
            strDeniedPermissionMsg += getResources().getString(R.string.id_telephone) + ", ";
        }
        if (strDeniedPermissionMsg.length() > 0) {
            // Each denied permission name is added with a trailing ", ", so the last two
            // characters are cut off. For example, "Telephone, " becomes "Telephone" before it is
            // put into the denied-permission message.
            String permission = strDeniedPermissionMsg.substring(0, strDeniedPermissionMsg.length() - 2);
            String strPermission = String.format(getResources().getString(R.string.id_permission_denied_msg), permission);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(strPermission);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Initialises the Facebook SDK and creates a fresh callback manager on each share. That
     * manager is kept in the field so onActivityResult can forward the dialog result to it.
     * Nothing is shown when the share dialog cannot show link content.
     */
    public void shareFacebook(String sharedURL, String shareText, String hashTag) {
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
            // The hashtag comes from the third parameter, and the preview image is always the logo
            // URL from xRefTable.
            ShareHashtag shareHash = new ShareHashtag.Builder().setHashtag(hashTag).build();
            String strShareText = null;
            // Viewers who are not the owner and cannot edit get the
            // id_share_text_for_created_profile_post text; the owner and editors get the
            // id_share_text_for_view_profile_post text. Both are filled with the auto label and
            // the listing name.
            if (!autoInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !autoInformation.isOwner  && !autoInformation.isEditing_allowed) {
                strShareText = (String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), getString(R.string.id_auto), autoInformation.csName));
            } else {
                strShareText = (String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), getString(R.string.id_auto), autoInformation.csName));
            }
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(sharedURL)).setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext))).setShareHashtag(shareHash).setQuote(strShareText).build();
            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 64206 and 64207 are forwarded to the Facebook callback manager, and
        // only after shareFacebook has created it; every other result is ignored here.
        if (requestCode == Integer.parseInt("64206") && (callbackManager != null)) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Integer.parseInt("64207") && (callbackManager != null)) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openGoogleMap() {
        // Opens a map search for the formatted address, with the address repeated in parentheses
        // as the label. Uri.encode leaves parentheses intact, so "1 Main St" becomes
        // "geo:0,0?q=1%20Main%20St (1%20Main%20St)".
        Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
        startActivity(geoIntent);
    }

    /**
     * The flag only chooses the message text. In both cases "yes" opens the map and "no" just
     * closes the dialog.
     */
    public void dialogAlert(boolean isShowStreetAddress) {
        String strAlert;
        if (isShowStreetAddress) {
            strAlert = getResources().getString(R.string.id_google_maps_alert_title);
        } else {
            strAlert = getResources().getString(R.string.id_google_maps_street_privacy_alert);
        }

        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).setMessage(strAlert).setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openGoogleMap();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * An open drawer is closed first. Otherwise the screen returns RESULT_OK with the listing id
     * and the current like and bookmark flags, so the previous screen can update its entry.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            Intent intent = new Intent();
            intent.putExtra("id", csAutoId);
            intent.putExtra("isLiked", autoInformation.isLiked);
            intent.putExtra("isBookMarked", autoInformation.isBookmarked);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onGetGeoLocation(JSONObject object) {

    }

    @Override
    public void onGetGeoLocationFailed(String error) {

    }

}
