/*
 * Shows one sale listing, fetched from the server by the id in the launching intent, and lets a
 * viewer message, call, visit the website of, rate, share, file into a folder or add the listing
 * to the cart; the owner gets edit entry points instead. onResume starts the load through
 * populateDeliveryOptionList and getViewSaleItemData, whose worker thread posts the parsed JSON to
 * getItemtHandler. That handler fills the views and the fields (owner, group, status, delivery,
 * price, contact, coordinates) that the click handlers later read. Until that load sets
 * csSaleItemName, onClick ignores every tap, and isAvailable gates most actions on the listing's
 * status. Cart saves, folder changes and unblocking follow the same pattern: a worker or helper
 * reports back through a Handler or listener, which usually triggers a reload.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppWebClient;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, map callback, and listener for the MyGroups and MyInfo helpers,
 * so their results arrive on this instance through onGetMyGroups, onGetMyGroupsFailed,
 * onUpdateMyGroup, onFail and onGetMyData.
 */
public class ViewSaleItemActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, MyGroups.MyGroupsListener, MyInfo.MyInfoListener {

    ScrollView scrollLayout;
    View view_image, navigation;
    WebView webView;
    ImageView btn_cancel, img_add_group, img_share;
    TextView text_item_name, text_item_price, text_update, text_address, text_description, text_delivery_info,
            text_call, text_website, text_Enquire, text_add_cart, label_deliver_charges, text_delivery_charges,
            text_delivery_availability, text_entity_status;
    RelativeLayout btn_add_cart, add_group_layout;
    LinearLayout btn_enquire, enquire_popup, message_layout, call_layout, website_layout,
            rating_layout, layout_delivery_charges, layout_delivery_info;

    /**
     * Set to this in init; every dialog, helper and listener registration below uses it, so init
     * must run before any of them.
     */
    ViewSaleItemActivity myContext;
    /**
     * csSaleItemName stays empty until the server response fills it, and onClick treats an empty
     * name as "not loaded yet". csMessageThreadID stays empty unless the local message database
     * already holds a conversation with the seller.
     */
    String csSaleItemID = "", csSaleItemName = "", csMessageThreadID = "";
    ViewImage viewImage;
    /**
     * Starting image index handed to FullScreenImage as the imageIndex extra.
     */
    int nSelectedImageIndex = 0;
    MyGroups myGroups;
    private Dialog groupDialog;
    /**
     * Replaced by the list delivered to onGetMyGroups, which then appends an entry with group id
     * -1 that opens the new-folder screen when picked.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
    /**
     * Cleared at the start of every getItemtHandler message and refilled with at most nine images,
     * so a reload does not pile up duplicates.
     */
    ArrayList<MediaInfo> ItemsImagesList = new ArrayList<>();
    ProgressDialog progressDialog;
    LayoutInflater inflator;
    /**
     * Seller and listing values parsed from the response. The flags csInGroup, csOwner and
     * csIsPaypalEnable hold "0" or "1" and stay null until the first successful load, which is why
     * onClick first checks that the listing name is set.
     */
    String csUserID, csUserName, csPhone, csAddress, csWebsite, csGroupName, csLatitude = "", csLongitude = "", csJabberId = "";
    String csInGroup, csGroupID, csOwner, csIsPaypalEnable, csPaypalEmail, csCurrencyCode;
    /**
     * These start at "0" so Double.parseDouble in the handler and the cart popup always gets a
     * number; empty charge strings from the server are reset to "0" as well.
     */
    String csItemPrice = "0", csDeliveryOption = "0", csCountryWideCharges = "0",
            csInternationalCharges = "0";

    String csTrackingID;
    // Cart
    String csCartItem;
    // Indicate whether seller is from same country or located in any differnet country in Map
    boolean isSameCountry = false;
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to reload the
     * listing after a successful checkout or after a new folder was created.
     */
    int CHECKOUT_ACTIVITY = 3, ADD_GROUP_INTENT = 1001;

    MessageModuleParser messageModuleParser;
    xRefTable xRefTableObject = null;
    /**
     * Static, so the option list loaded by populateDeliveryOptionList is shared by every instance
     * of this screen; getDeliveryOptionName looks option names up in it.
     */
    public static ArrayList<OptionType> deliveryOptionList = new ArrayList<OptionType>();

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, because the bar comes from a get call on the application object
        // rather than being owned by this activity.
        bottomNavigationBar.setRequiredSave(false);
        // bRefresh starts true, so the first resume loads the listing; flows that may change the
        // listing set it true again before leaving, and it is cleared here so an ordinary resume
        // does not refetch.
        if (bRefresh) {
            if (CommonMethods.isNetworkAvailable(myContext)) {
                // getItemtHandler dismisses this dialog; getViewSaleItemData sees it showing and
                // does not open a second one.
                progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // Loading goes through the delivery option check first, because the listing
                // handler needs deliveryOptionList to turn option ids into names.
                populateDeliveryOptionList();
            } else {
                CommonMethods.showMessageBox( "", getResources().getString(R.string.id_network_error), myContext);
            }
            bRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for it to apply to this
        // window.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_sale_item);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // The launching intent must carry a csSaleItemID extra; with no extras at all getExtras
        // returns null and this call throws.
        csSaleItemID = this.getIntent().getExtras().getString("csSaleItemID");
        // init wires the views and helpers and sets myContext, which navigationBarInit relies on;
        // the listing data itself is loaded later from onResume.
        init();
        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, backing out would leave the app, so a
        // confirmation dialog is shown instead of finishing right away.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else
            super.onBackPressed();
    }

    public void exitMessage() {
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(
                            myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the Yes button finishes the activity; No just closes the dialog.
                    ViewSaleItemActivity.this.finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        myContext = this;
        // Kept for popupForAddToCart, which inflates the cart layout with it.
        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        messageModuleParser = new MessageModuleParser(myContext);
        view_image = (View) findViewById(R.id.view_image);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        img_add_group = (ImageView) findViewById(R.id.img_add_group);
        img_share = (ImageView) findViewById(R.id.img_share);
        text_item_name = (TextView) findViewById(R.id.text_item_name);
        text_item_price = (TextView) findViewById(R.id.text_item_price);
        text_update = (TextView) findViewById(R.id.text_update);
        text_address = (TextView) findViewById(R.id.text_address);
        text_description = (TextView) findViewById(R.id.text_description);
        text_delivery_info = (TextView) findViewById(R.id.text_delivery_info);
        text_call = (TextView) findViewById(R.id.text_call);
        text_website = (TextView) findViewById(R.id.text_website);
        text_Enquire = (TextView) findViewById(R.id.text_Enquire);
        text_add_cart = (TextView) findViewById(R.id.text_add_cart);
        label_deliver_charges = (TextView) findViewById(R.id.label_deliver_charges);
        text_delivery_charges = (TextView) findViewById(R.id.text_delivery_charges);
        text_delivery_availability = (TextView) findViewById(R.id.text_delivery_availability);
        text_entity_status = (TextView) findViewById(R.id.text_entity_status);
        btn_enquire = (LinearLayout) findViewById(R.id.btn_enquire);
        enquire_popup = (LinearLayout) findViewById(R.id.enquire_popup);
        message_layout = (LinearLayout) findViewById(R.id.message_layout);
        call_layout = (LinearLayout) findViewById(R.id.call_layout);
        website_layout = (LinearLayout) findViewById(R.id.website_layout);
        rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
        layout_delivery_charges = (LinearLayout) findViewById(R.id.layout_delivery_charges);
        layout_delivery_info = (LinearLayout) findViewById(R.id.layout_delivery_info);
        btn_add_cart = (RelativeLayout) findViewById(R.id.btn_add_cart);
        add_group_layout = (RelativeLayout) findViewById(R.id.add_group_layout);
        scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
        webView = (WebView) findViewById(R.id.webView);

        // Appends a colon to the label text that comes from the layout, so a label "Charges"
        // becomes "Charges: ".
        label_deliver_charges.setText(label_deliver_charges.getText().toString() + ": ");

        btn_cancel.setOnClickListener(myContext);
        img_add_group.setOnClickListener(myContext);
        img_share.setOnClickListener(myContext);
        btn_enquire.setOnClickListener(myContext);
        message_layout.setOnClickListener(myContext);
        call_layout.setOnClickListener(myContext);
        website_layout.setOnClickListener(myContext);
        btn_add_cart.setOnClickListener(myContext);
        rating_layout.setOnClickListener(myContext);

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        // The image viewer starts empty; getItemtHandler hands it the sorted image list once the
        // listing loads.
        viewImage = new ViewImage(myContext, view_image);

        // On tablets the viewer gets setBackgroundColor and isShowNormal set to true before any
        // images arrive.
        if (getResources().getBoolean(R.bool.isTablet)) {
            viewImage.setBackgroundColor();
            viewImage.isShowNormal = true;
        }

        // Both coordinates being zero is treated as an unknown user location, so MyInfo is asked
        // for it and the answer comes back in onGetMyData. Otherwise the stored coordinates are
        // copied, so the distance can be computed as soon as the listing loads.
        if (AppConstants.latitude == 0 && AppConstants.longitude == 0) {
            myInfo = new MyInfo(myContext);
            myInfo.setListener(myContext);
            myInfo.getMyInfo();
        }
        else {
            userLatitude = AppConstants.latitude;
            userLongitude = AppConstants.longitude;
        }

        // Website links open inside this WebView with JavaScript on; the close button hides the
        // WebView again before it would finish the activity.
        webView.setWebViewClient(new AppWebClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        xRefTableObject = new xRefTable(myContext);
        // The callback body is empty; delivery options are read through the static xRefTable
        // methods in populateDeliveryOptionList instead.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {

            @Override
            public void onGetXRefData(JSONObject jsonObject) {
            }
        });
    }

    BottomNavigationBar bottomNavigationBar = null;
    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
        // The bar is fetched through the application object, bound to this screen's navigation
        // view and tagged with this screen's event name, with the search button marked as
        // selected.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("VIEW_SALE_ITEM");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
    }

    public void onClick(View v) {
        // Every tap, including close, is ignored until getItemtHandler has set a non-empty listing
        // name. This keeps the cases below from reading the owner, group and status fields before
        // they are filled.
        if (csSaleItemName != null && csSaleItemName.length() > 0) {
            switch (v.getId()) {
                case R.id.message_layout:
                    // isAvailable is false before loading and for deactivated, expired or
                    // under-review listings, so contact actions stop without any message in those
                    // cases.
                    if (!isAvailable) {
                        return;
                    }
                    // Non-empty public and private keys are the signed-in check used throughout
                    // this screen; without them the login screen opens instead.
                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                        // Unblock
                        if (isBlocked) {
                            // A blocked seller must be unblocked first. UnBlockMessage asks for
                            // confirmation, unblocks, and on success continues into SendMessage
                            // through updateContactHandler.
                            UnBlockMessage();
                        }
                        // Send Message
                        else
                            SendMessage();
                    } else {
                    CommonMethods.openLoginActivity(myContext);
                      return ;
                    }
                    break;

                case R.id.btnCancel:
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Header_Tab_Bar", "Close");
                    // While a website is open in the WebView, close returns to the listing; only a
                    // second close finishes the activity.
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.setVisibility(View.GONE);
                        scrollLayout.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                    break;

                case R.id.btn_add_cart:
                    if (!isAvailable) {
                        return;
                    }
                    // Only non-owners can add to the cart; for the owner the button is also hidden
                    // once the listing loads.
                    if (csOwner.equalsIgnoreCase("0")) {
                        if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Buy_The_Product", "Adding_To_Cart");
                            // An empty result lets the cart popup open. Any other text is shown as
                            // an error whose OK button leads into messaging the seller, using the
                            // same distance and same-country values set during loading.
                            String csErrMsg = CommonMethods.checkDeliveryAvailability(myContext, csSaleItemName, isSameCountry, csDeliveryOption, distance);
                            if(csErrMsg.length() > 0)
                                showFailedAddCartMessageBox(csErrMsg);
                            else
                                popupForAddToCart();
                        }
                        else {
                                CommonMethods.showRegisterDialog(myContext);
                        }
                    }
                    break;

                case R.id.btn_enquire:
                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                        // The same button toggles the contact popup for other users and opens the
                        // edit screen for the owner, whose button text getItemtHandler changes to
                        // the edit label.
                        if (csOwner.equalsIgnoreCase("0")) {
                            if (!isAvailable) {
                                return;
                            }
                            if (enquire_popup.getVisibility() == View.VISIBLE) {
                                enquire_popup.setVisibility(View.GONE);
                            } else {
                                enquire_popup.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Set so onResume reloads the listing when the edit screen returns.
                            bRefresh = true;
                            Intent intent = new Intent(myContext, AddItemSaleActivity.class);
                            intent.putExtra("csSaleItemID", csSaleItemID);
                            intent.putExtra("csSaleItemName", csSaleItemName);
                            intent.putExtra("isFromView", true);
                            startActivity(intent);
                        }
                    }
                    else {
                       CommonMethods.openLoginActivity(myContext);
                        return ;
                    }
                    break;

                case R.id.img_fullscreen:
                case R.id.img_logo:
                    //SCROLL FOR LOGO AND FULLSCREEN ICON OF ITEM IMAGES
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Larger_Image", "Click_To_View");
                    // Full screen opens only when at least one image was loaded; the whole list,
                    // the starting index and the title travel as extras.
                    if (ItemsImagesList.size() > 0) {
                        Intent intent = new Intent(myContext, FullScreenImage.class);
                        intent.putExtra("imageIndex", nSelectedImageIndex);
                        intent.putExtra("mediaInfoList", ItemsImagesList);
                        intent.putExtra("Title", text_item_name.getText().toString());
                        intent.putExtra("isViewOnly", true);
                        startActivity(intent);
                    }
                    break;

                case R.id.website_layout:
                    if (!isAvailable) {
                        return;
                    }
                    // formattedUrl normalises the URL before loading, and the result is stored
                    // back in csWebsite, so later taps reuse the formatted form.
                    if (csWebsite != null && csWebsite.length() > 0) {
                        csWebsite = CommonMethods.formattedUrl(csWebsite);
                        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Website", "Enquired");
                        Log.d("WebsiteCheck", "onClick: ViewSaleItemActivity" + csWebsite);
                        webView.loadUrl(csWebsite);
                        webView.setVisibility(View.VISIBLE);
                        scrollLayout.setVisibility(View.GONE);
                        enquire_popup.setVisibility(View.GONE);
                    }
                    break;

                case R.id.img_share:
                    if (!isAvailable) {
                        return;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Result", "Shared");
                    boolean isOwner;
                    // csOwner "1" marks the viewer as the listing's owner; any other value counts
                    // as a non-owner for sharing.
                    if (csOwner.equalsIgnoreCase("1"))
                        isOwner = true;
                    else
                        isOwner = false;
                    ShareApp.shareCreatedViewedProfilePost(myContext, csSaleItemName,
                            AppConstants.SALE, csSaleItemID, isOwner, true);
                    break;

                case R.id.img_add_group:

                    // For the owner this icon opens the edit screen. For others it offers folders
                    // when csInGroup is "0", or asks to remove the listing from csGroupID
                    // otherwise, which needs a network connection.
                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                        if (csOwner.equalsIgnoreCase("1")) {
                            Intent intent = new Intent(myContext, AddItemSaleActivity.class);
                            intent.putExtra("csSaleItemID", csSaleItemID);
                            intent.putExtra("csSaleItemName", csSaleItemName);
                            intent.putExtra("isFromView", true);
                            startActivity(intent);
                        } else {
                            if (csInGroup.equalsIgnoreCase("0")) {
                                if (!isAvailable) {
                                    return;
                                }
                                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Group_Function", "Used");
                                // The filtered folder list arrives asynchronously in
                                // onGetMyGroups, which opens the picker; a failure arrives in
                                // onGetMyGroupsFailed.
                                myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.SALE, "notingroups");
                            } else {
                                if (CommonMethods.isNetworkAvailable(myContext)) {
                                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Group_Function", "Used");
                                UnGroupEntityMessage(csGroupID, csSaleItemID, AppConstants.SALE);
                                } else {
                                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                                }
                            }
                        }
                    } else {
                        CommonMethods.openLoginActivity(myContext);
                        return;
                    }
                    break;

                case R.id.call_layout:
                    if (!isAvailable) {
                        return;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Call", "Enquired");

                    // CallOnPhone may only request the permission, in which case the call
                    // continues from onRequestPermissionsResult. Exceptions are printed so the
                    // popup is still hidden.
                    try {
                        CallOnPhone();
                    }
                    catch (Exception e)
                    {e.printStackTrace();}
                    enquire_popup.setVisibility(View.GONE);
                    break;

                case R.id.rating_layout:
                    if (!isAvailable) {
                        return;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "RATINGS", "Enquired");
                    // Ratings are shown by ViewRatingActivity, keyed by this listing's id and the
                    // sale type.
                    Intent myIntent = new Intent(myContext, ViewRatingActivity.class);
                    myIntent.putExtra("csID", csSaleItemID);
                    myIntent.putExtra("csType", AppConstants.SALE);
                    startActivity(myIntent);
                    enquire_popup.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    boolean isBlocked = false, isAvailable = false;
    /**
     * Builds a one-contact list for the seller, with a bare JID made from csJabberId, then opens
     * one of three screens. bRefresh is set so the listing reloads when the user comes back.
     */
    public void SendMessage() {
        bRefresh = true;
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SALE_ITEM", "Message", "Enquired");
        AppContact appContact = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
        appContact.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);
        ArrayList<AppContact> arrAppContacts = new ArrayList<AppContact>();
        arrAppContacts.add(appContact);

        // Messaging requires the current user's own phone number; without it the mobile
        // registration screen opens. The enquiry text fills the format string with the user's
        // first name, the listing title and the post label.
        if (AppConstants.appContact.contactInfo.csPhoneNumber.length() > 0) {
            // Get enquire message
            String csEnquireMessage = String.format(getResources().getString(R.string
                            .id_enquire_message_detail_text),
                    AppConstants.appContact.csFirstName, csSaleItemName, getResources().getString(R
                            .string.id_post));

            // A thread id is present only when the local database already holds that conversation,
            // so the enquiry opens in the existing chat rather than as a new message.
            if (csMessageThreadID != null && csMessageThreadID.length() > 0) {
                Intent intent = new Intent(myContext, ViewMessagesActivity.class);
                intent.putExtra("message", csEnquireMessage);
                intent.putExtra("chat_id", csMessageThreadID);
                intent.putExtra("type", AppConstants.SALE);
                intent.putExtra("id", csSaleItemID);
                intent.putExtra("csTrackingID", csTrackingID);
                startActivity(intent);
            } else {
                Intent intent = new Intent(myContext, NewMessageActivity.class);
                intent.putExtra("message", csEnquireMessage);
                intent.putExtra("appContacts", arrAppContacts);
                intent.putExtra("type", AppConstants.SALE);
                intent.putExtra("id", csSaleItemID);
                intent.putExtra("csTrackingID", csTrackingID);
                intent.putExtra("isEnquire", true);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(myContext, RegisterMobileActivity.class);
            intent.putExtra("appContacts", arrAppContacts);
            startActivity(intent);
        }

        enquire_popup.setVisibility(View.GONE);
    }

    /**
     * The listing is fetched only when xRefTable reports the delivery options as updated; in that
     * case the static list is refreshed first, and the fetch also needs a non-empty listing id.
     */
    public void populateDeliveryOptionList() {
        if (xRefTable.isDeliveryOptionUpdated(myContext)) {
            deliveryOptionList = xRefTable.getDeliveryOptionList(myContext);
            if (csSaleItemID != null && csSaleItemID.length() > 0)
                getViewSaleItemData();
        }
    }

    /**
     * Builds and shows a dialog listing groupInfoList, including the trailing new-folder entry.
     * The dialog is kept in groupDialog so the cancel and item listeners can dismiss it.
     */
    public void showAddGroupView() {
        LayoutInflater inflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.add_group_popup,null);
        TextView popup_title = (TextView) layout.findViewById(R.id.popup_title);
        ListView group_list = (ListView) layout.findViewById(R.id.group_list);
        ImageView btnCancel = (ImageView) layout.findViewById(R.id.btn_popup_cancel);

        popup_title.setText(getResources().getString(R.string.id_add_to_folder));
        GroupAdapter adapter = new GroupAdapter(myContext, groupInfoList);
        group_list.setAdapter(adapter);
        adapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(layout);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Tablets get a fixed dialog size converted from dp constants; on phones the dialog keeps
        // its default size.
        if (getResources().getBoolean(R.bool.isTablet)) {
            groupDialog.getWindow().setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext),
                CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                groupDialog.dismiss();
                GroupInfo groupInfo = groupInfoList.get(index);
                // The -1 entry from onGetMyGroups opens AddGroup for a result, and a RESULT_OK
                // reloads the listing. Real folders are updated directly and the outcome comes
                // back through onUpdateMyGroup. csGroupName is stored first because
                // AddBookmarkMessage names that folder.
                if (!groupInfo.csGroupID.equalsIgnoreCase("-1")) {
                    csGroupName = groupInfo.csGroupName;
                    myGroups.UpdateGroupEntity(groupInfo.csGroupID, csSaleItemID,AppConstants.SALE, true, true);
                } else {
                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage", false);
                    intent.putExtra("csItemId", csSaleItemID);
                    intent.putExtra("csItemName", csSaleItemName);
                    intent.putExtra("csItemType", AppConstants.SALE);
                    startActivityForResult(intent, ADD_GROUP_INTENT);
                }

            }
        });
    }

    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> list) {
        // The incoming list object itself is kept and extended. Because the new-folder entry is
        // appended before the size check, the check always passes and the picker always opens.
        groupInfoList = list;
        GroupInfo groupInfo = new GroupInfo("-1", getResources().getString(
                R.string.id_new_folder_with_plus), "", "",null,AppConstants.GENERAL_GROUP);
        groupInfoList.add(groupInfo);
        if (groupInfoList.size() > 0) {
            showAddGroupView();
        }
    }

    @Override
    public void onGetMyGroupsFailed(String erroCode, String errorReason) {
        CommonMethods.showMessageBox("",
                getString(R.string.id_error_code) + " " + erroCode + "\n"
                        + getResources().getString(R.string.id_error_reason)
                        + " " + errorReason, myContext);
    }

    /**
     * Rows are read from the activity's groupInfoList, the same list handed to the constructor in
     * showAddGroupView, and a fresh row view is inflated on every getView call.
     */
    public class GroupAdapter extends ArrayAdapter<GroupInfo> {
        Context myGroupsContext;

        public GroupAdapter(Context context, ArrayList<GroupInfo> groupInfoList) {
            super(context, 0, groupInfoList);
            myGroupsContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            GroupInfo groupInfo = groupInfoList.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);
            TextView txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);
            txt_group_name.setText(groupInfo.csGroupName);

            return convertView;
        }
    }

    /**
     * Confirms removing the listing from its folder. Yes calls UpdateGroupEntity with false, whose
     * result reaches onUpdateMyGroup(false) and reloads the listing.
     */
    public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType) {
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(
                            myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csSaleItemName, getResources().getString(R.string.id_folder)));
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType, false, true);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True at construction so the first onResume loads the listing; onResume resets it to false
     * after each check.
     */
    boolean bRefresh = true;
    /**
     * Created on the main thread with the no-argument Handler constructor, so worker threads can
     * post here while views are touched only on that thread. what 1 carries the parsed JSON and 0
     * an error text; -1, sent for a non-200 status, only dismisses the dialog and clears the
     * images.
     */
    Handler getItemtHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // progressDialog must already exist here; getViewSaleItemData creates one before
            // starting the worker.
            progressDialog.dismiss();
            ItemsImagesList.clear();
            if (msg.what == 1) {
                try {
                    JSONObject jsonComplete = (JSONObject) msg.obj;
                    // A response with salepostdetail is a success, and its first element holds the
                    // whole listing. A response with code instead shows its Error text in a dialog
                    // that closes this screen on OK.
                    if (jsonComplete.has("salepostdetail")) {
                        JSONArray jsonArray = jsonComplete.getJSONArray("salepostdetail");
                        JSONObject eventObj = jsonArray.getJSONObject(0);
                        csUserID = eventObj.getString("userid");
                        csUserName = eventObj.getString("firstname") + " " + eventObj.getString("lastname");
                        csSaleItemName = eventObj.getString("post_title");
                        String csDescription = eventObj.getString("post_description");
                        String csType= eventObj.getString("delivery_instructions");
                        csItemPrice = eventObj.getString("price");
                        String csupdateTime = eventObj.getString("update_date");
                        csPhone = eventObj.getString("user_mobilenumber");
                        csAddress = eventObj.getString("area");
                        // Joins whichever address parts exist: area "North", city "Lyon" and
                        // country "France" give "North, Lyon, France", and with an empty area the
                        // text starts at the city.
                        csAddress = csAddress != null && csAddress.length() > 0 ? csAddress + ", " + eventObj.getString("city") : eventObj.getString("city");
                        csAddress = csAddress != null && csAddress.length() > 0 ? csAddress + ", " + eventObj.getString("countryname") : eventObj.getString("countryname");
                        csLatitude = eventObj.getString("latitude");
                        csLongitude = eventObj.getString("longitude");
                        csInGroup = eventObj.getString("in_groups");
                        csGroupID = eventObj.getString("group_id");
                        csOwner = eventObj.getString("owner");
                        csIsPaypalEnable = eventObj.getString("paypalenable");
                        csPaypalEmail = eventObj.getString("paypalemail");
                        csTrackingID = eventObj.getString("ActivityTrackingId");

                        csDeliveryOption = eventObj.getString("DeliveryChargeOptionInd");
                        csCountryWideCharges = eventObj.getString("CountryWideDeliveryChargeAmt");
                        csInternationalCharges = eventObj.getString("InternationalDeliveryChargeAmt");
                        csCurrencyCode = eventObj.getString("CurrencyCode");

                        String csStatus = eventObj.getString("status");
                        // Availability is reset to true on each load and then cleared by any
                        // inactive status below, so a reload after reactivation enables the
                        // actions again.
                        isAvailable = true;
                        text_entity_status.setVisibility(View.GONE);
                        // The seller's chat address is the user id at the XMPP domain, for example
                        // 42 becomes 42@ followed by the domain; the blocked flag and the existing
                        // chat id are both derived from it.
                        csJabberId = csUserID + "@" + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
                        isBlocked = MyXMPP.isUserBlocked(csJabberId);
                        csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);
                        if (!messageModuleParser.isConversationInDB(csMessageThreadID)) {
                            csMessageThreadID = "";
                        }

                        // The deactivated check stands alone, while expired and under review share
                        // one if/else chain; each of them sets its own label and disables the
                        // actions.
                        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)){
                            text_entity_status.setText(getResources().getString(R.string.id_de_activated));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }
                        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                            text_entity_status.setText(getResources().getString(R.string.id_expired));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        } else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW)) {
                            text_entity_status.setText(getResources().getString(R.string.id_under_review));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        // Only a value of "1" sets the flag. It decides which delivery charge the
                        // cart popup uses and which call charge warning is shown.
                        String csIsSameCountry = eventObj.getString("isSameCountry");

                        if (null != csIsSameCountry && csIsSameCountry.equalsIgnoreCase("1")) {
                            isSameCountry = true;
                        }

                        // The cart count is read from a nested object under the same key;
                        // saveCartHandler increments it after each successful save.
                        JSONObject jsonCart = eventObj.getJSONObject("cart_items");
                        csCartItem = jsonCart.getString("cart_items");
                        JSONArray imagesArray = eventObj.getJSONArray("images");

                        text_item_name.setText(csSaleItemName);
                        text_address.setText(csAddress);

                        // Empty charge strings become "0" so the parseDouble calls below and in
                        // the cart popup get a number.
                        if(csCountryWideCharges.length() <= 0)
                           csCountryWideCharges = "0" ;

                        if(csInternationalCharges.length() <= 0)
                           csInternationalCharges = "0" ;

                        if(csDeliveryOption == null)
                            csDeliveryOption = "";

                        // NA or an empty option hides the whole delivery block; the checks below
                        // still run and fill its hidden texts.
                        if(csDeliveryOption.equalsIgnoreCase(AppConstants.NA)
                            || csDeliveryOption.length() <= 0) {
                            // hide delivery info view
                            layout_delivery_info.setVisibility(View.GONE);
                        }

                        // Free and pickup-only options show just the availability name and hide
                        // the charges row; all other options also list their charges.
                        if(csDeliveryOption.equalsIgnoreCase(AppConstants.FREE)
                                || csDeliveryOption.equalsIgnoreCase(AppConstants.PICKUP_ONLY)) {
                            // hide only delivery charges views
                            text_delivery_availability.setText(getResources().getString(R.string.id_delivery_availability)  + ": " + getDeliveryOptionName(csDeliveryOption));
                            layout_delivery_charges.setVisibility(View.GONE);
                        }
                        else {
                            text_delivery_availability.setText(getResources().getString(R.string.id_delivery_availability) + ": " + getDeliveryOptionName(csDeliveryOption));

                            String csDeliveryCharges = "";
                            // Builds the charges line: the combined option with charges 5 and 20
                            // in USD gives the country-wide name, "  5.00 USD", three spaces, then
                            // the international name and "  20.00 USD". When neither part applies
                            // it falls back to "0.00 USD".
                            if(csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))
                                csDeliveryCharges = getDeliveryOptionName(AppConstants.COUNTRY_WIDE) + "  " + String.format("%.2f", Double.parseDouble(csCountryWideCharges)) + " " + csCurrencyCode;

                            if(csDeliveryOption.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                                if(csDeliveryCharges.length() > 0)
                                    csDeliveryCharges += "   " ;
                                csDeliveryCharges += getDeliveryOptionName(AppConstants.INTERNATIONAL) + "  "+ String.format("%.2f", Double.parseDouble
                                        (csInternationalCharges)) + " " + csCurrencyCode;
                            }

                            if(csDeliveryCharges.length() <= 0)
                                csDeliveryCharges = "0.00 " + csCurrencyCode;
                            text_delivery_charges.setText(csDeliveryCharges);
                        }

                        // A price of "12.5" with currency USD shows "12.50 USD"; %.2f follows the
                        // device's default locale, so the decimal separator may be a comma.
                        text_item_price.setText(String.format("%.2f", Double.parseDouble(csItemPrice)) + " " + csCurrencyCode );
                        text_description.setText(csDescription);
                        text_delivery_info.setText(csType);
                        // update_date holds seconds, parsed as an int and scaled to milliseconds
                        // for TimeDifference, so 1000 seconds become 1000000 milliseconds.
                        long csUnixTime = Integer.parseInt(csupdateTime);
                        TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), csUnixTime * 1000, true, myContext);
                        text_update.setText(timeDifference.getDifferenceString());

                        if (csWebsite == null || csWebsite.length() <= 0) {
                            text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }
                        if (csPhone == null || csPhone.length() <= 0) {
                            text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }

                        // For the owner the cart is hidden, the enquire button gets the edit label
                        // and the folder icon becomes an edit icon. Non-owners get the folder icon
                        // that matches csInGroup.
                        if (csOwner.equalsIgnoreCase("1")) {
                            btn_add_cart.setVisibility(View.GONE);
                            text_Enquire.setText(getResources().getString(R.string.id_edit));
                            text_add_cart.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));

                        } else if (csInGroup.equalsIgnoreCase("1")) {
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
                        } else if (csInGroup.equalsIgnoreCase("0")) {
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));
                        }

                        // fetching up to 9 images
                        for (int index = 0; index < imagesArray.length() && index < 9; index++) {
                            JSONObject eventimageObj = imagesArray.getJSONObject(index);
                            eventimageObj.getString("id");
                            eventimageObj.getString("title");
                            String csImageURLType0 = eventimageObj.getString("image_thumb");
                            String csImageURLType1 = eventimageObj.getString("image_medium");
                            String csImageURLType2 = eventimageObj.getString("image_full");
                            String csCoverImage = eventimageObj.getString("coverimage");

                            // Only entries with a full-size URL are kept. Their order comes from
                            // the optional order key and otherwise falls back to the position plus
                            // one, so a third entry without order gets 3.
                            if (csImageURLType2 != null && csImageURLType2.length() > 0) {

                                int nOrderID = index + 1;

                                if (eventimageObj.has("order"))
                                    nOrderID = eventimageObj.getInt("order");
                                MediaInfo imagesInfo = new MediaInfo(nOrderID, csCoverImage,
                                        csImageURLType0, csImageURLType1, csImageURLType2);
                                ItemsImagesList.add(imagesInfo);
                            }
                        }

                        // The list is sorted with sortImageInfoList before the viewer receives it.
                        if (ItemsImagesList.size() > 0) {
                            CommonMethods.sortImageInfoList(ItemsImagesList);
                            viewImage.initImageList(ItemsImagesList, csSaleItemName);
                        }
                        // The distance needs both the user's coordinates, from AppConstants or
                        // onGetMyData, and the listing's; whichever arrives last computes it. The
                        // findDistance result is divided by 1000, so 2500 becomes 2.5, and is
                        // later passed to the delivery check.
                        if(userLatitude != 0 && userLongitude != 0 && csLatitude.length() > 0) {
                            // Find Distance
                            distance = CommonMethods.findDistance(userLatitude, userLongitude, Double.parseDouble(csLatitude), Double.parseDouble(csLongitude));
                            distance = distance / 1000;
                            Logger.errorLog("Distance = " + distance);
                        }
                    }
                    else if (jsonComplete.has("code")) {
                        jsonComplete.getString("code");
                        String csMessage = jsonComplete.getString("Error");
                        showMessageBox("", csMessage, myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };
    /**
     * Stays 0 until both coordinate pairs are known; checkDeliveryAvailability receives it when
     * adding to the cart.
     */
    float distance = 0 ;
    /**
     * Unlike CommonMethods.showMessageBox, this dialog's OK button finishes the activity, so it is
     * used for server error responses after which the listing cannot be shown.
     */
    public void showMessageBox(String title, String CustomMessage, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(
                context,
                android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(title)
                .setMessage(CustomMessage)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                ViewSaleItemActivity.this.finish();

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Opens the loading dialog only if none is showing, since onResume may already have opened
     * one, then fetches the listing on a new thread and reports to getItemtHandler. It must be
     * called from the main thread because it creates a dialog.
     */
    public void getViewSaleItemData() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                JSONObject jsonParam = new JSONObject();
                try {
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonObj = new JSONObject();
                    // The request body is {"data":{"id":<listing id>},"lang":<language code>},
                    // sent through putJSONData to the /vis path of the base URL.
                    jsonData.put("id", csSaleItemID);
                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "View Sale Item Param = " + jsonParam.toString());
                    String csRequestUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vis";
                    AppResponse appResponse = httpRequest.putJSONData(csRequestUrl, jsonParam.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        // The body is read line by line, each line followed by the platform line
                        // separator, and the reader is closed even when reading fails.
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(appResponse.getContent()));

                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuffer.append(line + LineSeparator);
                            }
                        } finally {
                            bufferedReader.close();
                        }
                        String csJSONResponse = stringBuffer.toString();
                        Log.e(AppConstants.TAG, csJSONResponse);
                        jsonObj = new JSONObject(csJSONResponse);
                        getItemtHandler.obtainMessage(1, jsonObj).sendToTarget();
                    } else {
                        getItemtHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a body that is not valid JSON, is reported as what 0
                    // with the network failure text.
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    getItemtHandler.obtainMessage(0, csMessage).sendToTarget();

                }
            }
        });
        thread.start();
    }

    /**
     * A linear, case-insensitive search of the shared option list. It returns an empty string when
     * the id is unknown or the list is empty, so the labels that use it then end in ": ".
     */
    public String getDeliveryOptionName(String csOptionId) {
        for(int index=0; index<deliveryOptionList.size(); index++) {
            if(deliveryOptionList.get(index).csOptionID.equalsIgnoreCase(csOptionId))
                return deliveryOptionList.get(index).csOptionName ;
        }
        return "" ;
    }

    /**
     * Shows a cart dialog with the price, one delivery charge and a subtotal. Save and Checkout
     * both call SaveToCart with the quantity currently shown, and Checkout additionally asks for
     * the checkout screen once the save succeeds.
     */
    public void popupForAddToCart() {
        final View view = inflator.inflate(R.layout.add_cart_popup, null);
        ImageView btnCancel = (ImageView) view.findViewById(R.id.btn_popup_cancel);
        ImageView img_paypal = (ImageView) view.findViewById(R.id.img_paypal);
        ImageView img_plus = (ImageView) view.findViewById(R.id.img_plus);
        ImageView img_minus = (ImageView) view.findViewById(R.id.img_minus);
        TextView text_seller = (TextView) view.findViewById(R.id.text_seller);
        TextView text_product = (TextView) view.findViewById(R.id.text_product);
        TextView id_delivery_charges = (TextView) view.findViewById(R.id.id_delivery_charges);
        TextView id_quantity = (TextView) view.findViewById(R.id.id_quantity);
        TextView id_sub_total = (TextView) view.findViewById(R.id.id_sub_total);

        final TextView item_price = (TextView) view.findViewById(R.id.item_price);
        TextView item_delivery_charges = (TextView) view.findViewById(R.id.item_delivery_charges);
        final TextView text_qty = (TextView) view.findViewById(R.id.text_qty);
        TextView tax_rate_percentage = (TextView) view.findViewById(R.id.tax_rate_percentage);
        final TextView text_sub_total = (TextView) view.findViewById(R.id.text_sub_total);
        LinearLayout layout_delivery_charges = (LinearLayout) view.findViewById(R.id.layout_delivery_charges);
        LinearLayout btn_save = (LinearLayout) view.findViewById(R.id.btn_save);
        LinearLayout btn_check_out = (LinearLayout) view.findViewById(R.id.btn_check_out);

        id_delivery_charges.setText(id_delivery_charges.getText().toString() + ":");
        id_quantity.setText(id_quantity.getText().toString() + ":");
        id_sub_total.setText(id_sub_total.getText().toString() + ":");

        // The quantity buttons start disabled; their listeners below act only if something enables
        // them.
        img_minus.setEnabled(false);
        img_plus.setEnabled(false);

        // The img_paypal icon is hidden when csIsPaypalEnable is "0".
        if (csIsPaypalEnable.equalsIgnoreCase("0")) {
            img_paypal.setVisibility(View.GONE);
        }
        final Dialog uploadDocumentDialog = new Dialog(myContext);
        uploadDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDocumentDialog.setContentView(view);
        uploadDocumentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The delivery charge is the country-wide amount when the seller is in the same country
        // and the international amount otherwise.
        final double n = Double.parseDouble(csItemPrice);
        double tempDeliveryPrice = 0 ;
        if(isSameCountry)
            tempDeliveryPrice = Double.parseDouble(csCountryWideCharges);
        else
            tempDeliveryPrice = Double.parseDouble(csInternationalCharges);

        final double m = tempDeliveryPrice;

        text_seller.setText(getResources().getString(R.string.id_by) + " " + csUserName);
        text_product.setText(text_item_name.getText().toString());
        item_price.setText(String.format("%.2f", Double.parseDouble(csItemPrice)) + " " + csCurrencyCode);
        tax_rate_percentage.setText(getResources().getString(R.string.id_tax_rate_at_price_value) +  " 0%:");
        item_delivery_charges.setText(String.format("%.2f", m) + " " + csCurrencyCode);
        // The subtotal is the price plus one delivery charge, so price 10 and charge 3 give 13.00.
        // Quantity changes multiply only the price, so 2 items give 23.00.
        text_sub_total.setText(String.format("%.2f", n + m) + " " + csCurrencyCode);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Exit");
                uploadDocumentDialog.dismiss();
            }
        });

        img_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int qty = Integer.parseInt(text_qty.getText().toString());
                qty = qty + 1;
                text_qty.setText(String.valueOf(qty));
                text_sub_total.setText(String.format("%.2f", (n * qty) + m) + " " + csCurrencyCode);
            }
        });

        img_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int qty = Integer.parseInt(text_qty.getText().toString());
                // The quantity never drops below 1; at 1 the text is simply rewritten.
                if (qty > 1) {
                    qty = qty - 1;
                }
                text_qty.setText(String.valueOf(qty));
                text_sub_total.setText(String.format("%.2f", (n * qty) + m) + " " + csCurrencyCode);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Save_The_Cart");
                // Save reports as what 2 and keeps the user here; Checkout reports as what 1 and
                // opens CheckOutActivity after a successful save.
                SaveToCart(csSaleItemID, AppConstants.SALE, text_qty.getText().toString(), false);
                uploadDocumentDialog.dismiss();
            }
        });

        btn_check_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Proceed_To_Checkout");
                SaveToCart(csSaleItemID, AppConstants.SALE, text_qty.getText().toString(), true);
                uploadDocumentDialog.dismiss();
            }
        });
        uploadDocumentDialog.show();
    }

    /**
     * Always replaces progressDialog with a new saving dialog, which saveCartHandler dismisses,
     * then posts the cart request from a worker thread.
     */
    public void SaveToCart(final String csItemID, final String csItemType, final String csQuantity, final boolean isCheckout) {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                JSONObject jsonParam = new JSONObject();
                try {
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonObj = new JSONObject();
                    JSONObject itemObj = new JSONObject();
                    // Builds
                    // {"data":{"item":[{"id","item_type","item_qty"}]},"lang":...,"mode":"add"}, a
                    // one-item array, sent to the /atc path.
                    itemObj.put("id", csItemID);
                    itemObj.put("item_type", csItemType);
                    itemObj.put("item_qty", csQuantity);

                    JSONArray itemArray = new JSONArray();
                    itemArray.put(itemObj);

                    jsonData.put("item", itemArray);

                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    jsonParam.put("mode", "add");

                    Log.e(AppConstants.TAG, "Save WACart Param = " + jsonParam.toString());
                    String csRequestUrl = WorkAppApplication.RELEASE_MODE.getBaseURL()
                            + "/atc";
                    AppResponse appResponse = httpRequest.putJSONData(csRequestUrl, jsonParam.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(appResponse.getContent()));

                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuffer.append(line + LineSeparator);
                            }
                        } finally {
                            bufferedReader.close();
                        }
                        String csJSONResponse = stringBuffer.toString();
                        Log.e(AppConstants.TAG, csJSONResponse);
                        jsonObj = new JSONObject(csJSONResponse);
                        // isCheckout is encoded in what, so the handler knows whether to open
                        // checkout after a success.
                        if(isCheckout)
                            saveCartHandler.obtainMessage(1, jsonObj).sendToTarget();
                        else
                            saveCartHandler.obtainMessage(2, jsonObj).sendToTarget();

                    } else {
                        saveCartHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    saveCartHandler.obtainMessage(0, csMessage).sendToTarget();

                }
            }
        });
        thread.start();
    }

    /**
     * what 1 and 2 carry the response. A data object with status success counts one more cart
     * entry and, for 1, opens checkout for a result. A result object with another status shows its
     * reason when a code is present, and -1 only dismisses the dialog.
     */
    Handler saveCartHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1 || msg.what == 2) {
                try {
                    JSONObject jsonComplete = (JSONObject) msg.obj;
                    if (jsonComplete.has("data")) {
                        JSONObject dataObj = jsonComplete.getJSONObject("data");
                        String csStatus = dataObj.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            // csCartItem must hold an integer string from the listing load, so "2"
                            // becomes "3".
                            int nCartItem = Integer.parseInt(csCartItem);
                            nCartItem = nCartItem + 1;
                            csCartItem = String.valueOf(nCartItem);

                            if (msg.what == 1) {
                                boolean isPaypalEnable = false;
                                if (csIsPaypalEnable.equalsIgnoreCase("1"))
                                    isPaypalEnable = true;

                                Intent intent = new Intent(myContext, CheckOutActivity.class);
                                intent.putExtra("isPaypal", isPaypalEnable);
                                // A RESULT_OK from checkout reloads the listing in
                                // onActivityResult.
                                startActivityForResult(intent, CHECKOUT_ACTIVITY);
                            }
                        }

                    } else if (jsonComplete.has("result")) {
                        JSONObject resultObj = jsonComplete.getJSONObject("result");
                        String csStatus = resultObj.getString("status");
                        if (!csStatus.equalsIgnoreCase("success")) {
                            if (resultObj.has("code")) {
                                resultObj.getString("code");
                                String csMessage = resultObj.getString("reason");
                                CommonMethods.showMessageBox("", csMessage, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * A successful result from either screen reloads the listing, and other codes or cancelled
     * results leave it unchanged; only the checkout branch first checks that a listing id exists.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        if (requestCode == CHECKOUT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                if (csSaleItemID != null && csSaleItemID.length() > 0) {
                    getViewSaleItemData();
                }
            }
        }
        else if(requestCode == ADD_GROUP_INTENT) {
            if (resultCode == RESULT_OK) {
                getViewSaleItemData();
            }
        }
    }

    /**
     * Confirms the folder named by csGroupName, which the picker stored before calling
     * UpdateGroupEntity. OK reloads the listing so the folder state and icon update.
     */
    public void AddBookmarkMessage() {
        try {
            String csMessage = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), csGroupName);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getViewSaleItemData();
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateMyGroup(boolean isAdded) {
        if (isAdded) {
            AddBookmarkMessage();
        }
        else
            getViewSaleItemData();
    }

    /**
     * Asks whether to unblock the seller. On Unblock, a BlockUnBlockContact unblocks csJabberId
     * and reports through updateContactHandler, which clears isBlocked and continues with
     * SendMessage.
     */
    public void UnBlockMessage() {
        try {
            String csMessage = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BlockUnBlockContact blockUnBlockContact = new BlockUnBlockContact(myContext);
                    blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {

                        @Override
                        public void onBlockUnBlockResult(boolean isSuccess,
                                                         boolean isBlocked, String csContactID, String csContactName,
                                                         String csJabberID) {
                            if (isSuccess) {
                                updateContactHandler.sendEmptyMessage(1);
                            } else {
                                updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                            }
                        }

                        @Override
                        public void onBlockListUpdate(boolean isSuccess) {
                        }
                    });
                    blockUnBlockContact.unblockXMPPUser(csUserID, csUserName, csJabberId);

                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the unblock result onto the handler's thread; what 1 continues into messaging and what
     * 0 shows the error text.
     */
    Handler updateContactHandler = new Handler()
    {
        // Handle message from thread
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                isBlocked = false;
                SendMessage();
            } else if (msg.what == 0) {
                String eventData = (String) msg.obj;
                CommonMethods.showMessageBox("",
                        eventData, myContext);
            }
        }
    };

    MyInfo myInfo;

    @Override
    public void onFail(boolean isFail) {
        if(isFail) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onGetMyData(JSONObject resultData) {
        String csLatitude, csLongitude ;
        try {
            csLatitude = resultData.getString("Userlatitude");
            csLongitude = resultData.getString("Userlongitude");

            userLatitude = Double.parseDouble(csLatitude);
            userLongitude = Double.parseDouble(csLongitude);
            if(this.csLatitude != null && this.csLatitude.length() > 0) {
                // Find Distance
                distance = CommonMethods.findDistance(userLatitude, userLongitude, Double.parseDouble(this.csLatitude), Double.parseDouble(this.csLongitude));
                distance = distance / 1000;
                Logger.errorLog("Distance = " + distance);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    double userLatitude = 0, userLongitude = 0;

    /**
     * OK on a failed delivery check leads into contacting the seller, unblocking them first when
     * isBlocked is set.
     */
    public void showFailedAddCartMessageBox(String csMessage) {
        new AlertDialog.Builder(new ContextThemeWrapper(
                myContext,
                android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle("")
                .setMessage(csMessage)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                if (isBlocked) {
                                    UnBlockMessage();
                                } else {
                                    SendMessage();
                                }
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Request code 100 must match the case in onRequestPermissionsResult, which continues to the
     * charge confirmation when the permission is granted.
     */
    public void CallOnPhone() {
        // Check For permissions
        int result = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE);

        if (result == PackageManager.PERMISSION_GRANTED){
            confirmCallOnMobile();
        } else {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmCallOnMobile();
                }
                else{
                    showPermissionPopup();
                }
                return;
            }
        }
    }

    /**
     * Adds the telephone label only when the permission is still denied and the platform says no
     * rationale should be shown, then strips the trailing ", ", so the label plus ", " becomes the
     * bare label. With nothing collected, no dialog appears.
     */
    public void showPermissionPopup(){
        String csPermission = "";
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(myContext,Manifest.permission.CALL_PHONE)){
            }else{
                csPermission += getResources().getString(R.string.id_telephone) + ", ";
            }
        }

        if(csPermission.length() > 0){
            csPermission = csPermission.substring(0, csPermission.length() - 2 );

            String csMsgFormat = getResources().getString(R.string.id_permission_denied_msg);
            String csMsg = String.format(csMsgFormat, csPermission);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMsg);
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
     * Warns about local or international call charges depending on isSameCountry; only Proceed
     * places the call.
     */
    public void confirmCallOnMobile() {
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(
                            myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            if(isSameCountry)
                builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            else
                builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));

            builder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callOnMobile();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callOnMobile() {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT",
                "Call", "Enquired");
        // The call starts only with a non-empty number, and any failure, including a missing
        // permission, is shown as a toast.
        if (csPhone.length() > 0) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + csPhone));
                startActivity(callIntent);
            } catch (SecurityException e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The call tracking action is sent whether or not a call was started.
        ActivityTracking activityTracking = new ActivityTracking(this);
        activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call, csPhone);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Centres the map at zoom 10 on the listing's coordinates, which must already hold numbers
        // parsed from the response.
        double latitude = Double.parseDouble(csLatitude);
        double longitude = Double.parseDouble(csLongitude);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
    }
}
