/*
 * Shows one property listing, picked by the "csPropertyId" intent extra, with its gallery, like
 * and bookmark bar, contact bar, price, inspection and size details. init wires the views and then
 * starts a chain of five cross-reference lookups through xRefTable; the chain ends in
 * populateInfo, which loads the listing and passes it to setViewPropertyData. setViewPropertyData
 * replaces propertyInfo and fills every view from it. Like and bookmark changes from the activity
 * bar are written into propertyInfo and handed back to the caller as the activity result on back.
 * Facebook share results come back through onActivityResult to the CallbackManager that
 * shareFacebook creates.
 */
package com.ixsavel.workapp_v2.listing.property.view_property;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import androidx.appcompat.app.AlertDialog;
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
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.AddEditPropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.add_property.AddPropertyActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class ViewPropertyActivity extends GoogleLoginBaseActivity implements View.OnClickListener,
        MyGeoLocation.MyGeoLocationListener {

    ImageView                   bottomSearchImage, backImage;
    TextView                    textLastUpdate, textAddress, textTitle, textDescription,textTitleHeader, textPrice, textInspection, textCategory, textLandSize, textBuildingSize, textBusinessName;
    /**
     * Always this activity; set first in init and used as the Context everywhere, so nothing that
     * reads it may run before init.
     */
    ViewPropertyActivity        myContext;
    /**
     * Starts as an empty PropertyInfo so the activity bar has default values before loading;
     * replaced wholesale in setViewPropertyData.
     */
    PropertyInfo                propertyInfo;
    ViewGalleryLayout           viewGalleryLayout;
    ViewActivityBar             viewActivityBar;
    View                        activityLayout = null, viewContactLayout = null;
    LinearLayout btnEdit, editLayout;
    ViewContactBar              viewContactBar;
    LinearLayout                inspectionLayout;
    /**
     * Id of the listing to show; an empty or null id makes populateInfo load nothing.
     */
    String                      csPropertyId = "";
    /**
     * Formatted address built in setViewPropertyData; the map dialog encodes it into the geo
     * query, so it stays null until a listing has loaded.
     */
    private String csAddress;

    xRefTable xRefTableObject;

    BottomNavigationBar bottomNavigationBar = null;
    DrawerLayout drawer;
    View menu_navigation;
    View navigation;
    MenuNavigationPanel menuNavigationPanel;
    /**
     * Created fresh on each Facebook share; onActivityResult forwards results only when this is
     * non-null, so nothing is forwarded before the first share.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_property);

        // getExtras() must not be null here; if the key is absent, getString returns null and
        // populateInfo skips loading.
        csPropertyId = getIntent().getExtras().getString("csPropertyId");
        init();

        // Runs after init, so drawer is unset while init runs; onBackPressed and the bottom bar
        // menu need it.
        MenuNavigationInit();
    }

    /**
     * Binds views and click handlers and builds the three helper bars before the lookup chain
     * starts, because setViewPropertyData uses all three bars.
     */
    public void init() {
        myContext = this;
        propertyInfo = new PropertyInfo();

        editLayout = findViewById(R.id.editLayout);
        btnEdit = findViewById(R.id.btnEdit);

        inspectionLayout = findViewById(R.id.inspectionLayout);
        bottomSearchImage = findViewById(R.id.bottom_search_icon);
        backImage = findViewById(R.id.btn_back);
        textTitle = findViewById(R.id.textPropertyTitle);
        textTitleHeader = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        textAddress = findViewById(R.id.textAddress);
        textPrice = findViewById(R.id.textPrice);
        textLastUpdate = findViewById(R.id.textLastUpdate);
        textInspection = findViewById(R.id.textInspection);
        textCategory = findViewById(R.id.textCategory);
        textLandSize = findViewById(R.id.textLandSize);
        textBuildingSize = findViewById(R.id.textBuildingSize);
        textBusinessName = findViewById(R.id.textBusinessName);

        backImage.setOnClickListener(this);
        btnEdit.setOnClickListener(this);


        textAddress.setOnClickListener(this);

        xRefTableObject = new xRefTable(myContext);

        // Each response holds one table, identified by its key; the matching branch stores it and
        // resumes the chain at the next link. For example, an object with TYPE_PROPERTY_TYPE
        // stores property types and calls populatePropertySaleTypeList. An object with none of the
        // five keys does nothing, and the chain stops there.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject object) {
                if(object.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                    xRefTable.updateDeliveryOption(myContext, object);
                    populateDeliveryTypeList();
                }
                else if(object.has(xRefTable.TYPE_DELIVERY_TYPE)) {
                    xRefTable.updateDeliveryType(myContext, object);
                    populatePropertyTypeList();
                }
                else if(object.has(xRefTable.TYPE_PROPERTY_TYPE)) {
                    xRefTable.updatePropertyTypeList(myContext, object);
                    populatePropertySaleTypeList();
                }
                else if(object.has(xRefTable.TYPE_PROPERTY_SALE_TYPE)) {
                    xRefTable.updatePropertySaleTypeList(myContext, object);
                    populateLandSizeTypeList();
                }
                else if(object.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
                    xRefTable.updateLandSizeTypeList(myContext, object);
                    populateInfo();
                }
            }
        });

        // Clears the layout's text so that no placeholder shows until the listing arrives.
        resetTextViews();
        initGalleryBar();
        // Reads the default propertyInfo values, so it must come after propertyInfo is created
        // above.
        initListingActivityBar();
        initContactLayoutBar();

        // Starts the chain last, because any link may reach setViewPropertyData, which needs the
        // bars built above.
        populateDeliveryOptionList();

    }

    public void resetTextViews() {
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
        textDescription.setText("");
        textPrice.setText("");
        textInspection.setText("");
        textCategory.setText("");
        textLandSize.setText("");
        textBuildingSize.setText("");
        textBusinessName.setText("");
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press leaves the screen.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        }
        else {

            // Returns the id with the current like and bookmark flags, which the activity bar
            // listener may have changed while the screen was open.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("id", csPropertyId);
            returnIntent.putExtra("isLiked", propertyInfo.isLiked);
            returnIntent.putExtra("isBookMarked", propertyInfo.isBookmarked);
            setResult(RESULT_OK, returnIntent);

            super.onBackPressed();
        }
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);

        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                }
                else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eOption) {

            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed so it cannot be swiped open; it opens only through the bottom bar's menu
        // button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("VIEW_REAL_ESTATE");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * First of five links: delivery options, delivery types, property types, sale types, land size
     * types. Each link either requests its table, with the listener resuming at the next link, or
     * goes straight on when the table is already stored. populateInfo therefore runs only once all
     * five are present.
     */
    public void populateDeliveryOptionList() {
        if (xRefTable.isDeliveryOptionUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        }
        else {
            populateDeliveryTypeList();
        }
    }

    public void populateDeliveryTypeList() {
        if (xRefTable.isDeliveryTypeUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        }
        else {
            populatePropertyTypeList();
        }
    }

    public void populatePropertyTypeList() {
        if (xRefTable.isPropertyTypeListUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
        }
        else {
            populatePropertySaleTypeList();
        }
    }

    public void populatePropertySaleTypeList() {
        if (xRefTable.isPropertySaleTypeListUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_SALE_TYPE);
        }
        else {
            populateLandSizeTypeList();
        }
    }

    public void populateLandSizeTypeList() {
        if (xRefTable.isLandSizeTypeListUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        }
        else {
            populateInfo();
        }
    }

    /**
     * Does nothing for a null or empty id, which leaves the reset views blank.
     */
    public void populateInfo() {
        if(csPropertyId != null && csPropertyId.length() > 0) {
            propertyInfo.csId = csPropertyId;
            AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext, propertyInfo);
            addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(PropertyInfo infoList) {
                    setViewPropertyData(infoList);
                }

                @Override
                public void onError(String message) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    builder.show();
                }
            });
            addEditPropertyInfo.viewPropertyListingInfo();
        }
    }

    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View galleryLayout = findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(galleryLayout, this.getSupportFragmentManager());
    }

    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);

        // Called here with default values from the empty propertyInfo; setViewPropertyData calls
        // it again with the loaded listing.
        viewActivityBar.updateListingActivityInfo(propertyInfo.isBookmarked, propertyInfo.isLiked, propertyInfo.isOwner, propertyInfo.isEditing_allowed, propertyInfo.totalLikes, propertyInfo.csId, propertyInfo.csName, ListingOptions.getPropertyOption(this.myContext).csOptionID, propertyInfo.csShareURL, propertyInfo.csTrackingID);
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLiked) {
                // Keeps the flag in propertyInfo so that onBackPressed can return it.
                propertyInfo.isLiked = isLiked;
            }

            @Override
            public void onBookmark(boolean isBookmarked) {
                propertyInfo.isBookmarked = isBookmarked;
            }

            @Override
            public void onFacebook(String url, String hashContent, String hashTag, String locationUrl, String placeName, boolean isFETC) {
                // Only the url and hashtag reach the share; hashContent is passed but
                // shareFacebook does not read it, and the location, place name and flag arguments
                // are dropped here.
                shareFacebook(url, hashContent,hashTag);
            }

            @Override
            public void onFacebookMessage(String url) {
                // Shares a drawable bundled with the app, addressed by an android.resource URI,
                // instead of the url argument; request code 1001 is not handled in
                // onActivityResult.
                ShareToMessengerParamsBuilder build = ShareToMessengerParams.newBuilder(Uri.parse
                        ("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");
                MessengerUtils.shareToMessenger(myContext,1001,build.build());
            }

            @Override
            public void onMoreOptionsClicked() {

            }
        });

    }


    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = (View)findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }

    private Bitmap toBitmap(int resId) {
        return ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();
    }

    /**
     * Dispatches on view id among edit, back and address taps.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnEdit) {
            // Opens the editor for the loaded listing's id, not the intent extra, so it carries
            // whatever id the loaded data holds.
            Intent intent = new Intent(myContext, AddPropertyActivity.class);
            intent.putExtra("csPropertyId", propertyInfo.csId);
            myContext.startActivity(intent);
        } else if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.textAddress) {
            // Address taps are ignored until a listing with address data has loaded.
            if(propertyInfo.addressInfo == null) {
                return;
            }
            // The full street-address message is used when the address may be shown or the user
            // can edit the listing; otherwise the privacy message is used.
            dialogAlert(CommonMethods.isShowStreetAddress(propertyInfo.addressInfo) || propertyInfo.isEditing_allowed);

        }
    }

    /**
     * Rebuilds the whole screen from the loaded listing: price text, inspection block, owner or
     * visitor layout, text fields, sizes, gallery, activity bar, header title, call permission and
     * review status.
     */
    public  void setViewPropertyData(PropertyInfo infoList) {

        propertyInfo = infoList;
        // Hidden by default; only sale listings whose sale type is neither "3" nor "4" show it
        // again.
        inspectionLayout.setVisibility(View.GONE);
        csAddress = CommonMethods.getFormattedAddress(propertyInfo.addressInfo);
        String priceString = "";

        // The price text has three cases: sale type "3" gives the option name plus the start date,
        // "4" gives the option name alone, and anything else gives a currency price.
        if(propertyInfo.SaleType != null && propertyInfo.SaleType.csOptionID.equalsIgnoreCase("3"))
            priceString = propertyInfo.SaleType.csOptionName +" "+ CommonMethods.getEventDateInString(propertyInfo.nStartDate);
        else if(propertyInfo.SaleType != null && propertyInfo.SaleType.csOptionID.equalsIgnoreCase("4"))
            priceString = propertyInfo.SaleType.csOptionName;
        else {
            String csCurrencyName = "";
            String csCurrencySymbol = "";

            // Without a currency country, the name and symbol stay empty strings.
            if(propertyInfo.currencyCountry != null) {
                csCurrencyName = propertyInfo.currencyCountry.csCurrencyName;
                csCurrencySymbol = propertyInfo.currencyCountry.csCurrencySymbol;
            }

                // An empty or zero maximum means one price; otherwise a range from csCost to
                // csCostMax is formatted with the currency symbol.
                if(CommonMethods.isEmpty(propertyInfo.csCostMax) || CommonMethods.isPriceZero(propertyInfo.csCostMax)) {
                    priceString = CommonMethods.getFormattedPrice(propertyInfo.csCost, csCurrencyName, propertyInfo.paymentInterval, propertyInfo.isSale);
                }
                else {
                    priceString = CommonMethods.formattedPriceMaxProperty(propertyInfo.csCost, propertyInfo.csCostMax, csCurrencyName, propertyInfo.paymentInterval, propertyInfo.isSale, csCurrencySymbol);
                }

            if(propertyInfo.isSale == true) {

                // Inspection option ids "1" or "3" show the start date with the start and end
                // times; other ids show the appointment text. A null inspection type leaves the
                // text empty while the layout is still shown.
                if (propertyInfo.inspectionMethodType != null) {
                    if(propertyInfo.inspectionMethodType.csOptionID.equalsIgnoreCase("3") || propertyInfo.inspectionMethodType.csOptionID.equalsIgnoreCase("1") ) {
                        setDateTime(propertyInfo.nStartDate, propertyInfo.nEndDate);
                    }else {
                        textInspection.setText(R.string.id_inspection_by_appointment);
                    }
                }
                inspectionLayout.setVisibility(View.VISIBLE);
            }
        }

        // The owner, an owner flag or editing rights hide the contact bar and show the edit
        // button; other users get the contact bar filled with business, contact, subject and
        // enquiry images.
        if (propertyInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || propertyInfo.isOwner || propertyInfo.isEditing_allowed) {
            this.viewContactLayout.setVisibility(View.GONE);
            this.editLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewContactBar.updateBusinessInfo(propertyInfo.businessInfo, propertyInfo.csOwnerID);
            viewContactBar.updateContactInfo(propertyInfo.contactInfos, propertyInfo.contactInfo, propertyInfo.isSameCountry, propertyInfo.csTrackingID, "VIEW_REAL_ESTATE", propertyInfo.csId, propertyInfo.csName, ListingOptions.getPropertyOption(myContext),propertyInfo.csOwnerID);
            viewContactBar.setSubject(propertyInfo.csName);
            viewContactBar.groupImagesForEnquiry(propertyInfo.mediaInfoList);
        }

        textTitle.setText(propertyInfo.csName);
        textDescription.setText(propertyInfo.csDescription);
        SpannableString Address = CommonMethods.getUnderlineString(propertyInfo.addressInfo, csAddress);
        textAddress.setText(Address);

        // A zero or empty cost replaces the price with a label: sale type "1" for sale gives the
        // for-sale text, a rental gives the rent text. Other sale types keep priceString, so a
        // sale type "3" listing with cost "0" still shows its name and date.
        if (CommonMethods.isPriceZero(propertyInfo.csCost) || CommonMethods.isEmpty(propertyInfo.csCost)) {
            if (propertyInfo.isSale && propertyInfo.SaleType.csOptionID.equalsIgnoreCase("1")) {
                textPrice.setText(myContext.getResources().getString(R.string.id_for_sale_capital));
            } else if (!propertyInfo.isSale) {
                textPrice.setText(myContext.getResources().getString(R.string.id_rent));
          }else {
                textPrice.setText(priceString);
        }
        } else {
            textPrice.setText(priceString);
        }

        if(propertyInfo.businessInfo.csOptionID.equalsIgnoreCase("0")) {
            // private listing
            textBusinessName.setText(myContext.getResources().getString(R.string.private_listing));
            textBusinessName.setVisibility(View.VISIBLE);
        }
        else {
            textBusinessName.setText(propertyInfo.businessInfo.csOptionName);
            textBusinessName.setVisibility(View.VISIBLE);
        }

        // Both sizes are parsed as numbers and printed with two decimals in the default locale.
        // For example, "450" with unit name U gives "450.00 U", and with no unit "450.00 ".
        double landSize = Double.parseDouble(propertyInfo.propertySpecsInfo.csLandSize);
        double buildingSize = Double.parseDouble(propertyInfo.propertySpecsInfo.csBuildingSize);

        String landSizeUnit = "";
        String buildingSizeUnit= "";
        if(propertyInfo.propertySpecsInfo != null && propertyInfo.propertySpecsInfo.landSizeUnit != null) {
            landSizeUnit = propertyInfo.propertySpecsInfo.landSizeUnit.csOptionName;
        }
        if(propertyInfo.propertySpecsInfo != null && propertyInfo.propertySpecsInfo.buildingSizeUnit != null) {
            buildingSizeUnit = propertyInfo.propertySpecsInfo.buildingSizeUnit.csOptionName;
        }

        textLandSize.setText(String.format("%.2f", landSize)+" "+landSizeUnit);
        textBuildingSize.setText(String.format("%.2f", buildingSize)+" "+buildingSizeUnit);

        if(propertyInfo.PropertyType != null) {
            textCategory.setText(propertyInfo.PropertyType.csOptionName);
        }

        String updateDate = CommonMethods.getLastRefreshedDate(propertyInfo.updateDate, myContext);
        textLastUpdate.setText(updateDate);

        // The business name goes to the gallery only when business info exists;
        // setBussinessListing is also called only in that case.
        String businessOptionName="";
        if(propertyInfo.businessInfo != null) {
            businessOptionName = propertyInfo.businessInfo.csOptionName;
            viewGalleryLayout.updateGalleryView(null, propertyInfo.mediaInfoList, businessOptionName, propertyInfo.averageRating, propertyInfo.propertySpecsInfo);
            viewGalleryLayout.setBussinessListing(ListingOptions.getPropertyOption(myContext), propertyInfo.businessInfo);
        }else {
            viewGalleryLayout.updateGalleryView(null, propertyInfo.mediaInfoList, businessOptionName, propertyInfo.averageRating, propertyInfo.propertySpecsInfo);
        }
        // Rating taps are enabled only for a positive average rating.
        if (propertyInfo.averageRating > 0) {
            viewGalleryLayout.updateRatingClick(propertyInfo.csId, ListingOptions.getPropertyOption(myContext).csOptionID);
        }

        // Refreshes the bar with the loaded values, which replace the defaults set in
        // initListingActivityBar.
        viewActivityBar.updateListingActivityInfo(propertyInfo.isBookmarked, propertyInfo.isLiked, propertyInfo.isOwner, propertyInfo.isEditing_allowed, propertyInfo.totalLikes, propertyInfo.csId, propertyInfo.csName, ListingOptions.getPropertyOption(myContext).csOptionID, propertyInfo.csShareURL, propertyInfo.csTrackingID);


        String title = getString(R.string.id_real_estate) + " - ";

        // Under offer takes precedence over the sale flag; for example, an under-offer sale
        // listing reads "<real estate> - <under offer>".
        if(propertyInfo.SaleType != null && propertyInfo.SaleType.csOptionID.equals(AppConstants.PROPERTY_UNDER_OFFER))
            title = title+ myContext.getResources().getString(R.string.id_under_offer);
       else if(propertyInfo.isSale)
            title = title + myContext.getResources().getString(R.string.id_sale);
        else
            title = title + myContext.getResources().getString(R.string.id_rent);

        textTitleHeader.setText(title);

        // Asks for the call permission each time listing data is applied.
        CallPermission();

        // Shown for listings under review; nothing here hides it again.
        if(propertyInfo.eStatus.equals(CommonMethods.ListingStatus.eUnderReview))
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);

    }

    /**
     * Request code 100 is the one matched in onRequestPermissionsResult.
     */
    public void CallPermission() {
        String[] permission_string = {Manifest.permission.CALL_PHONE};

        int result  = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE);
        if(result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, permission_string, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {

            case 100: {
            /*
            If request is cancelled, the result arrays are empty.
             */
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionPopup();
                }

                break;
            }

            default: {
                // do nothing.
            }
        }
    }

    /**
     * Builds a comma-separated list of blocked permissions and shows it in the denied message.
     * CALL_PHONE is listed only when it is not granted and shouldShowRequestPermissionRationale
     * returns false, as it does after the user has chosen not to be asked again.
     */
    public void showPermissionPopup() {
        String permission = "";

        int result  = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE);

        if(result != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, android.Manifest.permission.CALL_PHONE)) {
            permission += getResources().getString(R.string.id_telephone) + ", ";
        }

        if(permission.length() > 0) {
            // Drops the trailing ", "; for example, "T, " becomes "T" before it is put into the
            // message format.
            permission = permission.substring(0, permission.length() - 2);

            String errorMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), permission);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(errorMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

    }

    @Override
    public void onGetGeoLocation(JSONObject placeInfo) {

    }

    @Override
    public void onGetGeoLocationFailed(String error) {

    }

    /**
     * Writes the date on one line and the 24-hour start and end times on the next; a start at
     * 10:00 and an end at 11:30 give "<date>\n10:00 - 11:30".
     */
    public void setDateTime(long time, long endTime) {
        String  inspectionDate = CommonMethods.getEventDateInString(time);
        String inspectionStartTime = CommonMethods.getTimeInString24Hour(time);
        String inspectionEndTime = CommonMethods.getTimeInString24Hour(endTime);
        textInspection.setText(inspectionDate + "\n" + inspectionStartTime+" - "+inspectionEndTime);
    }
    /**
     * Makes a new CallbackManager and ShareDialog on every call and registers the callback before
     * showing. Only link content is shared, and only when the dialog reports that it can show it.
     */
    public void shareFacebook(String contentUrl, String hashContent, String hashTag) {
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
            String title = "";
            // Users who are not the owner and cannot edit get the created-profile share text;
            // owners and editors get the view-profile text. Both are filled with the real-estate
            // label and the listing name.
            if(!propertyInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !propertyInfo.isOwner && !propertyInfo.isEditing_allowed) {
                title = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), getString(R.string.id_real_estate), propertyInfo.csName);
            }else {
                title = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), getString(R.string.id_real_estate), propertyInfo.csName);
            }
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(hashTag)
                    .build();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(hashtag)
                    .setQuote(title)
                    .build();
            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are passed to the Facebook callback manager, and only after
        // a share has created it; every other result is ignored beyond the super call.
        if(requestCode == Integer.parseInt("64206") && callbackManager!= null) {
            Log.w("facebook request code",""+requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == Integer.parseInt("64207") && callbackManager!= null) {
            Log.w("facebook request code",""+requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks before leaving for a maps app; Yes launches a geo URI built from csAddress, and No just
     * closes the dialog.
     */
    public void dialogAlert(boolean isStreetAddressVisible) {
        String msg = "";
        if(isStreetAddressVisible) {
            msg = getResources().getString(R.string.id_google_maps_alert_title);
        }else {
            msg = getResources().getString(R.string.id_google_maps_street_privacy_alert);
        }
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(msg)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Query and label both come from csAddress; Uri.encode keeps parentheses.
                        // "1 Main St" gives "geo:0,0?q=1%20Main%20St (1%20Main%20St)".
                        String uri = "geo:0,0?q=" + Uri.encode(csAddress) +
                                " (" + Uri.encode(csAddress + ")");
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(i);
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
}
