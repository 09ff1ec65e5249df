/*
 * Shows one sale listing, whose id comes from the launching intent. Before it loads the listing,
 * it makes sure two sets of reference data are cached: delivery options and delivery types. Setup
 * runs a chain of calls: populateDeliveryOptionList, then populateDeliveryTypeList, then
 * populateInfo. Each step either uses cached data or requests it, and the xRefTable listener
 * resumes the chain when the data arrives. When the listing arrives, setClassifiedViewData fills
 * the views, shows visitor or owner controls and sets the delivery charge rows. The shared
 * classified field is read by the click handlers, cart, sharing and the back result. onResume
 * rebuilds the bottom navigation bar, and onPause unregisters its receiver.
 */
package com.ixsavel.workapp_v2.listing.classified.view_classified;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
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
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.AddCartPopup;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.classified.AddEditClassified;
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.listing.classified.add_classified.AddClassifiedActivity;
import com.ixsavel.workapp_v2.shoping_cart.checkout.MyCheckoutActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

/**
 * The geolocation listener interface is implemented, but both of its callbacks at the end of the
 * class have empty bodies.
 */
public class ViewClassifiedActivity extends GoogleLoginBaseActivity implements View.OnClickListener,MyGeoLocation.MyGeoLocationListener {
    /**
     * These text views are blanked by resetTextViews during init and filled only once
     * setClassifiedViewData receives the loaded listing.
     */
    TextView textTitle, textDescription, textPrice, textAddress, deliveryText, textLastUpdate, textCountrywideCharges,
            deliveryTypeText, textInternationalCharges;
    LinearLayout internationalWideLayout, countryWideLayout, editLayout, btnAddToCart, btnEdit;
    ViewGalleryLayout viewGalleryLayout;
    ViewActivityBar viewActivityBar;
    ViewContactBar viewContactBar;
    /**
     * These hold the container views handed to the activity and contact helper bars;
     * viewContactLayout is hidden when the viewer owns or may edit the listing.
     */
    View activityLayout = null, viewContactLayout = null;
    ImageView backImage, bottomSearchImage;
    /**
     * Set to this in init and used as both Context and Activity for dialogs, permission calls and
     * helper classes, so nothing may use it before init runs.
     */
    ViewClassifiedActivity myContext;
    /**
     * Holds an empty placeholder from init until setClassifiedViewData replaces it with the loaded
     * listing; the like and bookmark callbacks write into whichever object is current.
     */
    Classified classified;
    /**
     * Formatted address text, set in setClassifiedViewData and used later as both the query and
     * the label of the map intent in dialogAlert.
     */
    private String csAddress;
    LayoutInflater inflater;
    xRefTable xRefTableObject;
    ShareDialog shareDialog;
    /**
     * Both are created anew on each Facebook share; callbackManager stays null until the first
     * share, which stops onActivityResult from forwarding before then.
     */
    CallbackManager callbackManager;

    DrawerLayout drawer;
    View navigation, menu_navigation;
    MenuNavigationPanel menuNavigationPanel;
    /**
     * Nulled in onCreate and assigned in navigationBarInit from onResume, so onPause can rely on
     * it because the lifecycle always calls onResume before onPause.
     */
    BottomNavigationBar bottomNavigationBar;
    /**
     * Read from the csSaleItemID extra; it is returned to the caller under the key id when the
     * user leaves.
     */
    String csClassifiedId = "";
    /**
     * Distance to the seller in the units findDistance returns, divided by 1000; it stays 0 unless
     * both the user and the listing have a latitude, and the cart delivery check uses it.
     */
    float distance = 0;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause unregisters the bar's receiver, so the bar has to
        // be bound again each time.
        navigationBarInit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_classified);
        bottomNavigationBar=null;
        Intent intent = getIntent();
        Bundle bundle=intent.getExtras();
        // The launching intent must carry extras with the listing id under csSaleItemID; a missing
        // or empty id means populateInfo later loads nothing.
        csClassifiedId=bundle.getString("csSaleItemID");
        init();
        // This runs after init so that drawer and menu_navigation exist before onBackPressed or
        // the bottom bar's menu button use them.
        MenuNavigationInit();
    }
    public void init() {
        myContext = this;
        //initializing layout inflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btnAddToCart = (LinearLayout) findViewById(R.id.btnAddToCart);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        btnEdit = (LinearLayout) findViewById(R.id.btnEdit);
        bottomSearchImage = (ImageView) findViewById(R.id.bottom_search_icon);
        textTitle = findViewById(R.id.textClassifiedTittle);
        textDescription = findViewById(R.id.textDescription);
        textPrice = findViewById(R.id.textPrice);
        textAddress = findViewById(R.id.textAddress);
        textAddress.setOnClickListener(this);
        deliveryText = findViewById(R.id.deliveryText);
        textLastUpdate = findViewById(R.id.textLastUpdate);
        textCountrywideCharges = findViewById(R.id.textCountrywidePrice);
        deliveryTypeText = findViewById(R.id.deliveryTypeText);
        textInternationalCharges = findViewById(R.id.textInternationalPrice);
        internationalWideLayout=findViewById(R.id.internationalWideLayout);
        countryWideLayout=findViewById(R.id.countryWideLayout);
        backImage = findViewById(R.id.btn_back);
        // A placeholder exists so that listeners and the back result have an object to read before
        // loading finishes; populateInfo sets its csId before the fetch.
        classified=new Classified();
        backImage.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        resetTextViews();
        xRefTableObject = new xRefTable(myContext);
        // Each response carries only one kind of data: a delivery-options reply is stored and
        // moves the chain on to delivery types, and a delivery-types reply is stored and triggers
        // the listing load.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject obj) {
                if (obj.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                    xRefTable.updateDeliveryOption(myContext, obj);
                    populateDeliveryTypeList();
                } else if (obj.has(xRefTable.TYPE_DELIVERY_TYPE)) {
                    xRefTable.updateDeliveryType(myContext, obj);
                    populateInfo();
                }
            }
        });
        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();
        // Starts the reference-data chain last, once every view and helper bar the loaded data
        // will fill has been created.
        populateDeliveryOptionList();

    }

    /**
     * Clears the fields that setClassifiedViewData later fills, so no layout placeholder text
     * shows while the listing is loading.
     */
    public void resetTextViews() {
        textTitle.setText("");
        textDescription.setText("");
        textPrice.setText("");
        textAddress.setText("");
        textLastUpdate.setText("");
        textCountrywideCharges.setText("");
        textInternationalCharges.setText("");

    }

    @Override
    public void onBackPressed() {
        // An open side menu takes the first back press, and only a second press leaves the screen.
        if(drawer.isDrawerOpen(menu_navigation)){
            drawer.closeDrawer(menu_navigation);
            return;
        }
        Intent intent = new Intent();
        // The result carries the id plus the current like and bookmark flags, which the activity
        // bar callbacks have updated, so the caller can refresh its own copy of the listing.
        intent.putExtra("id", csClassifiedId);
        intent.putExtra("isLiked", classified.isLiked);
        intent.putExtra("isBookMarked", classified.isBookmarked);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    public void navigationBarInit(){
        navigation = findViewById(R.id.navigation);
       bottomNavigationBar=BottomNavigationBar.get(getApplication());
       bottomNavigationBar.navigationBarInit(myContext,navigation);
       // The search tab is marked selected, and saving is turned off because this screen edits
       // nothing.
       bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
       bottomNavigationBar.setRequiredSave(false);
       bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
           @Override
           public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarSelected) {


           }

           @Override
           public void onMenuClick() {
               // The drawer is locked closed, so this toggle and the back button are the only ways
               // to open or close it.
               if(drawer.isDrawerOpen(menu_navigation)){
                   drawer.closeDrawer(menu_navigation);
               }
               else{
                   drawer.openDrawer(menu_navigation);
               }
           }
       });
    }
    public void MenuNavigationInit(){
        drawer=findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locking closed turns off swipe gestures, so the menu opens only through the bottom bar's
        // menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        // Uses the same event name, VIEW_SALE_ITEM, that is passed to the contact bar for this
        // screen.
        menuNavigationPanel.setEventName("VIEW_SALE_ITEM");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });

    }
    public void populateDeliveryOptionList(){

        // With delivery options uncached, the request's reply reaches the xRefTable listener,
        // which calls populateDeliveryTypeList; with them cached, the chain moves on straight
        // away.
        if (!xRefTable.isDeliveryOptionUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        } else {
            populateDeliveryTypeList();
        }
    }

    public void populateDeliveryTypeList(){

        // Same pattern as the previous step: a cache miss requests delivery types and the listener
        // calls populateInfo, while a hit calls populateInfo directly.
        if (!xRefTable.isDeliveryTypeUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        } else {
            populateInfo();
        }
    }

    public void populateInfo() {

        // With a null or empty id nothing is fetched, and the screen stays on its blanked views.
        if (csClassifiedId != null && csClassifiedId.length() > 0) {
            // Puts the id on the placeholder so AddEditClassified knows which listing to fetch;
            // the loaded listing comes back through onUpdate.
            classified.csId=csClassifiedId;
            AddEditClassified addEditClassified=new AddEditClassified(myContext,classified);
            addEditClassified.setListener(new AddEditClassified.AddEditInfoListener() {
                @Override
                public void onUpdate(Classified classified) {
                  setClassifiedViewData(classified);
                }

                @Override
                public void onError(String message) {

                    // On a load error the dialog's OK button closes the activity, since there is
                    // no listing to show.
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
            // Starts the fetch; results come back only through the listener set above. The
            // checkout result also comes back here to reload.
            addEditClassified.viewClassifiedInfo();
        }
    }

    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View galleryLayout = findViewById(R.id.viewGalleryLayout);
        // The gallery gets the support fragment manager, which it needs to host its image views.
        viewGalleryLayout.ViewGalleryLayoutInit(galleryLayout,getSupportFragmentManager());
    }

    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, inflater);
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLike) {
                // Like and bookmark changes are stored on classified so that onBackPressed can
                // report them to the caller.
                classified.isLiked=isLike;
            }

            @Override
            public void onBookmark(boolean isBookmark) {
                classified.isBookmarked=isBookmark;
            }

            @Override
            public void onFacebookMessage(String shareURL) {
                // Shares the bundled workapp_share_message drawable as a PNG through Messenger,
                // addressed by an android.resource URI built from the package name, with request
                // code 1001.
                ShareToMessengerParamsBuilder paramsBuilder = ShareToMessengerParams.newBuilder(
                        Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, paramsBuilder.build());
            }

            @Override
            public void onFacebook(String shareURL, String shareText, String shareTitle, String imageURL, String subject, boolean isImageShare) {
                // Only the URL, text and title are passed on; shareFacebook builds its own quote
                // from the listing.
                shareFacebook(shareURL, shareText, shareTitle);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddToCart:
            // Both account keys must be non-empty for the user to buy; otherwise the registration
            // dialog is shown instead of the cart.
            if ((AppConstants.appContact.csPublicKey.length()>0)&&(AppConstants.appContact.csPrivateKey.length()>0)) {
               CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Buy_The_Product", "Adding_To_Cart");
                // A non-empty message means delivery cannot be offered for this option, country
                // match and distance; the break then leaves the switch before the cart popup
                // opens.
                String msg=CommonMethods.checkDeliveryAvailability(myContext, classified.csName, classified.isSameCountry, classified.deliveryInfo.deliveryOption.csOptionID,distance);
                if(msg.length()>0){
                    showFailedAddCartMessageBox(msg);
                    break;
                }
                popupForAddToCart();
            } else {
                CommonMethods.showRegisterDialog(myContext);
            }
            break;
            case R.id.btnEdit:
                Intent intent = new Intent(myContext, AddClassifiedActivity.class);
                // Opens the edit screen with the same extra key this activity reads, so the editor
                // loads the same listing.
                intent.putExtra("csSaleItemID", classified.csId);
                myContext.startActivity(intent);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.textAddress:
                // A listing without address info ignores taps on the address.
                if (classified.addressInfo == null) {
                    return;
                }
                // Street address hidden from non-editors: show the privacy variant of the prompt
                if (!CommonMethods.isShowStreetAddress(classified.addressInfo) && !classified.isEditing_allowed) {
                    dialogAlert(false);
                } else {
                    dialogAlert(true);
                }
                break;
            default:
                break;
        }
    }

    public void setClassifiedViewData(Classified c) {
        classified =c;
        String currencyCode = "";
        String currencySymbol = "";
        // Without a currency country both code and symbol stay empty, so the price text begins
        // with a space.
        if(classified.currencyCountry!=null) {
            currencyCode = classified.currencyCountry.csCurrencyName;
            currencySymbol = classified.currencyCountry.csCurrencySymbol;
        }
        // Both charge strings must parse as numbers; a non-numeric value throws
        // NumberFormatException here, before any view is filled.
        double countryWideCharge = Double.parseDouble(classified.deliveryInfo.csCountryWideCharges);
        double internationalCharge = Double.parseDouble(classified.deliveryInfo.csInternationalCharges);
        // The option id is compared case-insensitively with three known options. Any other option
        // shows its own name in deliveryTypeText and hides both charge rows.
        if(classified.deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(DeliveryInfo.getNationalAndInternational().csOptionID)){
            setVisibility(countryWideCharge,internationalCharge);
        }else if(classified.deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(DeliveryInfo.getInternationalDeliveryOption().csOptionID)){
            setVisibilityInternational(internationalCharge);
        }else if(classified.deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(DeliveryInfo.getNationalDeliveryOption().csOptionID)){
            setVisibilityCountryWide(countryWideCharge);
        }else{
            deliveryTypeText.setText(classified.deliveryInfo.deliveryOption.csOptionName);
            countryWideLayout.setVisibility(View.GONE);
            internationalWideLayout.setVisibility(View.GONE);
        }
        // Both charge texts are formatted and set even when their rows were hidden above, so the
        // hidden rows still hold current values.
        String countryWideCharges = CommonMethods.getFormattedPrice(classified.deliveryInfo.csCountryWideCharges, currencyCode, null, true);
        String internationalCharges = CommonMethods.getFormattedPrice(classified.deliveryInfo.csInternationalCharges, currencyCode, null, true);

        textCountrywideCharges.setText(countryWideCharges);
        textInternationalCharges.setText(internationalCharges);


        csAddress = CommonMethods.getFormattedAddress(classified.addressInfo);
        String formattedAmount = CommonMethods.getFormattedPrice(classified.csCost, currencyCode, null, true);
        textTitle.setText(classified.csName);
        textDescription.setText(classified.csDescription);
        // The address is shown underlined, which marks it as tappable for the map prompt in
        // onClick.
        SpannableString underlineZoomedInfo = CommonMethods.getUnderlineString(classified.addressInfo,csAddress);
        textAddress.setText(underlineZoomedInfo);
        // A zero price hides the price view entirely instead of showing a zero amount.
        if(CommonMethods.isPriceZero(classified.csCost)){
            textPrice.setVisibility(View.GONE);
        } else{
            textPrice.setVisibility(View.VISIBLE);
            // For example, a symbol of $ and a formatted amount of 10.00 display as "$ 10.00".
            textPrice.setText(currencySymbol+" "+formattedAmount);
        }

        // The viewer is a visitor only if the owner id differs (ignoring case), isOwner is false
        // and editing is not allowed. Visitors get the contact bar; anyone else gets the edit
        // controls and loses the contact bar and cart button.
        if (!classified.csOwnerID.equalsIgnoreCase(
                AppConstants.appContact.csUserID) && !classified.isOwner && !classified.isEditing_allowed) {
            viewContactBar.updateContactInfo(classified.contactInfos, classified.contactInfo, classified.isSameCountry, classified.csTrackingID,"VIEW_SALE_ITEM",
                    classified.csId, classified.csName, ListingOptions.getClassifiedOption(myContext), classified.csOwnerID);
            viewContactBar.setSubject(classified.csName);
            viewContactBar.groupImagesForEnquiry(classified.mediaInfoList);
        } else {
            viewContactLayout.setVisibility(View.GONE);
            btnAddToCart.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }

        // Both latitudes must be non-empty, and the matching longitudes are parsed unchecked. For
        // example, a findDistance result of 2500 stores a distance of 2.5.
        if (AppConstants.appContact.addressInfo.csLatitude.length()>0&&classified.addressInfo.csLatitude.length()>0){
            distance = CommonMethods.findDistance(Double.parseDouble(AppConstants.appContact.addressInfo.csLatitude),
                    Double.parseDouble(AppConstants.appContact.addressInfo.csLongitude),
                    Double.parseDouble(classified.addressInfo.csLatitude),
                    Double.parseDouble(classified.addressInfo.csLongitude))/1000.0F;
            Logger.errorLog("Distance = "+distance);

        }
        String bussinessName = "";
        // A missing business, or one with a blank name, is shown under the id_private string
        // instead.
        if(classified.selectedBusiness==null||classified.selectedBusiness.csOptionName==null||
                classified.selectedBusiness.csOptionName.length()==0){
            bussinessName=getString(R.string.id_private);
        }else{
            bussinessName=classified.selectedBusiness.csOptionName;
        }
        viewGalleryLayout.updateGalleryView(null, classified.mediaInfoList, bussinessName,
                classified.averageRating, null);

        viewGalleryLayout.setBussinessListing(ListingOptions.getClassifiedOption(myContext),classified.selectedBusiness);
        // Tapping the rating is wired only when the listing already has an average rating above
        // zero.
        if(classified.averageRating>0) {
            viewGalleryLayout.updateRatingClick(classified.csId, ListingOptions.getClassifiedOption(myContext).csOptionID);
        }
        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(classified.updateDate,myContext));
        // isOwner is passed for two separate parameters of updateListingActivityInfo.
        viewActivityBar.updateListingActivityInfo(classified.isBookmarked, classified.isLiked, classified.isOwner,
                classified.isOwner, classified.totalLikes, classified.csId,
                classified.csName, ListingOptions.getClassifiedOption(myContext).csOptionID, classified.csShareURL, classified.csTrackingID);
        // The phone-call permission is checked again on every load, including the reload after
        // checkout.
        CallPermission();
        // The under-review banner is only ever made visible here; nothing in this class hides it
        // again.
        if(classified.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)){
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        }
        // This check runs last, so it decides btnAddToCart's visibility even after the owner
        // branch above. The button shows only when a payment gateway is set with a name and its id
        // is not the PAYMENT_GATWAY_NO_SELLER constant.
        if(classified.userPaymentGateway!=null&&classified.userPaymentGateway.csOptionName.length()>0
                &&!classified.paymentGatewayId.equalsIgnoreCase(AppConstants.PAYMENT_GATWAY_NO_SELLER)){
            btnAddToCart.setVisibility(View.VISIBLE);
        }else{
            btnAddToCart.setVisibility(View.GONE);
        }
    }
   /**
    * Used for the national-and-international option. Each zero charge hides its own row, and when
    * both are zero the delivery heading goes too. For example, charges of 5 and 0 leave only the
    * country-wide row.
    */
   public void setVisibility(Double countryWideCharge,Double internationalCharge) {
       deliveryTypeText.setVisibility(View.GONE);
       if(countryWideCharge==0)
       {
           countryWideLayout.setVisibility(View.GONE);
       }
       if(internationalCharge==0.0)
       {
           internationalWideLayout.setVisibility(View.GONE);
       }
       if(countryWideCharge==0&&internationalCharge==0.0)
       {
           deliveryText.setVisibility(View.GONE);
           countryWideLayout.setVisibility(View.GONE);
           internationalWideLayout.setVisibility(View.GONE);
       }
   }
    /**
     * Used for the national-only option: the international row is always hidden, and a zero
     * country-wide charge also hides the delivery heading and its row.
     */
    public void setVisibilityCountryWide(Double countryWideCharge){
        deliveryTypeText.setVisibility(View.GONE);
        internationalWideLayout.setVisibility(View.GONE);
        if(countryWideCharge==0)
        {
            deliveryText.setVisibility(View.GONE);
            countryWideLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Used for the international-only option: the country-wide row is always hidden, and a zero
     * international charge hides the heading and its row.
     */
    public void setVisibilityInternational(Double internationalCharge){
        deliveryTypeText.setVisibility(View.GONE);
        countryWideLayout.setVisibility(View.GONE);
        if(internationalCharge==0.0)
        {
            deliveryText.setVisibility(View.GONE);
            internationalWideLayout.setVisibility(View.GONE);
        }
    }

    public void CallPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Request code 100 is the value that onRequestPermissionsResult matches to handle the
            // answer.
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // A grant needs no action; a denial, or an empty result from a cancelled request,
                // leads to the explanatory popup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showPermissionPopup();
                }
            }
        }
    }

    public void showPermissionPopup() {
        String permission = "";

        // The popup is shown only while the permission is still denied and Android reports that no
        // rationale should be shown, which holds after the user has chosen not to be asked again.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext,
                Manifest.permission.CALL_PHONE)) {
            permission = getResources().getString(R.string.id_telephone) + ", ";
        }

        if (permission.length() > 0) {
            // Removes the trailing ", " separator. For example, "Telephone, " becomes "Telephone"
            // before it is placed into the denial message.
            String permissionNameStr = permission.substring(0, permission.length() - 2);
            String message = String.format(getResources().getString(R.string.id_permission_denied_msg), permissionNameStr);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }
    public void showFailedAddCartMessageBox(String message) {
        // A one-button alert that shows the delivery-check message and just closes; the cart is
        // not opened.
        new AlertDialog.Builder(
                new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle("").setMessage(message).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    public void popupForAddToCart() {
        String currencyCode="";
        // Without a currency country, an empty currency code is passed to the popup.
        if(classified.currencyCountry!=null) {
             currencyCode =classified.currencyCountry.csCurrencyName;
        }
        AddCartPopup addCartPopup=new AddCartPopup(myContext, inflater);
        // The popup receives the listing's id, price, same-country flag and delivery info, so it
        // can offer the matching delivery choices.
        addCartPopup.initPopup(classified.csId, classified.csName, ListingOptions.getClassifiedOption(myContext).csOptionID, classified.csCost, currencyCode,classified.isSameCountry,classified.deliveryInfo);
        addCartPopup.setListener(new AddCartPopup.OnAddCartListener() {
            @Override
            public void onCheckOut(String sellerId,String paymentGatewayId) {
                Intent intent = new Intent(myContext, MyCheckoutActivity.class);
                intent.putExtra("SellerID", sellerId);
                intent.putExtra("SellerType", paymentGatewayId);
                // Checkout is started for a result; an OK result under INTENT_CHECKOUT_ACTIVITY
                // reloads the listing in onActivityResult.
                startActivityForResult(intent, AppConstants.INTENT_CHECKOUT_ACTIVITY);
            }
        });
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        // Facebook SDK request codes are forwarded to the callback manager
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == AppConstants.INTENT_CHECKOUT_ACTIVITY && resultCode == RESULT_OK) {
            populateInfo();
        }
    }

    public void shareFacebook(String shareURL, String shareText, String shareTitle) {
        // Each share initialises the SDK again and registers a fresh callback manager and dialog;
        // of the results, only errors are acted on, by printing them.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(ViewClassifiedActivity.this);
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
        // When the share dialog cannot show link content, the method returns without sharing
        // anything.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String msg ="";
            // Uses the same visitor test as setClassifiedViewData to choose between the two share
            // message strings, each formatted with the classifieds label and the listing name.
            if (!classified.csOwnerID.equalsIgnoreCase(
                    AppConstants.appContact.csUserID) && !classified.isOwner && !classified.isEditing_allowed ){
                msg = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post),getString(R.string.id_classifieds),classified.csName);
            }else {
                msg = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post),getString(R.string.id_classifieds),classified.csName);
            }
            // The share title becomes the post's hashtag, and the app logo URL from xRefTable
            // becomes the preview image.
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(shareTitle)
                    .build();
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareURL))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(hashtag)
                    .setQuote(msg)
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public void dialogAlert(boolean showAddress) {
        String msg = "";
        // Only the prompt text depends on showAddress; both variants open the same map intent if
        // the user answers yes.
        if(showAddress) {
            msg = getResources().getString(R.string.id_google_maps_alert_title);
        }else{
            msg=getResources().getString(R.string.id_google_maps_street_privacy_alert);
        }
        new AlertDialog.Builder(
                new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(msg).setPositiveButton(R.string.id_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }
        ).setNegativeButton(R.string.id_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the bottom bar's broadcast receiver; navigationBarInit in onResume sets the
        // bar up again.
        bottomNavigationBar.unRegisterBroadCastReciver();
    }

    @Override
    public void onGetGeoLocation(JSONObject response) {

    }

    @Override
    public void onGetGeoLocationFailed(String msg) {

    }
}
