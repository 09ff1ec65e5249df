/*
 * Shows one community profile, loaded by the ID passed in the launching intent, and lets the
 * viewer act on it. onCreate reads the ID, wires every view to this activity's onClick, and binds
 * the bottom bar; onResume then starts a load while bRefresh is set. The load posts JSON to the
 * "/vcp" endpoint on a worker thread and hands the reply to getProfileHandler on the main thread,
 * which fills the fields that later clicks read: owner flag, group state, phone, website, chat
 * thread and availability. Clicks lead to an enquiry popup, a permission-checked phone call, the
 * website in an embedded WebView, messaging (with unblocking first if needed), ratings, sharing,
 * and adding to or removing from a group folder. Screens that can change the profile set bRefresh
 * or return a result so the profile reloads afterwards.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * The activity serves as its own click listener, map callback and MyGroups listener, so init
 * passes this same object wherever a listener is needed.
 */
public class ViewCommunityProfileActivity extends FragmentActivity implements View.OnClickListener,
        OnMapReadyCallback , MyGroups.MyGroupsListener
{
    /**
     * Set to this activity in init; every dialog, intent and listener below uses it, so nothing
     * may call those helpers before init has run.
     */
    ViewCommunityProfileActivity myContext;
    LayoutInflater inflator;

    ImageView btn_cancel,img_share,img_add_group;
    TextView text_name,text_community_type,text_update,text_address,text_description,text_call,text_website,
            text_Enquire, text_entity_status;
    LinearLayout btn_enquire,enquire_popup,call_layout,website_layout,message_layout,rating_layout;
    RelativeLayout add_group_layout;
    WebView webView;
    View navigation;
    /**
     * Assigned in navigationBarInit during onCreate; onResume calls it directly, which depends on
     * onCreate having run first.
     */
    BottomNavigationBar bottomNavigationBar = null;
    ProgressDialog progressDialog;
    MessageModuleParser messageModuleParser;
    private Dialog groupDialog;
    /**
     * Read from the "csCommunityID" intent extra; while it is empty, onResume skips the load.
     */
    String csCommunityID = "";
    /**
     * Stays empty until getProfileHandler parses a profile, and onClick ignores all clicks until
     * then.
     */
    String csCommunityName = "";
    String csLatitude;
    String csLongitude;
    /**
     * Holds the "in_groups" value; onClick compares it with "0" to choose between adding the
     * community to a folder and removing it from one.
     */
    String csInGroup;
    String csWebsite;
    String csAddress;
    /**
     * Holds the "owner" value; "1" means the viewer owns the profile and gets edit actions, "0"
     * gives the enquiry popup.
     */
    String csOwner;
    String csGroupName;
    String csUserID;
    String csUserName;
    /**
     * Ends up as the XMPP single-chat ID for the owner, or empty when no conversation is stored
     * locally; SendMessage opens the existing thread only when it is non-empty.
     */
    String csMessageThreadID = "";
    MyGroups myGroups;
    String csGroupID;
    String csTrackingID;
    View view_image;
    ViewImage viewImage;
    /**
     * Passed to FullScreenImage as the start index; no code in this class changes it from 0.
     */
    int nSelectedImageIndex = 0;
    String csPhone,csEmail;

    /**
     * Replaced by the list passed to onGetMyGroups, and read by both the group popup and
     * GroupAdapter.getView by position.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    /**
     * Cleared at the start of every getProfileHandler message and refilled with at most six
     * images, so a reload never appends duplicates.
     */
    ArrayList<MediaInfo> ItemsImagesList = new ArrayList<MediaInfo>();
    ScrollView scrollLayout;
    /**
     * Built as "<userid>@<XMPP domain>" from the loaded profile; it serves the block check, the
     * chat ID lookup and the unblock call.
     */
    String csJabberId = "";
    /**
     * Starts true so the first onResume loads the profile. Edit and message actions set it again
     * so the profile reloads when the user comes back.
     */
    boolean bRefresh = true;
    /**
     * Chooses between UnBlockMessage and SendMessage when the message action is tapped; cleared
     * after a successful unblock.
     */
    boolean isBlocked = false;
    /**
     * Set true by a successful load unless the status is deactivated, expired or under review.
     * Rating, sharing and adding to a folder return early while it is false.
     */
    boolean isAvailable = false;
    /**
     * Set from the profile's "isSameCountry" flag (1 means true); selects the local or the
     * international call-charge text.
     */
    boolean isSameCountry = false;

    @Override
    protected void onResume()
    {
        super.onResume();

        // Cleared on every resume, not only once in navigationBarInit, because this screen has
        // nothing to save.
        bottomNavigationBar.setRequiredSave(false);

        // Runs the network check and the load only once per set of bRefresh, not on every return
        // to the screen.
        if(bRefresh)
        {
            if(!CommonMethods.isNetworkAvailable(myContext))
            {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            }
            else if(this.csCommunityID != null && this.csCommunityID.length() > 0)
            {
                // Runs only for a non-empty ID. A null or empty extra leaves the screen blank, and
                // onClick then ignores every click.
                getViewCommunityProfileData();
            }
            // Cleared even when the network check failed, so no later resume retries the load
            // until some action sets bRefresh again.
            bRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be applied before super.onCreate and setContentView, or it does not take
        // effect on the inflated layout.
        if (CommonMethods.isBuildBelowLollipop())
        {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_community_profile);
        Logger.writeErrorLog(this, getClass().getSimpleName() +": class started");
        // The launching intent must carry extras: getExtras() returns null for an intent with
        // none, and this line would then throw.
        csCommunityID = getIntent().getExtras().getString("csCommunityID");

        // init must run before navigationBarInit, because the bar is bound using myContext, which
        // init assigns.
        init();
        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Consumes the settings item without doing anything; every other item goes to the default
        // handling.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // When this activity is the only one in its task, pressing Back asks for confirmation
        // before closing instead of leaving the app at once.
        if (myContext.isTaskRoot())
        {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void exitMessage()
    {
        try
        {
            // A light device-default dialog theme is wrapped around the context so the dialog has
            // the same look on every API level; the other dialogs in this class do the same.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.id_confirm_exit_message))
                    .setTitle(getResources().getString(R.string.id_confirm_exit));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, routes their clicks to onClick, and creates the helpers the rest of the
     * class uses: MessageModuleParser for the conversation lookup, MyGroups for folder calls with
     * this activity as listener, and ViewImage for the image area.
     */
    public void init()
    {
        myContext = ViewCommunityProfileActivity.this;
        messageModuleParser = new MessageModuleParser(myContext);

        inflator = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view_image = findViewById(R.id.view_image);

        btn_cancel =  findViewById(R.id.btnCancel);
        img_add_group = findViewById(R.id.img_add_group);
        img_share = findViewById(R.id.img_share);

        text_name = findViewById(R.id.text_name);
        text_community_type = findViewById(R.id.text_community_type);
        text_update = findViewById(R.id.text_update);
        text_address = findViewById(R.id.text_address);
        text_description = findViewById(R.id.text_description);
        text_call = findViewById(R.id.text_call);
        text_website = findViewById(R.id.text_website);
        text_Enquire = findViewById(R.id.text_Enquire);
        text_entity_status = findViewById(R.id.text_entity_status);

        btn_enquire = findViewById(R.id.btn_enquire);
        enquire_popup = findViewById(R.id.enquire_popup);
        message_layout = findViewById(R.id.message_layout);
        call_layout = findViewById(R.id.call_layout);
        website_layout = findViewById(R.id.website_layout);
        rating_layout = findViewById(R.id.rating_layout);
        add_group_layout =  findViewById(R.id.add_group_layout);
        scrollLayout = findViewById(R.id.scrollLayout);
        webView = findViewById(R.id.webView);

        // All of these views share one listener, and onClick tells them apart by view ID.
        btn_cancel.setOnClickListener(myContext);
        img_add_group.setOnClickListener(myContext);
        img_share.setOnClickListener(myContext);

        btn_enquire.setOnClickListener(myContext);
        message_layout.setOnClickListener(myContext);
        call_layout.setOnClickListener(myContext);
        website_layout.setOnClickListener(myContext);
        rating_layout.setOnClickListener(myContext);

        myGroups = new MyGroups(myContext);
        myGroups.setListener(myContext);

        webView.setWebViewClient(new AppWebClient());
        // JavaScript is enabled because the community's own website is shown inside this WebView
        // when the website action is tapped.
        webView.getSettings().setJavaScriptEnabled(true);

        // Receives the loaded images later, through initImageList in getProfileHandler.
        viewImage = new ViewImage(myContext, view_image);

        // On devices where the isTablet resource is true, the image view gets a background colour
        // and its isShowNormal flag set.
        if (this.getResources().getBoolean(R.bool.isTablet))
        {
            viewImage.setBackgroundColor();
            viewImage.isShowNormal = true;
        }
    }

    public void navigationBarInit()
    {
        navigation = findViewById(R.id.navigation);
        // The bar comes from a static accessor keyed on the application and is then bound to this
        // activity's navigation view, tagged with this screen's event name and with the search tab
        // selected.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("VIEW_COMMUNITY_PROFILE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v)
    {
        // Ignores every click until a profile has loaded, so the cases below can read csOwner,
        // csInGroup, csWebsite and csPhone, which the same handler pass assigns.
        if (this.csCommunityName == null || this.csCommunityName.length() <=0)
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Header_Tab_Bar",
                        "Close");
                // Close first leaves the embedded website view and brings back the profile; only a
                // press while the profile is showing finishes the activity.
                if (webView.getVisibility() == View.VISIBLE)
                {
                    webView.setVisibility(View.GONE);
                    scrollLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    finish();
                }
                break;

            case  R.id.btn_enquire:
                // An empty public or private key on the current contact counts as not logged in,
                // and sends the user to the login screen instead; the message and folder actions
                // use the same check.
                if (AppConstants.appContact.csPublicKey.length() == 0 || AppConstants.appContact.csPrivateKey.length() == 0)
                {
                    CommonMethods.openLoginActivity(myContext);
                }
                else
                {
                    // A non-owner gets the enquiry popup shown or hidden on each tap. The owner
                    // goes to the edit screen instead, with bRefresh set so onResume reloads any
                    // changes on return.
                    if (csOwner.equalsIgnoreCase("0"))
                    {
                        if (enquire_popup.getVisibility() == View.VISIBLE)
                        {
                            enquire_popup.setVisibility(View.GONE);
                        }
                        else
                        {
                            enquire_popup.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        bRefresh = true;
                        Intent editOrViewIntent = new Intent(myContext, AddCommunityProfileActivity.class);
                        editOrViewIntent.putExtra("csCommunityID", csCommunityID);
                        editOrViewIntent.putExtra("csCommunityName", this.csCommunityName);
                        editOrViewIntent.putExtra("isFromView", true);
                        startActivity(editOrViewIntent);
                    }
                }
                break;
            case R.id.call_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Call",
                        "Enquired");
                try
                {
                    // May only request the CALL_PHONE permission, with the call confirmation
                    // following in onRequestPermissionsResult. The popup is hidden either way.
                    CallOnPhone();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                enquire_popup.setVisibility(View.GONE);
                break;
                
            case R.id.website_layout:
                Log.d("Testing", "onClick:  viewCommunityprofileactivity");
                // Does nothing when the profile has no website. Otherwise the formatted URL is
                // stored back in csWebsite and loaded in the WebView, and the scroll view is
                // hidden so Close can restore it.
                if (csWebsite.length() > 0)
                {
                    csWebsite = CommonMethods.formattedUrl(csWebsite);
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Website",
                            "Enquired");
                    Log.d("WebsiteCheck", "onClick: ViewCommunityProfileActivity"+csWebsite);
                    webView.loadUrl(csWebsite);
                    webView.setVisibility(View.VISIBLE);
                    scrollLayout.setVisibility(View.GONE);
                    enquire_popup.setVisibility(View.GONE);
                }
                break;

            case R.id.message_layout:
                if (AppConstants.appContact.csPublicKey.length() == 0 || AppConstants.appContact.csPrivateKey.length() == 0)
                {
                    CommonMethods.openLoginActivity(myContext);
                }
                else
                {
                    // A blocked owner must be unblocked before messaging. UnBlockMessage ends in
                    // SendMessage through updateContactHandler once the unblock succeeds.
                    if (isBlocked)
                    {
                        UnBlockMessage();
                    }
                    else
                    {
                        SendMessage();
                    }
                }
                break;

            case R.id.rating_layout:
                // Ratings stay closed for listings that are not available.
                if (!isAvailable)
                {
                    return;
                }
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "RATINGS",
                        "Enquired");
                Intent ratingIntent = new Intent(myContext, ViewRatingActivity.class);
                ratingIntent.putExtra("csID", csCommunityID);
                ratingIntent.putExtra("csType", AppConstants.COMMUNITY);
                startActivity(ratingIntent);
                enquire_popup.setVisibility(View.GONE);
                break;

            case R.id.img_fullscreen:
            case R.id.img_logo:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Larger_Image",
                        "Click_To_View");
                // Opens the full-screen viewer only when the profile has at least one image,
                // passing the whole list and the displayed name.
                if (ItemsImagesList.size() > 0)
                {
                    Intent iImageIntent = new Intent(myContext, FullScreenImage.class);
                    iImageIntent.putExtra("imageIndex", nSelectedImageIndex);
                    iImageIntent.putExtra("mediaInfoList", ItemsImagesList);
                    iImageIntent.putExtra("Title", text_name.getText().toString());
                    iImageIntent.putExtra("isViewOnly", true);
                    startActivity(iImageIntent);
                }
                break;

            case R.id.img_share:

                if (!isAvailable)
                {
                    return;
                }
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Result",
                        "Shared");

                // Passes whether the viewer owns the profile ("owner" equal to "1") to the share
                // helper.
                boolean isOwner = false;
                if (csOwner.equalsIgnoreCase("1"))
                {
                    isOwner = true;
                }
                ShareApp.shareCreatedViewedProfilePost(myContext, csCommunityName, AppConstants.COMMUNITY, csCommunityID,
                        isOwner, true);
                break;

            case R.id.img_add_group:
                if (AppConstants.appContact.csPublicKey.length() == 0 || AppConstants.appContact.csPrivateKey.length() == 0)
                {
                    CommonMethods.openLoginActivity(myContext);
                }
                else
                {
                    // The owner edits the profile from here as well. Other viewers add the
                    // community to a folder when "in_groups" is "0", and remove it from its folder
                    // otherwise.
                    if (csOwner.equalsIgnoreCase("1"))
                    {
                        // action for edit entity
                        Intent editOrViewIntent = new Intent(myContext, AddCommunityProfileActivity.class);
                        editOrViewIntent.putExtra("csCommunityName", csCommunityName);
                        editOrViewIntent.putExtra("csCommunityID", csCommunityID);
                        editOrViewIntent.putExtra("isFromView", true);
                        startActivity(editOrViewIntent);
                    }
                    else
                    {
                        if (csInGroup.equalsIgnoreCase("0"))
                        {

                            // Availability is checked only before adding to a folder; removal goes
                            // ahead for unavailable listings too.
                            if (!isAvailable)
                            {
                                return;
                            }

                            CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Group_Function",
                                    "Used");

                            // Add entity to a groups
                            myGroups.getFilteredGroupList(AppConstants.appContact.csUserID,
                                    AppConstants.COMMUNITY, "notingroups");
                        }
                        else
                        {
                            if (!CommonMethods.isNetworkAvailable(myContext))
                            {
                                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                            }
                            else
                            {
                                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Group_Function",
                                        "Used");
                                // Asks for confirmation before removing the community from the
                                // folder given by the profile's "group_id".
                                UnGroupEntityMessage(csGroupID, csCommunityID, AppConstants.COMMUNITY);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Called by MyGroups with the user's folders. A "-1" entry for creating a new folder is
     * appended to the list object that was passed in, not to a copy.
     */
    public void onGetMyGroups(ArrayList<GroupInfo> myGroupsList)
    {
        groupInfoList = myGroupsList;
        GroupInfo groupInfo = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus), "", "", null, AppConstants.GENERAL_GROUP);
        groupInfoList.add(groupInfo);

        // After that append the list has at least one entry, so the popup opens even when the user
        // has no folders and then offers only the new-folder row.
        if (groupInfoList.size() > 0)
        {
            showAddGroupView();
        }
    }

    /**
     * After a folder update, a true flag shows the saved-in-folder confirmation, whose OK reloads
     * the profile. A false flag reloads the profile at once so the group icon and state change.
     */
    public void onUpdateMyGroup(boolean isFromAddBookmarkPopup)
    {
        if (isFromAddBookmarkPopup)
        {
            AddBookmarkMessage();
        }
        else
        {
            getViewCommunityProfileData();
        }
    }

    public void onGetMyGroupsFailed(String csErrorCode,String csErrorReason)
    {
        // Shows the error code and the reason on separate lines.
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + csErrorCode
                + "\n" + getResources().getString(R.string.id_error_reason)  + " " + csErrorReason,myContext);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Move the map's camera to the community location.
        double latitude = Double.parseDouble(csLatitude);
        double longtude = Double.parseDouble(csLongitude);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longtude), 10));
    }

    /**
     * Opens a chat with the profile owner, prefilled with an enquiry text. bRefresh is set so the
     * profile reloads on return, picking up a newly created thread.
     */
    public void SendMessage()
    {
        bRefresh = true;
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_COMMUNITY_PROFILE", "Message",
                "Enquired");

        // The recipient is built from the owner's user ID and full name, and the bare JID is
        // derived from csJabberId.
        AppContact selectedContact = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
        selectedContact.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);

        ArrayList<AppContact> selectedContactDetails = new ArrayList<>();
        selectedContactDetails.add(selectedContact);

        // A user with no registered phone number is first sent to register one, with the recipient
        // passed along; no message screen opens in that case.
        if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0)
        {
            //open register mobile number
            Intent registerMobileNumberIntent = new Intent(myContext, RegisterMobileActivity.class);
            registerMobileNumberIntent.putExtra("appContacts", selectedContactDetails);
            startActivity(registerMobileNumberIntent);
        }
        else
        {
            // The enquiry text fills the template with the sender's first name, the community name
            // and the localized word for profile.
            String msg = String.format(getResources().getString(R.string.id_enquire_message_detail_text),
                    AppConstants.appContact.csFirstName,csCommunityName,
                    getResources().getString(R.string.id_profile));

            // Open message list
            if (csMessageThreadID!=null && csMessageThreadID.length() >0)
            {
                Intent messageIntent = new Intent(myContext, ViewMessagesActivity.class);
                messageIntent.putExtra("message", msg);
                messageIntent.putExtra("chat_id", csMessageThreadID);
                messageIntent.putExtra("type", AppConstants.COMMUNITY);
                messageIntent.putExtra("id", csCommunityID);
                messageIntent.putExtra("csTrackingID", csTrackingID);
                startActivity(messageIntent);
            }
            // Open New message activity
            else
            {
                Intent messageIntent = new Intent(myContext, NewMessageActivity.class);
                messageIntent.putExtra("message", msg);
                messageIntent.putExtra("appContacts", selectedContactDetails);
                messageIntent.putExtra("type", AppConstants.COMMUNITY);
                messageIntent.putExtra("id", csCommunityID);
                messageIntent.putExtra("csTrackingID", csTrackingID);
                messageIntent.putExtra("isEnquire", true);
                startActivity(messageIntent);
            }
        }
        enquire_popup.setVisibility(View.GONE);
    }

    /**
     * Builds a dialog listing groupInfoList, in which the user picks a folder for this community
     * or the "-1" entry to create a new one.
     */
    public void showAddGroupView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.add_group_popup, null);

        TextView popupTitle = view.findViewById(R.id.popup_title);

        ListView groupList = view.findViewById(R.id.group_list);
        ImageView btnClosePopup = view.findViewById(R.id.btn_popup_cancel);


        // title

        popupTitle.setText(getResources().getString(R.string.id_add_to_folder));

        // The adapter wraps the same list object as groupInfoList, so the positions in the click
        // listener match the rows shown.
        GroupAdapter groupAdapter = new GroupAdapter(myContext, groupInfoList);
        groupList.setAdapter(groupAdapter);
        groupAdapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(view);
        groupDialog.show();
        // The soft-input mode is applied to the window after show, so a keyboard pans the dialog
        // instead of resizing it.
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (this.getResources().getBoolean(R.bool.isTablet))
        {
            // On tablets the dialog gets a fixed size, with the dp constants converted to pixels.
            groupDialog.getWindow().setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext), CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        }

        btnClosePopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                groupDialog.dismiss();
            }
        });

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before acting, so it is gone both when AddGroup opens
                // and while the update call runs.
                groupDialog.dismiss();

                GroupInfo groupInfo = groupInfoList.get(position);

                // The "-1" row starts AddGroup for a result with code ADD_GROUP_INTENT.
                // onActivityResult reloads the profile when it returns RESULT_OK.
                if (groupInfo.csGroupID.equalsIgnoreCase("-1"))
                {
                    // Open add group activity
                    Intent addGroupIntent = new Intent(myContext, AddGroup.class);
                    addGroupIntent.putExtra("isFromMessage",false);
                    addGroupIntent.putExtra("csItemId",csCommunityID);
                    addGroupIntent.putExtra("csItemName",csCommunityName);
                    addGroupIntent.putExtra("csItemType",AppConstants.COMMUNITY);
                    startActivityForResult(addGroupIntent,ADD_GROUP_INTENT);
                }
                else
                {
                    // The chosen folder name is kept so AddBookmarkMessage can name it once
                    // onUpdateMyGroup reports success.
                    csGroupName = groupInfo.csGroupName;
                    // Update My group API
                    myGroups.UpdateGroupEntity(groupInfo.csGroupID,csCommunityID,AppConstants.COMMUNITY,true,true);
                }
            }
        });
    }

    /**
     * Confirms which folder the community was saved in, using csGroupName; pressing OK reloads the
     * profile to show the new group state.
     */
    public void AddBookmarkMessage()
    {
        try
        {
            String csMsg = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name),
                    csGroupName);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder
                    .setMessage(csMsg);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok),new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    getViewCommunityProfileData();
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Asks before removing the entity from the given group; only Yes calls UpdateGroupEntity,
     * whose outcome comes back through the MyGroups listener methods.
     */
    public void UnGroupEntityMessage(final String csGroupId, final String csEntityID, final String csEntityType)
    {
        // call an api to update group entity [Delete from Group]
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder
                    .setMessage(String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group),
                            csCommunityName, getResources().getString(R.string.id_folder)))
                    .setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    myGroups.UpdateGroupEntity(csGroupId, csEntityID, csEntityType, false, true);
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Created with the no-argument Handler constructor in a field initializer, so it is bound to
     * the looper of the thread that builds the activity, the main thread. This lets the worker
     * thread hand results to view code. A message with what 1 carries the parsed JSONObject; what
     * 0 carries an error string.
     */
    Handler getProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Dismisses the dialog shown by getViewCommunityProfileData, then clears the image
            // list before anything is parsed.
            progressDialog.dismiss();
            ItemsImagesList.clear();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject obj = (JSONObject) msg.obj;

                    if (obj.has("communityprofile"))
                    {
                        JSONArray community_profile = obj.getJSONArray("communityprofile");
                        // Reads only the first element of "communityprofile".
                        JSONObject community_profile_obj = community_profile.getJSONObject(0);

                        csUserID = community_profile_obj.getString("userid");
                        csUserName  = community_profile_obj.getString("firstname") + " " + community_profile_obj.getString("lastname");
                        csCommunityName = community_profile_obj.getString("name");
                        String csDescription = community_profile_obj.getString("description");
                        String csCommunityType = community_profile_obj.getString("community_type");
                        String csUpdateDate = community_profile_obj.getString("updatedate");
                        csPhone = community_profile_obj.getString("phone");
                        csWebsite = community_profile_obj.getString("website");
                        csAddress = community_profile_obj.getString("area");
                        // The address is joined from area, city and country with ", ", each step
                        // skipping an empty prefix. For example, area "Elm", city "Lyon", country
                        // "France" gives "Elm, Lyon, France", and an empty area gives "Lyon,
                        // France".
                        csAddress = (csAddress!=null && csAddress.length() > 0) ? (csAddress +", " + community_profile_obj.getString("city")) : community_profile_obj.getString("city");
                        csAddress = (csAddress!=null && csAddress.length() > 0) ? (csAddress +", " + community_profile_obj.getString("countryname")) : community_profile_obj.getString("countryname");
                        csLatitude = community_profile_obj.getString("latitude");
                        csLongitude =  community_profile_obj.getString("longitude");
                        csInGroup = community_profile_obj.getString("in_groups");
                        csGroupID = community_profile_obj.getString("group_id");
                        csOwner = community_profile_obj.getString("owner");
                        csTrackingID =  community_profile_obj.getString("ActivityTrackingId");
                        csMessageThreadID = community_profile_obj.getString("MessageThreadId");
                        String status = community_profile_obj.getString("status");
                        isSameCountry = community_profile_obj.getInt("isSameCountry") == 1;

                        JSONArray imagesInfoArray  = community_profile_obj.getJSONArray("images");

                        // The owner's JID serves both the block check and the chat-ID lookup
                        // below.
                        csJabberId = csUserID + "@" +WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
                        isBlocked = MyXMPP.isUserBlocked(csJabberId);

                        // Replaces the server's "MessageThreadId" with the local XMPP chat ID,
                        // blanked when no conversation is stored, so SendMessage starts a new
                        // message in that case.
                        csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);
                        if (!messageModuleParser.isConversationInDB(csMessageThreadID))
                        {
                            csMessageThreadID =  "";
                        }

                        text_name.setText(csCommunityName);
                        text_address.setText(csAddress);
                        text_community_type.setText(csCommunityType);
                        text_description.setText(csDescription);
                        // Availability is set true first, and each non-active status below shows
                        // its label and turns it off again.
                        isAvailable = true;
                        text_entity_status.setVisibility(View.GONE);

                        if(status.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                        {
                            text_entity_status.setText(getResources().getString(R.string.id_de_activated));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }
                        if(status.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
                        {
                            text_entity_status.setText(getResources().getString(R.string.id_expired));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }
                        else if(status.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW))
                        {
                            text_entity_status.setText(getResources().getString(R.string.id_under_review));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        // Time update
                        long unix_time = 1000L * Integer.parseInt(csUpdateDate);

                        TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(),
                                unix_time ,
                                true,myContext);

                        text_update.setText(timeDifference.getDifferenceString());

                        // An empty website or phone only greys the label; the click cases check
                        // the values again before acting.
                        if (csWebsite==null || csWebsite.length() <= 0)
                        {
                            text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
                        }

                        if (csPhone==null || csPhone.length() <= 0)
                        {
                            text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
                        }

                        // My Publication
                        if (csOwner.equalsIgnoreCase("1"))
                        {
                            text_Enquire.setText(getResources().getString(R.string.id_edit));
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit,myContext));
                        }
                        // Other publication
                        else
                        {
                            if (csInGroup.equalsIgnoreCase("1"))
                            {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group,myContext));
                            }
                            else if (csInGroup.equalsIgnoreCase("0"))
                            {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon,myContext));
                            }
                        }


                        // Stops after six entries (indexes 0 to 5), so at most six images are
                        // shown.
                        for (int i = 0; i < imagesInfoArray.length(); i++) {

                            if (i == 6)
                            {
                                break;
                            }

                            JSONObject imageObject = imagesInfoArray.getJSONObject(i);
                            // The results are discarded, but getString still throws JSONException
                            // when a key is absent, which ends the parse in the catch below.
                            imageObject.getString("id");
                            imageObject.getString("title");

                            String csImageURLThumb = imageObject.getString("image_thumb");
                            String csImageURLMedium = imageObject.getString("image_medium");
                            String csImageURLFull = imageObject.getString("image_full");
                            String csImageURLDefault = imageObject.getString("coverimage");

                            // Only images with a full-size URL are kept. Their order comes from
                            // "order" when present, else from position plus one, so the third
                            // entry defaults to 3.
                            if (csImageURLFull != null && csImageURLFull.length() > 0)
                            {
                                int order = (imageObject.has("order")) ? imageObject.getInt("order") : (i + 1);
                                MediaInfo mediaInfo = new MediaInfo(order,
                                        csImageURLDefault, csImageURLThumb,
                                        csImageURLMedium, csImageURLFull);
                                ItemsImagesList.add(mediaInfo);
                            }
                        }
                        if(ItemsImagesList.size() > 0)
                        {
                            // The list is sorted before ViewImage receives it, so the images
                            // appear in their declared order.
                            CommonMethods.sortImageInfoList(ItemsImagesList);

                            viewImage.initImageList(ItemsImagesList,csCommunityName);
                        }
                    }
                    else if (obj.has("code"))
                    {
                        obj.getString("code");
                        String csError = obj.getString("Error");
                        showMessageBox("",csError,myContext);
                    }
                }
                catch (JSONException e)
                {
                    // Parse errors show the exception message, and the activity stays open with
                    // whatever was set before the failure.
                    e.printStackTrace();
                    CommonMethods.showMessageBox("", e.getMessage(),myContext);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CommonMethods.showMessageBox("", e.getMessage(),myContext);
                }
            }
            else if (msg.what == 0)
            {
                // Failed to get the community profile.
                String csMessage = (String) msg.obj;

                CommonMethods.showMessageBox("", csMessage,myContext);
            }
        }
    };

    /**
     * Shows a modal loading dialog that cannot be cancelled, then fetches on a new thread. The
     * request body is {"data":{"id":csCommunityID},"lang":...}. The result or the error goes to
     * getProfileHandler, which dismisses the dialog.
     */
    public void getViewCommunityProfileData()
    {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);

                try
                {
                    JSONObject finalParams = new JSONObject();
                    JSONObject dataParams = new JSONObject();

                    dataParams.put("id", csCommunityID);
                    finalParams.put("data", dataParams);
                    finalParams.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "View Community Param = " + finalParams.toString());
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vcp", finalParams.toString(),true);
                    // Only status 200 is parsed. Any other status, like any exception, posts the
                    // same generic network-failure text with what 0.
                    if (appResponse.getStatusCode() == 200)
                    {
                        BufferedReader in = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        String line;
                        StringBuffer sb = new StringBuffer("");
                        // Lines are joined again with the platform line separator before the text
                        // is parsed as one JSON object.
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = in.readLine()) != null)
                            {
                                sb.append(line + NL);
                            }
                        } finally {
                            in.close();
                        }
                        String strJSONObject = sb.toString();

                        Log.e(AppConstants.TAG, strJSONObject);


                        JSONObject jsonObject = new JSONObject(strJSONObject);

                        // The parse happens on the worker thread, so the handler receives a ready
                        // JSONObject.
                        getProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
                    }
                    else
                    {
                        String message = myContext.getResources().getString(R.string.id_network_response_failure);
                        getProfileHandler.obtainMessage(0, message).sendToTarget();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    getProfileHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Unlike the CommonMethods version used elsewhere, the OK button here finishes the activity,
     * so a server error closes the profile screen.
     */
    public void showMessageBox(String mess, String csMessage, Context ctx)
    {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(mess)
                .setMessage(csMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Brings the unblock result back to the main thread. Success clears isBlocked and goes
     * straight on to SendMessage; failure shows the posted text.
     */
    Handler updateContactHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                isBlocked = false;
                SendMessage();
            }
            else if (msg.what == 0)
            {
                // Failed to unblock the contact.
                String csMessage = (String) msg.obj;

                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * Offers to unblock the owner before messaging. The unblock runs through BlockUnBlockContact,
     * and its result goes to updateContactHandler, not to this dialog.
     */
    public void UnBlockMessage()
    {
        try
        {
            String csMsg = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(csMsg);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Unblock this contact.
                    BlockUnBlockContact blockuserObj = new BlockUnBlockContact(myContext);
                    blockuserObj.setListener(new BlockUnBlockContact.BlockUnBlockListener()
                    {
                        @Override
                        public void onBlockUnBlockResult(boolean csResult, boolean isBlocked, String userID, String userName, String csErrorReason)
                        {
                            // Success is posted as an empty message; failure carries an error
                            // message (the listener passes no reason, only JIDs).
                            if (csResult)
                            {
                                // The handler needs no payload for success, since it only clears
                                // isBlocked and calls SendMessage.
                                updateContactHandler.sendEmptyMessage(1);
                            }
                            else
                            {
                                updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                            }
                        }

                        @Override
                        public void onBlockListUpdate(boolean isFetch)
                        {

                        }
                    });

                    // Called after the listener is set, so the result of this call reaches it.
                    blockuserObj.unblockXMPPUser(csUserID,csUserName,csJabberId);

                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks for CALL_PHONE with request code 100 when it is not granted, and the flow resumes in
     * onRequestPermissionsResult. With the permission already granted, it goes straight to the
     * charge confirmation.
     */
    public void CallOnPhone()
    {
        int hasCallPhonePermission = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE);

        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[] {Manifest.permission.CALL_PHONE},
                    100);
        }
        else
        {
            confirmCallOnMobile();
        }
    }

    /**
     * Handles only code 100, the call permission request. A grant leads to the charge
     * confirmation; a denial, or an empty result from an interrupted request, goes to
     * showPermissionPopup.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    confirmCallOnMobile();
                }
                else
                {
                    showPermissionPopup();
                }
            }
    }

    /**
     * Shows a notice only when CALL_PHONE is still denied and Android would show no rationale, as
     * after the user chose not to be asked again. After an ordinary denial, nothing is shown.
     */
    public void showPermissionPopup()
    {
        String csDeniedPermission = "";
        int hasCallPhonePermission = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE);
        // Check permission.
        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE))
        {
            // The label is appended with ", " so that more permissions could be joined; the
            // substring below then drops the last two characters, leaving just the label.
            csDeniedPermission = getResources().getString(R.string.id_telephone) + ", ";
        }

        if (csDeniedPermission.length() > 0)
        {
            // Remove coma
            csDeniedPermission = csDeniedPermission.substring(0, csDeniedPermission.length() - 2);
            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csDeniedPermission);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(csMessage);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
    }

    /**
     * Warns about local or international call charges, based on isSameCountry; only Proceed places
     * the call.
     */
    public void confirmCallOnMobile()
    {
        // Confirm the call charges before calling
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            if (isSameCountry)
            {
                alertDialogBuilder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            }
            else
            {
                alertDialogBuilder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
            }

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    callOnMobile();
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dials the profile's phone number directly with ACTION_CALL, which needs the CALL_PHONE
     * permission. When the call intent starts, the enquiry is reported with the tracking ID.
     */
    public void callOnMobile()
    {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Call",
                "Enquired");

        // An empty phone number makes this a no-op after the event log.
        if (csPhone.length() > 0)
        {
            try
            {
                Intent iCall = new Intent(Intent.ACTION_CALL);
                iCall.setData(Uri.parse("tel:" + csPhone));
                startActivity(iCall);

                //Track activity
                ActivityTracking activityTracking = new ActivityTracking(this);
                activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call,csPhone);
            }
            catch (SecurityException se)
            {
                // A SecurityException, as when the permission was revoked meanwhile, is shown as a
                // toast instead of crashing.
                Toast.makeText(myContext, se.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Request code for AddGroup, shared by showAddGroupView and onActivityResult.
     */
    int ADD_GROUP_INTENT = 1001;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);


        // Only a successful AddGroup result triggers a reload, which shows the new folder state;
        // other codes and results are ignored.
        if (requestCode == ADD_GROUP_INTENT)
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK)
            {
               getViewCommunityProfileData();
            }
        }
    }

    /**
     * A non-static inner adapter, so getView reads the activity's groupInfoList, the same list
     * passed to the constructor. Each row shows only a group name.
     */
    public class GroupAdapter extends ArrayAdapter<GroupInfo>
    {
        Context myGroupsContext;

        public GroupAdapter(@NonNull Context context, ArrayList<GroupInfo> groupInfoList) {
            // Passes 0 as the resource because getView inflates its own row layout and never uses
            // the default one.
            super(context, 0, groupInfoList);
            myGroupsContext = context;
        }

        /**
         * Inflates a new row for every call without reusing convertView, which is why the
         * ViewHolder lint check is suppressed.
         */
        @SuppressLint("ViewHolder")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            GroupInfo groupInfo = groupInfoList.get(position);

            // Always inflate a new row view
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.add_group_row, parent, false);

            TextView txtGroupName = convertView.findViewById(R.id.txt_group_name);
            txtGroupName.setText(groupInfo.csGroupName);

            return convertView;
        }
    }
}
