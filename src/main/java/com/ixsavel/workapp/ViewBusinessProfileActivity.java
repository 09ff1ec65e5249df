/*
 * Shows one business listing loaded from the server and lets the viewer act on it: contact or call
 * the business, open its website in an embedded web view, message the owner, rate it, share it, or
 * file it in a folder. onCreate reads the business id from the launching intent, and onResume
 * starts getBusinessProfileData. That method runs the request on a worker thread and posts the
 * JSON reply to getBusinessProfileHandler, which fills the fields and views on the main thread.
 * The click handler, the MyGroups callbacks and the dialogs all read those fields, so they act
 * only after a profile has loaded. bRefresh decides whether the next onResume reloads; actions
 * that leave for another screen set it back to true.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppWebClient;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own views, the map-ready callback and the folder callbacks from MyGroups,
 * so it registers itself as the listener in each place.
 */
public class ViewBusinessProfileActivity extends FragmentActivity implements android.view.View.OnClickListener, OnMapReadyCallback, MyGroups.MyGroupsListener
{
    /**
     * Set to this in init and used both as the Context and as the click listener, so it must be
     * assigned before any view listener or helper is created.
     */
    ViewBusinessProfileActivity myContext;
    LayoutInflater inflator;

    ScrollView scrollLayout;

    RelativeLayout add_group_layout;
    RelativeLayout refresh_layout;
    LinearLayout layout_promotion;
    LinearLayout layout_add_promotion;
    LinearLayout layout_product;
    LinearLayout layout_add_product;

    ImageView btn_cancel;
    ImageView img_add_group;
    ImageView img_share;

    TextView text_update_date;
    TextView text_business_description;
    TextView text_business_name;
    TextView text_address;
    TextView text_delivery_info;
    TextView text_call;
    TextView text_website;
    TextView text_Enquire;
    TextView text_entity_status;

    LinearLayout call_layout;
    LinearLayout btn_enquire;
    LinearLayout enquire_popup;
    LinearLayout message_layout;
    LinearLayout website_layout;
    LinearLayout rating_layout;

    WebView webView;

    private Dialog groupDialog;

    MyGroups myGroups;
    MessageModuleParser messageModuleParser;
    MediaInfo businessMediaInfo;

    /**
     * Set from the reply's "shop" value (1 means true) and passed on unchanged to the settings
     * screen.
     */
    boolean isDigitalShop = false;

    String csUserID;
    String csUserName;
    String csBusinessID = "";
    String csBusinessName = "";
    String csAddress;
    String csDeliveryOption;
    String csDeliveryType;
    String csCountryWideCharges;
    String csInternationalCharges;

    String csLatitude;
    String csLongitude;
    String csInGroup;
    String csGroupID;
    String csGroupName;
    String csWebsite;
    String csPhone;
    String csEmail;
    String csOwner;
    String csTrackingID;
    String csCurrencyCode;
    /**
     * Starts empty and is replaced on each load by the locally known chat id. It is cleared again
     * when no stored conversation exists, and SendMessage picks an existing thread or a new
     * message by whether it is empty.
     */
    String csMessageThreadID = "";
    /**
     * Listing status string from the reply; compared against the deactivated, expired and
     * under-review constants and passed to the settings screen.
     */
    String csStatus = "";

    /**
     * Passed as the starting image index when the full-screen viewer is opened.
     */
    int nSelectedImageIndex = 0;
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    ArrayList<MediaInfo> businessImageList = new ArrayList<MediaInfo>();
    String csJabberId = "";
    /**
     * Block state of the owner's chat address, read on each load; when true, a message click asks
     * to unblock before sending.
     */
    boolean isBlocked = false;
    /**
     * True after a load unless the status is deactivated, expired or under review. Share, rating
     * and adding to a folder return early while it is false.
     */
    boolean isAvailable = false;
    /**
     * Chooses between the local and the international call-charge warning in confirmCallOnMobile.
     */
    boolean isSameCountry = false;
    /**
     * Request code for the AddGroup screen, matched in onActivityResult.
     */
    int ADD_GROUP_INTENT = 1001;
    /**
     * Obtained in navigationBarInit; onResume dereferences it, so navigationBarInit must run in
     * onCreate before the first resume.
     */
    BottomNavigationBar bottomNavigationBar = null;
    View navigation;
    /**
     * True at start so the first onResume loads the profile. It is cleared after each load attempt
     * and set again before leaving for the settings or message screens, so returning reloads.
     */
    boolean bRefresh = true;
    /**
     * Created by getBusinessProfileData and dismissed by getBusinessProfileHandler, so that
     * handler relies on a load having started first.
     */
    ProgressDialog progressDialog;

    ViewImage viewImage;
    View view_image;

    @Override
    protected void onResume() {
        super.onResume();

        // The bottom bar is told not to save each time this screen comes back to the front.
        bottomNavigationBar.setRequiredSave(false);

        // The load runs at most once per time the flag is set. The flag is cleared even when there
        // is no network, so nothing retries until an action sets it again.
        if(bRefresh) {
            if (!CommonMethods.isNetworkAvailable(myContext)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            } else {
                // A null or empty id skips the request, leaving the screen unfilled and every
                // click ignored.
                if (csBusinessID != null && csBusinessID.length() > 0) {
                    getBusinessProfileData();
                }
            }
            bRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before the views are built so it applies to the layout inflated below.
        if(CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_business_profile);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // getExtras() must be non-null here or onCreate throws. The id itself may be missing, in
        // which case onResume skips the load.
        csBusinessID = getIntent().getExtras().getString("csBusinessID");

        // init runs first because navigationBarInit passes myContext, which init assigns.
        init();
        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings menu item is consumed without any action.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // When this is the only activity in the task, back asks for exit confirmation instead of
        // closing straight away.
        if(myContext.isTaskRoot())
        {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes this activity and No only closes the dialog. Any exception while building the
     * dialog is printed and swallowed.
     */
    public void exitMessage()
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void init()
    {
        // myContext is assigned first because every listener registration and helper constructor
        // below takes it.
        myContext = this;
        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        messageModuleParser = new MessageModuleParser(myContext);


        view_image = (View) findViewById(R.id.view_image);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        img_add_group = (ImageView) findViewById(R.id.img_add_group);
        img_share = (ImageView) findViewById(R.id.img_share);
        text_business_name = (TextView) findViewById(R.id.text_business_name);
        text_update_date = (TextView) findViewById(R.id.text_update_date);
        text_address = (TextView)findViewById(R.id.text_address);
        text_business_description = (TextView)findViewById(R.id.text_business_description);
        text_delivery_info = (TextView)findViewById(R.id.text_delivery_info);
        text_call = (TextView)findViewById(R.id.text_call);
        text_website = (TextView)findViewById(R.id.text_website);
        text_Enquire = (TextView)findViewById(R.id.text_Enquire);
        text_entity_status = (TextView)findViewById(R.id.text_entity_status);

        btn_enquire = (LinearLayout)findViewById(R.id.btn_enquire);
        enquire_popup = (LinearLayout)findViewById(R.id.enquire_popup);
        message_layout = (LinearLayout)findViewById(R.id.message_layout);
        call_layout = (LinearLayout)findViewById(R.id.call_layout);
        website_layout = (LinearLayout)findViewById(R.id.website_layout);
        rating_layout = (LinearLayout)findViewById(R.id.rating_layout);
        layout_promotion = (LinearLayout) findViewById(R.id.layout_promotion);
        layout_add_promotion = (LinearLayout) findViewById(R.id.layout_add_promotion);
        layout_product = (LinearLayout) findViewById(R.id.layout_product);
        layout_add_product = (LinearLayout) findViewById(R.id.layout_add_product);
        add_group_layout = (RelativeLayout)findViewById(R.id.add_group_layout);
        refresh_layout = (RelativeLayout)findViewById(R.id.refresh_layout);
        scrollLayout = (ScrollView)findViewById(R.id.scrollLayout);
        webView = (WebView)findViewById(R.id.webView);
        // Only these eight controls route clicks to onClick; the switch there has cases for more
        // ids than are registered here.
        btn_cancel.setOnClickListener(myContext);
        img_add_group.setOnClickListener(myContext);
        img_share.setOnClickListener(myContext);
        btn_enquire.setOnClickListener(myContext);
        message_layout.setOnClickListener(myContext);
        call_layout.setOnClickListener(myContext);
        website_layout.setOnClickListener(myContext);
        rating_layout.setOnClickListener(myContext);

        // MyGroups reports folder lists and folder updates back through onGetMyGroups,
        // onUpdateMyGroup and onGetMyGroupsFailed.
        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        // The business website is loaded inside this view with JavaScript enabled. The Close
        // button hides it again and shows the scroll content.
        webView.setWebViewClient(new AppWebClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // ViewImage draws the logo and image gallery into the view_image area; the load handler
        // feeds it later.
        viewImage = new ViewImage(myContext, view_image);

        // Tablets get the gallery's background colour and its isShowNormal mode.
        if(getResources().getBoolean(R.bool.isTablet)) {
            viewImage.setBackgroundColor();
            viewImage.isShowNormal = true;
        }
    }

    public void navigationBarInit()
    {
        navigation = findViewById(R.id.navigation);
        // A shared bar instance comes from the application, is bound to this screen's navigation
        // view, and gets the search tab highlighted.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("VIEW_BUSINESS_PROFILE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);

        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are ignored until a load sets a non-empty name. This guarantees csOwner,
        // csInGroup, csWebsite and the other reply fields are set before any branch reads them.
        if(csBusinessName != null && csBusinessName.length() > 0) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Header_Tab_Bar", "Close");
                    // The first Close press backs out of the website view to the profile; a press
                    // while the profile is showing finishes the screen.
                    if(webView.getVisibility() == View.VISIBLE)
                    {
                        webView.setVisibility(View.GONE);
                        scrollLayout.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                    break;

                case R.id.btn_enquire:

                    // Acting requires a logged-in user, meaning both stored keys are non-empty;
                    // otherwise the login screen opens.
                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                        // For a viewer who is not the owner ("0"), the button toggles the contact
                        // popup. For any other owner value, it opens the settings screen with the
                        // loaded status and delivery details, and bRefresh makes the return reload
                        // them.
                        if (csOwner.equalsIgnoreCase("0")) {
                            if (enquire_popup.getVisibility() == View.VISIBLE) {
                                enquire_popup.setVisibility(View.GONE);
                            } else {
                                enquire_popup.setVisibility(View.VISIBLE);
                            }
                        } else
                        {
                            bRefresh = true;
                            Intent intent = new Intent(myContext, BusinessProfileSettingsActivity.class);
                            intent.putExtra("csBusinessID", csBusinessID);
                            intent.putExtra("csBusinessName", csBusinessName);
                            intent.putExtra("csStatus", csStatus);
                            intent.putExtra("isDigitalShop", isDigitalShop);
                            intent.putExtra("isFromView", true);
                            intent.putExtra("csDeliveryOption", csDeliveryOption);
                            intent.putExtra("csDeliveryType", csDeliveryType);
                            intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                            intent.putExtra("csInternationalCharges", csInternationalCharges);
                            startActivity(intent);
                        }
                    } else {
                        CommonMethods.openLoginActivity(myContext);
                    }
                    break;
                // The full-screen viewer opens only when the last load produced at least one
                // image. It receives the whole list, the start index and the shown name.
                case R.id.img_logo:
                case R.id.img_fullscreen:
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Larger_Image", "Click_To_View");
                    if (businessImageList.size() > 0) {
                        Intent intent = new Intent(myContext, FullScreenImage.class);
                        intent.putExtra("imageIndex", nSelectedImageIndex);
                        intent.putExtra("mediaInfoList", businessImageList);
                        intent.putExtra("Title", text_business_name.getText().toString());
                        intent.putExtra("isViewOnly", true);
                        startActivity(intent);
                    }
                    break;

                case R.id.call_layout:
                    // CallOnPhone may only request permission here; the actual call follows from
                    // the permission result. Any exception is printed, and the popup closes either
                    // way.
                    try {
                        CallOnPhone();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    enquire_popup.setVisibility(View.GONE);
                    break;
                case R.id.website_layout:

                    Log.d("Testing", "onClick:  viewbusinessprofileactivity");
                    // An empty website does nothing beyond closing the popup. Otherwise the URL is
                    // normalised by formattedUrl and stored back, so a later click reuses the
                    // formatted form. The page then replaces the scroll content.
                    if(csWebsite.length() > 0)
                    {
                        csWebsite  = CommonMethods.formattedUrl(csWebsite);
                        Log.d("WebsiteCheck", "onClick: ViewBusinessProfileActivity"+csWebsite);
                        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Website", "Enquired");
                        webView.loadUrl(csWebsite);
                        webView.setVisibility(View.VISIBLE);
                        scrollLayout.setVisibility(View.GONE);
                        enquire_popup.setVisibility(View.GONE);
                    } enquire_popup.setVisibility(View.GONE);
                    break;

                case R.id.img_add_group:
                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                        // Folder changes need the network, so the click stops here with an error
                        // box when it is offline.
                        if (!CommonMethods.isNetworkAvailable(myContext)) {
                            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                            return;
                        }

                        // For owners the load handler shows an edit icon on this button, so
                        // tapping it opens the settings screen instead of folder actions.
                        if (csOwner.equalsIgnoreCase("1")) {
                            Intent intent = new Intent(myContext, BusinessProfileSettingsActivity.class);
                            intent.putExtra("csBusinessID", csBusinessID);
                            intent.putExtra("csBusinessName", csBusinessName);
                            intent.putExtra("csStatus", csStatus);
                            intent.putExtra("isDigitalShop", isDigitalShop);
                            intent.putExtra("isFromView", true);
                            intent.putExtra("csDeliveryOption", csDeliveryOption);
                            intent.putExtra("csDeliveryType", csDeliveryType);
                            intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                            intent.putExtra("csInternationalCharges", csInternationalCharges);
                            startActivity(intent);

                        } else {
                            // in_groups "0" means the listing is in none of the user's folders. In
                            // that case the user's folders that lack it are fetched, and the reply
                            // arrives in onGetMyGroups. Otherwise removal from csGroupID is
                            // confirmed. Only adding is blocked for unavailable listings; removal
                            // is still offered.
                            if (csInGroup.equalsIgnoreCase("0"))
                            {
                                if(!isAvailable)
                                {
                                    return;
                                }
                                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Group_Function", "Used");
                                myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.BUSINESS, "notingroups");
                            } else {
                                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Group_Function", "Used");
                                UnGroupEntityMessage(csGroupID, csBusinessID, AppConstants.BUSINESS);
                            }
                        }
                    } else {
                        CommonMethods.openLoginActivity(this);
                    }
                    break;

                case R.id.img_share:
                    if(!isAvailable)
                    {
                        return;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Result", "Shared");
                    // Both private-option flags are true only when the viewer owns the listing.
                    boolean isAllowPrivateOption = (csOwner.equalsIgnoreCase("1")? true:false);
                    ShareApp.shareCreatedViewedProfilePost(myContext, csBusinessName, AppConstants.BUSINESS, csBusinessID, isAllowPrivateOption, isAllowPrivateOption);
                    break;

                case R.id.message_layout:

                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {

                        // A blocked owner must be unblocked first. After a successful unblock,
                        // updateContactHandler continues into SendMessage.
                        if(isBlocked)
                        {
                            UnBlockMessage();
                        } else
                        {
                            SendMessage();
                        }

                    } else {
                        CommonMethods.openLoginActivity(myContext);
                    }
                    break;

                // The ratings screen receives the business id and the BUSINESS type, and opens
                // only for available listings.
                case R.id.rating_layout:
                    if(!isAvailable)
                    {
                        return;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "RATINGS", "Enquired");
                    Intent intent = new Intent(myContext, ViewRatingActivity.class);
                    intent.putExtra("csID", csBusinessID);
                    intent.putExtra("csType", AppConstants.BUSINESS);
                    startActivity(intent);

                    enquire_popup.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The folder list from MyGroups becomes this screen's list. The "new folder" entry with id
     * "-1" is appended to that same list object, so the picker always ends with it and the size
     * check always passes.
     */
    public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList)
    {
        this.groupInfoList = groupInfoList;
        GroupInfo info = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus), "", "", null, AppConstants.GENERAL_GROUP);
        this.groupInfoList.add(info);
        if(this.groupInfoList.size() > 0)
        {
            showAddGroupView();
        }
    }

    /**
     * Both paths lead to a reload. Success first shows the saved-in-folder message, whose OK
     * reloads; failure reloads at once so the folder icon matches the server again.
     */
    public void onUpdateMyGroup(boolean isSuccess)
    {
        if(isSuccess)
        {
            AddBookmarkMessage();
        }else{
            getBusinessProfileData();
        }
    }

    /**
     * Shows the code and reason from MyGroups on two lines.
     */
    public void onGetMyGroupsFailed(String errorCode, String errorReason)
    {
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + errorCode + "\n" + getResources().getString(R.string.id_error_reason) + " " + errorReason, myContext);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Needs a loaded profile, because Double.parseDouble throws on a null or non-numeric
        // coordinate string.
        double latitude = Double.parseDouble(csLatitude);
        double longitude = Double.parseDouble(csLongitude);
        new LatLng(latitude, longitude);
    }

    public void SendMessage() {
        // Set so that returning from the message screens reloads the profile and picks up a newly
        // created chat thread.
        bRefresh = true;
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Message", "Enquired");
        // The recipient is the listing's owner, built from the loaded user id and name, with a
        // chat address made from csJabberId.
        AppContact contact = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
        contact.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);

        ArrayList<AppContact> contactList = new ArrayList<AppContact>();
        contactList.add(contact);

        // Users without a registered phone number are sent to register it first, carrying the
        // recipient list; no message screen opens in that case.
        if(AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0) {
            Intent intent = new Intent(myContext, RegisterMobileActivity.class);
            intent.putExtra("appContacts", contactList);
            startActivity(intent);
        } else {
            // The prefilled text fills the enquiry template with the sender's first name, the
            // business name and the word for profile.
            String message = String.format(getResources().getString(R.string.id_enquire_message_detail_text), AppConstants.appContact.csFirstName, csBusinessName, getResources().getString(R.string.id_profile));

            // When a stored conversation exists, it opens with the text prefilled. Otherwise a
            // new-message screen starts with the recipient and marks itself as an enquiry. Both
            // receive the business id and tracking id.
            if (csMessageThreadID != null && csMessageThreadID.length() > 0) {
                Intent intent1 = new Intent(myContext, ViewMessagesActivity.class);
                intent1.putExtra("message", message);
                intent1.putExtra("chat_id", csMessageThreadID);
                intent1.putExtra("type", AppConstants.BUSINESS);
                intent1.putExtra("id", csBusinessID);
                intent1.putExtra("csTrackingID", csTrackingID);
                startActivity(intent1);
            } else {
                Intent intent1 = new Intent(myContext, NewMessageActivity.class);
                intent1.putExtra("message", message);
                intent1.putExtra("appContacts", contactList);
                intent1.putExtra("type", AppConstants.BUSINESS);
                intent1.putExtra("id", csBusinessID);
                intent1.putExtra("csTrackingID", csTrackingID);
                intent1.putExtra("isEnquire",true);
                startActivity(intent1);
            }
        }
        enquire_popup.setVisibility(View.GONE);
    }

    public void showAddGroupView()
    {
        // The folder picker dialog is rebuilt on every call from the current groupInfoList.
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View popupView = inflater.inflate(R.layout.add_group_popup, null);

        TextView txt_title = (TextView) popupView.findViewById(R.id.popup_title);
        ListView group_list = (ListView) popupView.findViewById(R.id.group_list);
        ImageView btn_popup_cancel = (ImageView) popupView.findViewById(R.id.btn_popup_cancel);

        txt_title.setText(getResources().getString(R.string.id_add_to_folder));
        GroupAdapter adapter = new GroupAdapter(myContext, groupInfoList);
        group_list.setAdapter(adapter);
        adapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(popupView);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // On tablets the dialog gets a fixed size converted from dp; phones keep the default
        // dialog size.
        if (getResources().getBoolean(R.bool.isTablet)) {
            int width = CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext);
            int height = CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext);
            groupDialog.getWindow().setLayout(width, height);
        }

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int  pos, long arg3) {
                // The dialog closes before acting, so a slow update or the AddGroup screen starts
                // with the picker gone.
                groupDialog.dismiss();
                GroupInfo info = groupInfoList.get(pos);
                // Picking a real folder stores its name for AddBookmarkMessage and adds the
                // listing to it. The "-1" entry opens AddGroup for a result, and onActivityResult
                // reloads when it returns RESULT_OK.
                if(!info.csGroupID.equalsIgnoreCase("-1"))
                {
                    csGroupName = info.csGroupName;
                    myGroups.UpdateGroupEntity(info.csGroupID, csBusinessID, AppConstants.BUSINESS, true, true);
                } else {
                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage",false);
                    intent.putExtra("csItemId", csBusinessID);
                    intent.putExtra("csItemName", csBusinessName);
                    intent.putExtra("csItemType", AppConstants.BUSINESS);
                    startActivityForResult(intent, ADD_GROUP_INTENT);
                }

            }
        });
    }

    /**
     * Renders one row per folder showing its name; built by showAddGroupView over groupInfoList.
     */
    public class GroupAdapter extends ArrayAdapter<GroupInfo> {
        Context myGroupsContext;
        public GroupAdapter(Context context, ArrayList<GroupInfo> objects)
        {
            super(context, 0, objects);

            myGroupsContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reads the row data from the activity's groupInfoList, the list showAddGroupView
            // passes to the constructor.
            GroupInfo info = groupInfoList.get(position);
            // A new row view is inflated for every position
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent,
                    false);

            // Lookup view for data population
            TextView txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);
            txt_group_name.setText(info.csGroupName);
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Asks before removing the listing from a folder. Yes calls UpdateGroupEntity with the add
     * flag false, and the outcome comes back through onUpdateMyGroup. The three ids are captured
     * as final parameters for the listener.
     */
    public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csBusinessName, getResources().getString(R.string.id_folder)));
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType, false, true);
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void getBusinessProfileData()
    {
        // The progress dialog cannot be cancelled by back or an outside touch, so the screen stays
        // blocked until the handler dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The request runs off the main thread and never touches views. Every outcome is posted to
        // getBusinessProfileHandler, which runs on the thread that created the activity.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try
                {
                    // The body has the shape {"data":{"id":"<business id>"},"lang":"<code>"}.
                    JSONObject params = new JSONObject();
                    JSONObject param = new JSONObject();
                    JSONObject latlonJsonObj = new JSONObject();
                    param.put("id", csBusinessID);
                    params.put("data", param);
                    params.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "View Business Profile Param = " + params.toString());
                    // Posted to the /vbp path under the base URL of the current release mode.
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vbp", params.toString(), true);

                    // Only a 200 reply has its body read. Any other status sends what -1, which
                    // only dismisses the progress dialog and clears the images, without a message.
                    if (appResponse.getStatusCode() == 200)
                    {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System.getProperty("line.separator");
                        try {
                            // Lines are joined with the platform line separator; JSON parsing
                            // ignores that whitespace.
                            while ((line = rd.readLine()) != null)
                                result.append(line + LineSeparator);
                        } finally {
                            rd.close();
                        }

                        String response = result.toString();

                        Log.e(AppConstants.TAG, response);

                        JSONObject job = new JSONObject(response);

                        getBusinessProfileHandler.obtainMessage(1, job).sendToTarget();
                        return;
                    }
                    getBusinessProfileHandler.sendEmptyMessage(-1);
                } catch(Exception ex) {
                    ex.printStackTrace();
                    String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getBusinessProfileHandler.obtainMessage(0, csMessage).sendToTarget();
                }
            }
        }).start();
    }

    Handler getBusinessProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The dialog is dismissed first for every message kind, so a parse error below still
            // unblocks the screen.
            progressDialog.dismiss();
            // The image list is cleared for every reply, so after a failed reload the full-screen
            // viewer has nothing to open.
            businessImageList.clear();
            if(msg.what == 1)
            {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    // Only the first element of the businessprofile array is used. A reply with an
                    // error "code" instead goes to the closing error box.
                    if (response.has("businessprofile")) {
                        JSONArray businessProfileArray = response.getJSONArray("businessprofile");
                        JSONObject businessProfileObject = businessProfileArray.getJSONObject(0);

                        csUserID = businessProfileObject.getString("userid");
                        csUserName = businessProfileObject.getString("firstname") + " " + businessProfileObject.getString("lastname");
                        csBusinessName = businessProfileObject.getString("name");
                        String csBusinessDesc = businessProfileObject.getString("description");
                        String csUpdateDate = businessProfileObject.getString("updatedate");
                        csAddress = businessProfileObject.getString("area");
                        // The address is joined from area, city and country. Area "North" with
                        // city "Lakeside" and country "Norland" gives "North, Lakeside, Norland",
                        // and an empty area gives "Lakeside, Norland".
                        csAddress = csAddress != null && csAddress.length() > 0 ? csAddress + ", " + businessProfileObject.getString("city") : businessProfileObject.getString("city");
                        csAddress = csAddress != null && csAddress.length() > 0 ? csAddress + ", " + businessProfileObject.getString("countryname") : businessProfileObject.getString("countryname");
                        csLatitude = businessProfileObject.getString("latitude");
                        csLongitude = businessProfileObject.getString("longitude");
                        csInGroup = businessProfileObject.getString("in_groups");
                        csGroupID = businessProfileObject.getString("group_id");
                        csWebsite = businessProfileObject.getString("website");
                        csPhone = businessProfileObject.getString("phone");
                        csOwner = businessProfileObject.getString("owner");
                        csTrackingID = businessProfileObject.getString("ActivityTrackingId");
                        csCurrencyCode = businessProfileObject.getString("CurrencyCode");
                        csMessageThreadID = businessProfileObject.getString("MessageThreadId");
                        csStatus = businessProfileObject.getString("status");
                        csDeliveryOption = businessProfileObject.getString("DeliveryChargeOptionInd");
                        csDeliveryType = businessProfileObject.getString("DeliveryChargeTypeId");
                        csCountryWideCharges = businessProfileObject.getString("CountryWideDeliveryChargeAmt");
                        csInternationalCharges = businessProfileObject.getString("InternationalDeliveryChargeAmt");
                        // getInt throws JSONException when the key is missing or not a number;
                        // that is caught below and shown as a message box.
                        isDigitalShop = (businessProfileObject.getInt("shop") == 1 ? true :false);
                        isSameCountry = (businessProfileObject.getInt("isSameCountry") == 1 ? true :false);
                        String deliveryInfo = businessProfileObject.getString("address");
                        JSONArray businessProductArray = businessProfileObject.getJSONArray("products");
                        JSONArray businessPromotionArray = businessProfileObject.getJSONArray("promotions");
                        JSONArray businessImagesArray = businessProfileObject.getJSONArray("images");

                        // The owner's chat address is the user id, "@" and the XMPP domain. Block
                        // state and the chat id are then read locally from it, replacing the
                        // MessageThreadId from the server.
                        csJabberId = csUserID + "@" + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
                        isBlocked = MyXMPP.isUserBlocked(csJabberId);
                        csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);
                        // When there is no stored conversation, the id is cleared, so SendMessage
                        // starts a new message instead of opening a thread.
                        if(!messageModuleParser.isConversationInDB(csMessageThreadID))
                        {
                            csMessageThreadID = "";
                        }

                        // Availability and the status label are reset on every load before the
                        // three status checks, so a reactivated listing becomes usable after a
                        // reload.
                        isAvailable = true;
                        text_entity_status.setVisibility(View.GONE);

                        if(csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                        {
                            text_entity_status.setText(getResources().getString(R.string.id_de_activated));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        } else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
                        {
                            text_entity_status.setText(getResources().getString(R.string.id_expired));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        } else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW))
                        {
                            text_entity_status.setText(getResources().getString(R.string.id_under_review));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        text_business_name.setText(csBusinessName);
                        text_address.setText(csAddress);
                        text_delivery_info.setText(deliveryInfo);
                        text_business_description.setText(csBusinessDesc);
                        // updatedate is epoch seconds parsed as an int and widened to long before
                        // multiplying. For example, 1700000000 * 1000 is 1.7e12, far beyond the
                        // int range.
                        int epoch = Integer.parseInt(csUpdateDate);
                        TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), (long)epoch * 1000, false, myContext);
                        text_update_date.setText(timeDifference.getDifferenceString());

                        // A missing website or phone only greys the text. Clicks still arrive, and
                        // the website and call paths then do nothing because the string is empty.
                        if(csWebsite == null || csWebsite.length() <= 0) {
                            text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }

                        if(csPhone == null || csPhone.length() <= 0) {
                            text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }

                        // Owners see an Edit label and edit icon. Other viewers see a folder icon
                        // chosen by in_groups, and a value other than "0" or "1" leaves the icon
                        // unchanged.
                        if(csOwner.equalsIgnoreCase("1"))
                        {
                            text_Enquire.setText(getResources().getString(R.string.id_edit));
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
                        } else
                        {
                            if (csInGroup.equalsIgnoreCase("1")) {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
                            } else if (csInGroup.equalsIgnoreCase("0")) {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));
                            }
                        }

                        // An empty promotions array hides the section. Each entry's id, names,
                        // text and expiry are read, and a missing key throws into the
                        // JSONException handler.
                        if(businessPromotionArray.length() <= 0) {
                            layout_promotion.setVisibility(View.GONE);
                        } else
                        {
                            for(int index = 0; index < businessPromotionArray.length(); index++)
                            {
                                JSONObject businessPromotionObject = businessPromotionArray.getJSONObject(index);
                                String csId = businessPromotionObject.getString("id");
                                String csBusinessId = businessPromotionObject.getString("businessid");
                                String csName = businessPromotionObject.getString("name");
                                String csTxt = businessPromotionObject.getString("text");
                                String csExpireDate = businessPromotionObject.getString("expiredate");
                                long nExpire = businessPromotionObject.getLong("expires");
                                // Only promotions with expires greater than 0 read their image
                                // object and parse the expiry date as an int.
                                if(nExpire > 0) {
                                    JSONObject imagePathObject = businessPromotionObject.getJSONObject("image");
                                    String csMediumImgPath = "";
                                    if(imagePathObject.has("image_medium")) {
                                        csMediumImgPath = imagePathObject.getString("image_medium");
                                    }
                                    int epoch_date = Integer.parseInt(csExpireDate);

                                }
                            }
                        }

                        // An empty products array hides the section. For non-empty arrays each
                        // product's fields are read with getters that throw on missing keys.
                        if(businessProductArray.length() <= 0) {
                            layout_product.setVisibility(View.GONE);
                        } else
                        {
                            for(int index = 0; index < businessProductArray.length(); index++)
                            {
                                JSONObject businessProductObject = businessProductArray.getJSONObject(index);
                                String csId = businessProductObject.getString("id");
                                String csName = businessProductObject.getString("name");
                                String csDesc = businessProductObject.getString("description");
                                double nPrice = businessProductObject.getDouble("price");
                                JSONObject imagePathObject = businessProductObject.getJSONObject("image");

                                String csImgPath = "";
                                if(imagePathObject.has("image_medium")) {
                                    csImgPath = imagePathObject.getString("image_medium");


                                }
                            }
                        }

                        // The logo value is checked as JSON text before it is read as an object.
                        // Only objects with image_thumb set the logo, and it uses order -1 because
                        // it is not part of the gallery.
                        String businessLogo = businessProfileObject.getString("logo");
                        if(CommonMethods.isValidJSONObject(businessLogo)) {
                            JSONObject imagePathObject = businessProfileObject.getJSONObject("logo");
                            if (imagePathObject.has("image_thumb")) {
                                String imgThumb = imagePathObject.getString("image_thumb");
                                String imgMedium = imagePathObject.getString("image_medium");
                                String imgFull = imagePathObject.getString("image_full");
                                String coverImage = imagePathObject.getString("coverimage");

                                MediaInfo businessMediaInfo = new MediaInfo(-1, coverImage, imgThumb, imgMedium, imgFull);
                                viewImage.setBusinessLogo(businessMediaInfo);

                            }
                        }

                        // At most the first six entries are considered, and entries without a
                        // full-size image are skipped. Order comes from "order" when present, else
                        // position + 1, so the third entry without it gets order 3.
                        for(int index = 0; index < businessImagesArray.length() && index < 6; index++)
                        {
                            JSONObject businessImageObject = businessImagesArray.getJSONObject(index);
                            String csId = businessImageObject.getString("id");
                            String csTitle = businessImageObject.getString("title");
                            String imgThumb = businessImageObject.getString("image_thumb");
                            String imgMedium = businessImageObject.getString("image_medium");
                            String imgFull = businessImageObject.getString("image_full");
                            String coverImage = businessImageObject.getString("coverimage");
                            if(imgFull != null && imgFull.length() > 0)
                            {
                                int nOrder = (index + 1);
                                if(businessImageObject.has("order")) {
                                    nOrder = businessImageObject.getInt("order");
                                }
                                MediaInfo businessMediaInfo = new MediaInfo(nOrder, coverImage, imgThumb, imgMedium, imgFull);
                                businessImageList.add(businessMediaInfo);
                            }
                        }

                        // The kept images are sorted by sortImageInfoList and handed to the
                        // gallery with the business name; with none, the gallery is left as it
                        // was.
                        if(businessImageList.size() > 0) {
                            CommonMethods.sortImageInfoList(businessImageList);
                            viewImage.initImageList(businessImageList, csBusinessName);
                        }

                    } else if(response.has("code"))
                    {
                        // A server error reply uses this class's showMessageBox, whose OK closes
                        // the screen because there is no profile to show.
                        String csCode = response.getString("code");
                        String csError = response.getString("Error");
                        showMessageBox("", csError, myContext);
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the parser's message but keeps the screen open.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if(msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * Differs from CommonMethods.showMessageBox in that OK finishes this activity; it is used for
     * error replies from the profile request.
     */
    public void showMessageBox(String title, String message, Context context)
    {
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void UnBlockMessage()
    {
        try {
            // The prompt names the owner from csUserName, so it relies on a completed load.
            String message = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);

            builder.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The unblock result may arrive off the main thread, so the callback only
                    // posts to updateContactHandler, which updates state and opens the message
                    // screen.
                    BlockUnBlockContact blockUnBlockContact = new BlockUnBlockContact(myContext);
                    blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {

                        @Override
                        public void onBlockUnBlockResult(boolean isSuccess, boolean isBlocked, String csBlockUserId, String csBlockUserName, String csBlockUserJabberId) {
                            if(isSuccess) {
                                updateContactHandler.sendEmptyMessage(1);
                            }else{
                                updateContactHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                            }
                        }

                        @Override
                        public void onBlockListUpdate(boolean isSuccess) {
                        }

                    });
                    // Unblocks by the owner's user id, name and the chat address built during
                    // loading.
                    blockUnBlockContact.unblockXMPPUser(csUserID, csUserName, csJabberId);

                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void CallOnPhone()
    {
        // Request code 100 is matched in onRequestPermissionsResult. When the permission is
        // already granted, the charge warning appears directly.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE},100);
        } else {
            confirmCallOnMobile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 100: {
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    confirmCallOnMobile();
                } else {
                    showPermissionPopup();
                }
                return;
            }
        }
    }

    public void showPermissionPopup()
    {
        String csPermissions = "";
        // The explanation shows only when the permission is denied and the system will not show a
        // rationale, which is when the user can no longer be asked.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE))
            csPermissions += getResources().getString(R.string.id_telephone) + ", ";

        if(csPermissions.length() > 0) {
            // The trailing ", " is removed, so "Telephone, " becomes "Telephone" before it goes
            // into the template.
            csPermissions = csPermissions.substring(0, csPermissions.length() - 2);
            String message = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissions);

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

    public void confirmCallOnMobile() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            // The charge warning depends on whether the business is in the viewer's country, as
            // the server reported in isSameCountry.
            if(isSameCountry) {
                builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            } else {
                builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
            }
            builder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callOnMobile();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callOnMobile()
    {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_BUSINESS_PROFILE", "Call", "Enquired");
        // An empty phone number records the analytics event and does nothing else.
        if (csPhone.length() > 0)
        {
            try
            {
                // ACTION_CALL dials without a further user step and needs the CALL_PHONE
                // permission. A SecurityException from a revoked permission shows as a toast.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + csPhone));
                startActivity(intent);
                // The call enquiry is tracked only after startActivity returns without throwing.
                new ActivityTracking(this).sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call, csPhone);
            }
            catch (SecurityException ex)
            {
                Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (Exception ex) {
                Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    Handler updateContactHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // what 1 comes from a successful unblock: the block flag is cleared and messaging
            // continues. what 0 carries the failure text.
            if(msg.what == 1)
            {
                isBlocked = false;
                SendMessage();
            } else if(msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        // Only the AddGroup result is handled. RESULT_OK reloads so the new folder membership and
        // icon show.
        if(requestCode == ADD_GROUP_INTENT)
        {
            if (resultCode == Activity.RESULT_OK) {
                getBusinessProfileData();
            }
        }
    }

    public void AddBookmarkMessage()
    {
        try {
            // The folder name was stored when the folder was picked in showAddGroupView, and OK
            // reloads the profile so the folder icon updates.
            String message = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), csGroupName);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getBusinessProfileData();
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
