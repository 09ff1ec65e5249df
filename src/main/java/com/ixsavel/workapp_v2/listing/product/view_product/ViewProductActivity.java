/*
 * Shows one product listing and lets the viewer buy it, edit it, share it or open its address in a
 * maps app. The product id comes from the launching intent. Before the product is loaded, onCreate
 * runs a chain: populateDeliveryOptionList, then populateDeliveryTypeList, then
 * populatePaymentGatewayList, then populateInfo. Each step either uses cached reference data or
 * fetches it through xRefTableObject, whose listener stores the reply and starts the next step.
 * populateInfo loads the product, and setViewData then fills the text views, gallery, activity bar
 * and contact bar. Child screens for checkout and editing return here, and a successful result
 * triggers populateInfo again.
 */
package com.ixsavel.workapp_v2.listing.product.view_product;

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
import com.ixsavel.classes.Country;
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
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.product.AddEditProduct;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.product.edit_product.EditProductActivity;
import com.ixsavel.workapp_v2.shoping_cart.checkout.MyCheckoutActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

/**
 * Also receives geolocation callbacks, but both handlers are empty, so they change nothing here.
 */
public class ViewProductActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {
    LinearLayout btnAddToCart,btnEdit,countryWideLayout,internationalWideLayout,editLayout;
    ImageView backImage,bottomSearchImage;
    TextView textTitle,textDescription,textAddress,textPrice,textLastUpdate,deliveryText;
    LayoutInflater inflater;
    ViewGalleryLayout viewGalleryLayout;
    ViewActivityBar viewActivityBar;
    ViewContactBar viewContactBar;
    /**
     * Holds this activity so that anonymous listeners can pass it as the Context or Activity
     * argument.
     */
    ViewProductActivity  myContext;
    /**
     * Set from the "csProductId" intent extra; populateInfo loads nothing while it is null or
     * empty.
     */
    String csProductId="";
    TextView textCountrywideCharges,textInternationalCharges;
    /**
     * Starts as an empty Product, so the bars built in init show default values until setViewData
     * replaces it with the loaded one.
     */
    Product product;
    View activityLayout = null,viewContactLayout = null;
    private String csAddress;
    xRefTable xRefTableObject;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Stays 0 until setViewData can compute it, and that 0 is what the add-to-cart delivery check
     * receives when either side lacks a latitude.
     */
    float distance = 0;
    BottomNavigationBar bottomNavigationBar = null;
    DrawerLayout drawer;
    MenuNavigationPanel menuNavigationPanel;
    View  navigation , menu_navigation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product);
        // The extras bundle must be present, since getString is called on it directly.
        csProductId = getIntent().getExtras().getString("csProductId");
        init();
        navigationBarInit();
        MenuNavigationInit();
    }

    public void init() {
        myContext = this;
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        btnAddToCart = findViewById(R.id.btnAddToCart);
        editLayout=findViewById(R.id.editLayout);
        btnEdit=findViewById(R.id.btnEdit);
        bottomSearchImage = findViewById(R.id.bottom_search_icon);
        textTitle = findViewById(R.id.textProductTittle);
        textDescription = findViewById(R.id.textDescription);
        textPrice = findViewById(R.id.textPrice);
        textAddress=findViewById(R.id.textAddress);
        textLastUpdate=findViewById(R.id.textLastUpdate);
        deliveryText=findViewById(R.id.deliveryText);
        textCountrywideCharges=findViewById(R.id.textCountrywidePrice);
        textInternationalCharges=findViewById(R.id.textInternationalPrice);
        internationalWideLayout=findViewById(R.id.internationalWideLayout);
        countryWideLayout=findViewById(R.id.countryWideLayout);
        backImage=findViewById(R.id.btn_back);
        // Created before initListingActivityBar reads its flags and ids, so that call gets default
        // values rather than a null product.
        product = new Product();
        backImage.setOnClickListener(this);
        textAddress.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        xRefTableObject=new xRefTable(myContext);
        // The listener must be registered before populateDeliveryOptionList runs, because a fetch
        // started there reports back only through this callback.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject xRefData) {


                // The else-if order means a reply carrying several keys is handled only for the
                // first matching type. Each branch saves its data and then calls the next step of
                // the chain, ending in populateInfo.
                if(xRefData.has(xRefTable.TYPE_DELIVERY_OPTIONS)){
                    xRefTable.updateDeliveryOption(myContext,xRefData);
                    populateDeliveryTypeList();
                }
                else if(xRefData.has(xRefTable.TYPE_DELIVERY_TYPE)){
                    xRefTable.updateDeliveryType(myContext,xRefData);
                    populatePaymentGatewayList();
                }else if (xRefData.has(xRefTable.TYPE_PAYMENT_GATEWAY)){
                    xRefTable.updatePaymentGatewayList(myContext,xRefData);
                    populateInfo();
                }
            }
        });
        // Clears the text views so they stay blank until the product arrives.
        resetTextViews();
        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();
        // Starts the reference-data chain last, after every view and bar exists, because it can
        // end synchronously in populateInfo and setViewData.
        populateDeliveryOptionList();
    }
    public void resetTextViews(){
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
        textDescription.setText("");
        textPrice.setText("");
        textCountrywideCharges.setText("");
        textInternationalCharges.setText("");
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions type){
            }

            @Override
            public void onMenuClick() {
                // Uses drawer and menu_navigation, which MenuNavigationInit assigns after this
                // method returns; they are read only when the menu button is pressed.
                if(drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);

                } else {
                    drawer.openDrawer(menu_navigation);
                }

            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);

        // Locking the drawer closed stops swipe gestures from opening it, so it opens only through
        // the bottom bar's menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this,myContext,menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("VIEW_SHOP_ITEMS");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * First link of the chain. If delivery options are already cached it moves straight on;
     * otherwise it fetches them, and the listener in init continues once they arrive.
     */
    public void populateDeliveryOptionList(){
        if(!xRefTable.isDeliveryOptionUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        }else{
            populateDeliveryTypeList();
        }
    }
    /**
     * Second link. It works like the first and leads to populatePaymentGatewayList either directly
     * or through the delivery-type reply.
     */
    public void populateDeliveryTypeList(){
        if(!xRefTable.isDeliveryTypeUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        }else{
            populatePaymentGatewayList();
        }
    }
    /**
     * Last reference-data link. It reaches populateInfo directly when the gateway list is cached,
     * or through the listener after fetching it.
     */
    public void populatePaymentGatewayList(){
        if(!xRefTable.isPaymentGatewayListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        }else{
            populateInfo();
        }
    }

    public void populateInfo(){
        // With no id nothing is requested, and the screen keeps the blank text set by
        // resetTextViews.
        if(csProductId!=null && csProductId.length()>0) {
            product.csId=csProductId;
            // The helper is given the current product holding only the id; its onUpdate hands back
            // the loaded Product, which setViewData then uses in its place.
            AddEditProduct product1=new AddEditProduct(myContext,product);
            product1.setListener(new AddEditProduct.AddEditInfoListener() {
                @Override
                public void onUpdate(Product Object) {
                    setViewData(Object);
                }

                @Override
                public void onError(String errorMsg) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    alertDialog.setMessage(errorMsg);
                    alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Closes the activity after the user acknowledges the error, since
                            // there is no product to show.
                            dialog.cancel();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            });
            // Starts the load; any result comes back asynchronously through the two listener
            // methods above.
            product1.viewProductData();
        }
    }
    public void initGalleryBar(){
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View layout = findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(layout, getSupportFragmentManager());
    }
    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, inflater);
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);


        // Fills the bar from the still-empty product so it has initial state; setViewData
        // refreshes it once data is loaded.
        viewActivityBar.updateListingActivityInfo(product.isBookmarked,product.isLiked,product.isOwner,
                product.isEditing_allowed,product.totalLikes,product.csId,product.csName,ListingOptions.getProductOption(myContext).csOptionID,
                product.csShareURL,product.csTrackingID);

        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onMoreOptionsClicked() {
            }

            @Override
            public void onLiked(boolean isLiked) {
                product.isLiked = isLiked;
            }

            @Override
            public void onBookmark(boolean isBookmark) {
                product.isBookmarked = isBookmark;
            }
            @Override
            public void onFacebook(String eventName, String tittle,String hashTag, String Objectid,String optionId, boolean editingAllowed){
             // Only the first three values are forwarded: eventName becomes the share link, tittle
             // the quote and hashTag the hashtag.
             shareFacebook(eventName,tittle,hashTag);

            }
            @Override
            public void onFacebookMessage(String eventUrl) {
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/" + "workapp_share_message"), "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, builder.build());
            }

        });

    }
    public void initContactLayoutBar(){
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddToCart:
                // Both contact keys must be non-empty before buying is allowed; otherwise the user
                // is shown the registration dialog instead.
                if(AppConstants.appContact.csPublicKey.length()>0 && AppConstants.appContact.csPrivateKey.length()>0) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Buy_The_Product", "Adding_To_Cart");
                    // An empty string means delivery is possible and the cart popup opens. Any
                    // other text is the reason delivery fails, shown in a dialog. The check uses
                    // the distance field computed in setViewData.
                    String errorMsg = CommonMethods.checkDeliveryAvailability(myContext, product.csName, product.isSameCountry, product.deliveryInfo.deliveryOption.csOptionID, distance);
                    if (errorMsg.length() > 0) {
                        showFailedAddCartMessageBox(errorMsg);
                    } else {
                        popupForAddToCart();
                    }
                }else{
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;
            case R.id.btnEdit:
                Intent editProduct=new Intent(myContext,EditProductActivity.class);
                editProduct.putExtra("csProductID", product.csId);
                // The edit screen receives the id under "csProductID". A RESULT_OK reply with this
                // request code reloads the product in onActivityResult.
                startActivityForResult(editProduct, AppConstants.INTENT_EDIT_LISTING);
                break;

            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.textAddress:
                // Before setViewData has delivered a product with an address, tapping the address
                // does nothing.
                if (product.addressInfo == null) {
                    return;
                }
                // The dialog with true is shown when the street address may be displayed or when
                // the viewer may edit the listing; otherwise the privacy variant is used. Both
                // variants offer the same maps action.
                if (CommonMethods.isShowStreetAddress(product.addressInfo) || product.isEditing_allowed) {
                    dialogAlert(true);

                } else {
                    dialogAlert(false);
                }
                break;
        }
    }
    public void setViewData(Product productToUpdate){
        // Replaces the field, so every later handler (cart, share, back) works on the loaded
        // product.
        product = productToUpdate;
        String currencyName;
        if(product.currencyCountry!=null){currencyName=product.currencyCountry.csCurrencyName;}else{currencyName="";}

        // The charge strings must parse as numbers, because Double.parseDouble throws
        // NumberFormatException for text such as an empty string.
        double countryWideCharges= Double.parseDouble(product.deliveryInfo.csCountryWideCharges);
        double internationalCharges=Double.parseDouble(product.deliveryInfo.csInternationalCharges);
        // The doubles are auto-boxed into the Double parameters of setVisibility.
        setVisibility(countryWideCharges,internationalCharges);

        csAddress = CommonMethods.getFormattedAddress(product.addressInfo);

         String priceAmount = CommonMethods.getFormattedPrice(product.csCost, currencyName, null, true);
         String countrywide = CommonMethods.getFormattedPrice(product.deliveryInfo.csCountryWideCharges, currencyName, null, true);
         String internationalWide = CommonMethods.getFormattedPrice(product.deliveryInfo.csInternationalCharges, currencyName, null, true);
         String currencySymbol="";
        if(product.currencyCountry!=null){currencySymbol=product.currencyCountry.csCurrencySymbol;}

        textTitle.setText(product.csName);
        textDescription.setText(product.csDescription);
        // When there is no currency country the symbol stays empty, so a price formatted as
        // "10.00" is shown as " 10.00" with a leading space.
        textPrice.setText(currencySymbol + " " + priceAmount);

        SpannableString spannableAddress = CommonMethods.getUnderlineString(product.addressInfo, csAddress);
        textAddress.setText(spannableAddress);

        textCountrywideCharges.setText(countrywide);
        textInternationalCharges.setText(internationalWide);

        // The owner or an allowed editor sees the edit layout instead of the contact bar and
        // add-to-cart button. The owner check matches by id ignoring case, or by either flag.
        if(product.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || product.isOwner || product.isEditing_allowed){
            viewContactLayout.setVisibility(View.GONE);
            btnAddToCart.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }else{
            // Only other users get the seller's business, contact details and images for an
            // enquiry.
            viewContactBar.updateBusinessInfo(product.selectedBusiness,product.csOwnerID);
            viewContactBar.updateContactInfo(product.contactInfos,product.contactInfo,product.isSameCountry,product.csTrackingID,"VIEW_SHOP_ITEMS",product.csId,product.csName,ListingOptions.getProductOption(myContext),product.csOwnerID);
            viewContactBar.groupImagesForEnquiry(product.mediaInfoList);
        }

        viewGalleryLayout.updateGalleryView(null, product.mediaInfoList,"",product.averageRating,null);
        // Rating taps are wired only when there is a rating above 0, so an unrated product's
        // gallery rating does nothing.
        if(product.averageRating > 0){
            viewGalleryLayout.updateRatingClick(product.csId,ListingOptions.getProductOption(myContext).csOptionID);
        }

        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(product.updateDate, myContext));
        // Refreshes the activity bar with loaded state. Unlike the first call in
        // initListingActivityBar, this one passes csBitlyURL as the share URL.
        viewActivityBar.updateListingActivityInfo(product.isBookmarked,product.isLiked,product.isOwner,
                product.isEditing_allowed,product.totalLikes,product.csId,product.csName,ListingOptions.getProductOption(myContext).csOptionID,
                product.csBitlyURL, product.csTrackingID);

        // Distance is computed only when both the viewer's and the product's latitude are
        // non-empty; the longitudes are then parsed without their own check.
        if(AppConstants.appContact.addressInfo.csLatitude.length()>0 && product.addressInfo.csLatitude.length()>0) {
            Double profileLatitude = Double.parseDouble(AppConstants.appContact.addressInfo.csLatitude);
            Double profileLongitude = Double.parseDouble(AppConstants.appContact.addressInfo.csLongitude);
            Double address_latitude = Double.parseDouble(product.addressInfo.csLatitude);
            Double address_longitude = Double.parseDouble(product.addressInfo.csLongitude);
            // The result of findDistance is divided by 1000; for example, 2500 becomes 2.5.
            distance = CommonMethods.findDistance(profileLatitude, profileLongitude, address_latitude, address_longitude) / 1000;
            Logger.errorLog("Distance = " + distance);
        }
        // Asks for the phone-call permission each time product data is shown, if it is not already
        // granted.
        CallPermission();
    }
    public void setVisibility(Double countryWide,Double internationalWide){
        // The method only hides views, and it tests exact zero. For example, countryWide 0 with
        // internationalWide 5.0 hides just the country-wide row and keeps the delivery heading.
        if(countryWide==0){
            countryWideLayout.setVisibility(View.GONE);
        }
        if(internationalWide==0){
            internationalWideLayout.setVisibility(View.GONE);
        }
        // When both charges are 0, the delivery heading is hidden as well.
        if((countryWide==0)&&(internationalWide==0)){
            deliveryText.setVisibility(View.GONE);
            countryWideLayout.setVisibility(View.GONE);
            internationalWideLayout.setVisibility(View.GONE);
        }
    }
    public void CallPermission() {
        // Request code 100 links this request to the case handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE},100);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // A grant needs no action. A denial, or an empty result array from a cancelled
                // request, leads to showPermissionPopup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showPermissionPopup();
                }
            }
        }
    }

    public void showPermissionPopup() {
        String permissionRequired = "";
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The message is added only while the permission is denied and Android reports that no
            // rationale should be shown, as happens after the user chose not to be asked again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
                permissionRequired = getResources().getString(R.string.id_telephone) + ", ";
            }
        }

        if (permissionRequired.length() > 0) {
            // Removes the trailing ", " separator; a list "X, " of length 3 becomes substring(0,
            // 1), which is "X".
            String message = permissionRequired.substring(0, permissionRequired.length() - 2);
            message = String.format(getResources().getString(R.string.id_permission_denied_msg), message);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }
    public void shareFacebook(String shareURL, String title, String hashTags){
        FacebookSdk.sdkInitialize(getApplicationContext());
        // A new CallbackManager is created for each share, and onActivityResult forwards share
        // results to the latest one.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(ViewProductActivity.this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }

        });
        // Nothing is shown when the platform cannot display a link share; the dialog is skipped
        // silently.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(hashTags).build();
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareURL))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(shareHashtag)
                    .setQuote(title)
                    .build();
            shareDialog.show(linkContent);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes go to the Facebook callback manager, and only when a share has
        // already created it.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode==AppConstants.INTENT_CHECKOUT_ACTIVITY) {
            if (resultCode== Activity.RESULT_OK) {
                populateInfo();
            }
        }else if(requestCode== AppConstants.INTENT_EDIT_LISTING && resultCode == Activity.RESULT_OK){
         populateInfo();
        }
    }

    @Override
    public void onGetGeoLocation(JSONObject address) {

    }

    @Override
    public void onGetGeoLocationFailed(String errorMsg) {

    }
    public void showFailedAddCartMessageBox(String errorMsg){

        new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle("")
                .setMessage(errorMsg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // Show add to cart info.
    public void popupForAddToCart(){
        String currencyName;
        if(product.currencyCountry==null){currencyName="";}else{currencyName=product.currencyCountry.csCurrencyName;}

        AddCartPopup addCartPopup = new AddCartPopup(myContext,inflater);
        // The popup gets the product's price, currency name, delivery info and whether buyer and
        // seller are in the same country, so it can work out charges.
        addCartPopup.initPopup(product.csId, product.csName, ListingOptions.getProductOption(myContext).csOptionID,product.csCost,currencyName,product.isSameCountry,product.deliveryInfo);
        addCartPopup.setListener(new com.ixsavel.workapp_v2.listing.CommonViews.AddCartPopup.OnAddCartListener() {

            @Override
            public void onCheckOut(String Seller_id, String SellerType) {
                Intent checkOutIntent = new Intent(myContext, MyCheckoutActivity.class);
                // The seller values passed to onCheckOut are ignored. Checkout instead uses the
                // product's business id with the business listing option, so product.business must
                // be set.
                checkOutIntent.putExtra("SellerID", product.business.csId);
                checkOutIntent.putExtra("SellerType", ListingOptions.getBusinessOption(myContext).csOptionID);
                startActivityForResult(checkOutIntent,AppConstants.INTENT_CHECKOUT_ACTIVITY );
            }
        });
    }

    public void dialogAlert(boolean streetViewRequired) {
        String displayMsg;
        if(streetViewRequired) {
            displayMsg = getResources().getString(R.string.id_google_maps_alert_title);
        }else{
            displayMsg = getResources().getString(R.string.id_google_maps_street_privacy_alert);
        }
        new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(displayMsg)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Builds a geo: URI whose query is the encoded formatted address from
                        // setViewData, followed by the address again in parentheses as a label. It
                        // is opened with ACTION_VIEW for whatever maps app handles it.
                        Intent naviIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(csAddress) +" (" + Uri.encode(csAddress + ")")));
                        startActivity(naviIntent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open menu drawer without leaving the screen.
        if(drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
            return;
        }
        // Returns the id and the current like and bookmark state with RESULT_OK so the calling
        // screen can update its copy of this listing.
        Intent intent = new Intent();
        intent.putExtra("id", csProductId);
        intent.putExtra("isLiked", product.isLiked);
        intent.putExtra("isBookMarked", product.isBookmarked);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
