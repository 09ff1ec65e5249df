/*
 * Shows one community listing whose id arrives in the launching intent under "csCommunityID".
 * Setup then runs a chain that loads reference data before the record: community types are fetched
 * through xRefTable if not yet updated, then profile visibility in the same way, and only then
 * does populateInfo ask AddEditCommunity for the record. setCommunityViewData then fills the text
 * views, gallery, activity bar, and either the contact bar or the edit layout. The getInfo field
 * holds the current Community and is shared by the activity bar callbacks, the Facebook share
 * text, the address dialog and the result returned on back.
 */
package com.ixsavel.workapp_v2.listing.community.view_community;

import android.Manifest;
import android.app.AlertDialog;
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
import com.ixsavel.imagegallery.ScrollGalleryView;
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
import com.ixsavel.workapp_v2.listing.community.AddEditCommunity;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.community.add_community.AddCommunityActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, the edit button and the address text; the
 * geo-location callbacks below do nothing.
 */
public class ViewCommunityActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener{
    ShareDialog shareDialog;
    CallbackManager  callbackManager;
    private ScrollGalleryView scrollGalleryView;
    /**
     * Set to this in init and passed wherever either a Context or an Activity is needed.
     */
    ViewCommunityActivity myContext;
    /**
     * Starts as an empty Community created in init and is replaced by the loaded record in
     * setCommunityViewData. Until then, the activity bar and onBackPressed read the placeholder's
     * values.
     */
    Community getInfo;
    /**
     * Taken from the intent in onCreate; populateInfo does nothing when it is null or empty, so
     * the screen then stays blank.
     */
    String csCommunityId = "";
    TextView textTitle,textCategory,textName,textDescription,textAddress,textLastUpdate;
    ImageView backImage,bottomSearchImage;
    LinearLayout btnEdit, editLayout;

    ViewActivityBar viewActivityBar;
    View activityLayout = null;

    ViewContactBar viewContactBar;
    View viewContactLayout = null;

    View navigation;
    BottomNavigationBar bottomNavigationBar = null;
    View menu_navigation;
    DrawerLayout drawer;

    MenuNavigationPanel menuNavigationPanel;

    ViewGalleryLayout viewGalleryLayout;
    /**
     * Formatted address of the loaded community, used for the underlined address text and the maps
     * query.
     */
    private String csAddress;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-binds the bottom bar on every resume because
        // BottomNavigationBar.get(getApplication()) returns an instance tied to the application,
        // so this screen re-selects its own button when it returns to the front.
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_community);
        // The id must be read before init, because init can reach populateInfo synchronously when
        // both reference lists are already updated.
        Bundle b=getIntent().getExtras();
        csCommunityId = b.getString("csCommunityID");
        init();
        // The drawer and menu panel fields are assigned here, after init; onBackPressed and the
        // bottom bar menu click use them, so they are ready once onCreate finishes.
        MenuNavigationInit();
    }

    /**
     * Fetches reference lists; its listener decides the next step by checking which list key the
     * returned JSON contains.
     */
    xRefTable xRefTableObject;
    public void init()
    {
        myContext = this;
        getInfo = new Community();
        editLayout = findViewById(R.id.editLayout);
        btnEdit = findViewById(R.id.btnEdit);

        bottomSearchImage = findViewById(R.id.bottom_search_icon);
        textTitle = findViewById(R.id.textCommunityTittle);
        textName = findViewById(R.id.textName);
        textDescription = findViewById(R.id.textDescription);
        textLastUpdate = findViewById(R.id.textLastUpdate);
        textAddress = findViewById(R.id.textAddress);
        textAddress.setOnClickListener(this);
        textCategory = findViewById(R.id.textCategory);
        backImage = findViewById(R.id.btn_back);
        backImage.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        backImage.setOnClickListener(this);

        xRefTableObject = new xRefTable(myContext);
        // A community-types result is stored and moves the chain on to profile visibility. A
        // visibility result starts the record load first and then stores the list.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jResult) {
                if(jResult.has(xRefTable.TYPE_COMMUNITY_TYPES)){
                    xRefTable.updateCommunityType(myContext, jResult);
                    populateProfileVisibilityList();
                }
                else if(jResult.has(xRefTable.TYPE_PROFILE_VISIBILITY)){
                    populateInfo();
                    xRefTable.updateProfileVisibility(myContext, jResult);
                }
            }
        });

        // Clears the layout's default text so no placeholder content shows while the record is
        // loading.
        resetTextViews();

        //init the viewgallery layout
        initGalleryBar();

        // The activity bar is first filled from the still-empty getInfo; setCommunityViewData
        // fills it again with the loaded values.
        initListingActivityBar();
        initContactLayoutBar();
        // Started last so the gallery, activity and contact bars exist before setCommunityViewData
        // can touch them.
        populateCommunityTypeList();
    }


    public void resetTextViews() {
        textTitle.setText("");
        textName.setText("");
        textDescription.setText("");
        textAddress.setText("");
        textLastUpdate.setText("");
        textCategory.setText("");
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and stays on the screen; only a second back leaves.
        if(drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
            return;
        }

        // Returns the id and the latest like and bookmark flags with RESULT_OK. The activity bar
        // callbacks keep getInfo current, so the launching activity receives any changes made
        // here.
        Intent intent = new Intent();
        // put the String to pass back into an Intent and close this activity
        intent.putExtra("id", csCommunityId);
        intent.putExtra("isLiked", getInfo.isLiked);
        intent.putExtra("isBookMarked", getInfo.isBookmarked);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onGetGeoLocation(JSONObject jResult) {

    }

    @Override
    public void onGetGeoLocationFailed(String error) {

    }

    public void navigationBarInit(){
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);

        // Highlights the search button and marks that there is nothing to save, since this screen
        // only views data.
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);

        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions sector) {
            }

            @Override
            public void onMenuClick(){
                // The menu button toggles the drawer; it is the only way this screen opens it,
                // because swipe opening is locked below.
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

        // Locking closed stops swipe gestures from opening the drawer, while the programmatic
        // openDrawer in the bottom bar listener still works.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this,myContext,menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        // Same event name that setCommunityViewData passes to the contact bar.
        menuNavigationPanel.setEventName("VIEW_COMMUNITY_PROFILE");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * First step of the load chain: fetch community types when they are not yet updated, otherwise
     * go straight to the visibility step.
     */
    public void populateCommunityTypeList(){
        if(!xRefTable.isCommunityTypeUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_COMMUNITY_TYPES);
        }
        else {
            populateProfileVisibilityList();
        }
    }

    /**
     * Second step: fetch profile visibility when it is not yet updated, otherwise load the record.
     * When a fetch is needed, the xRefTable listener continues the chain.
     */
    public void populateProfileVisibilityList(){
        if(!xRefTable.isProfileVisibilityUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
        else{
          populateInfo();
        }
    }

    /**
     * Writes the id into the placeholder Community, which AddEditCommunity uses to load the
     * record. Success goes to setCommunityViewData; an error shows its message, and pressing OK
     * closes the screen.
     */
    public void populateInfo(){
        if(csCommunityId != null && csCommunityId.length() > 0){
            getInfo.csId = csCommunityId;
            AddEditCommunity addEditCommunity = new AddEditCommunity(myContext,getInfo);
            addEditCommunity.setListener(new AddEditCommunity.AddEditInfoListener() {
                @Override
                public void onUpdate(Community community) {
                    setCommunityViewData(community);
                }

                @Override
                public void onError(String message) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.id_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Closing here means a failed load never leaves an empty
                                    // profile on screen.
                                    finish();
                                }
                            });
                    builder.show();
                }
            });
            addEditCommunity.viewCommunityInfo();
        }
    }

    public void initGalleryBar(){
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View viewGalleryLayoutView = findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(viewGalleryLayoutView,getSupportFragmentManager());
    }

    public void initListingActivityBar(){
        viewActivityBar = new ViewActivityBar(myContext,(LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);
        viewActivityBar.updateListingActivityInfo(getInfo.isBookmarked,getInfo.isLiked,getInfo.isOwner,getInfo.isEditing_allowed,getInfo.totalLikes,getInfo.csId,getInfo.csName, ListingOptions.getCommunityOption(myContext).csOptionID,getInfo.csBitlyURL,getInfo.csTrackingID);

        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean isLiked) {
                getInfo.isLiked = isLiked;
            }

            @Override
            public void onBookmark(boolean isBookmarked) {
                getInfo.isBookmarked = isBookmarked;

            }

            @Override
            public void onFacebook(String subjectLine, String subjectTitle, String link, String text,String csTrackingID, boolean isInappSharing) {
               shareFacebook(subjectLine,subjectTitle,link,text,csTrackingID,isInappSharing);
            }

            @Override
            public void onMoreOptionsClicked() {
            }

            @Override
            public void onFacebookMessage(String subjectLine) {
                // Shares the bundled drawable workapp_share_message, addressed as an
                // android.resource URI, to Messenger as a PNG with request code 1001.
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(
                        Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"),
                        "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, builder.build());
            }
        });
    }


    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }

    private Bitmap toBitmap(int image) {
        return ((BitmapDrawable) getResources().getDrawable(image)).getBitmap();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. These are the three views registered in init.
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btnEdit) {
            // Opens the editor for the same community, using the same extra key that this activity
            // reads in onCreate.
            Intent i = new Intent(myContext, AddCommunityActivity.class);
            i.putExtra("csCommunityID", getInfo.csId);
            myContext.startActivity(i);
        } else if (id == R.id.textAddress) {
            // No address info means the record has not loaded or has no address, so the tap is
            // ignored.
            if(getInfo.addressInfo == null)
                return;
            // Passes true when the street address may be shown or the user may edit; otherwise the
            // dialog uses the street-privacy message. Either way, Yes opens maps.
            if(CommonMethods.isShowStreetAddress(getInfo.addressInfo)||getInfo.isEditing_allowed)
                dialogAlert(true);
            else
                dialogAlert(false);
        }
    }

    /**
     * Replaces getInfo with the loaded record, then refreshes every part of the screen from it.
     */
    public void setCommunityViewData(Community community){
        getInfo = community;
        // csAddress is computed first because the underlined address text and the maps dialog both
        // use it.
        csAddress = CommonMethods.getFormattedAddress(community.addressInfo);
        textTitle.setText(getInfo.csName);
        textName.setText(getInfo.csName);
        textDescription.setText(getInfo.csDescription);
        textCategory.setText(getInfo.communityListingType.csOptionName);

        SpannableString spannableString = CommonMethods.getUnderlineString(getInfo.addressInfo,csAddress);
        textAddress.setText(spannableString);

        //update the contact bar or edit layout
        if(getInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID)|| getInfo.isOwner|| getInfo.isEditing_allowed) {
            viewContactLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // Other viewers get the contact bar, filled with the contact data, the listing
            // identity and the same event name used by the menu panel.
            viewContactBar.updateContactInfo(getInfo.contactInfos, getInfo.contactInfo,getInfo.isSameCountry,getInfo.csTrackingID,"VIEW_COMMUNITY_PROFILE",getInfo.csId,getInfo.csName,ListingOptions.getCommunityOption(myContext),getInfo.csOwnerID);
            viewContactBar.setSubject(getInfo.csName);
            viewContactBar.groupImagesForEnquiry(getInfo.mediaInfoList);

        }

        //Update the View Gallery Bar
        viewGalleryLayout.updateGalleryView(null,getInfo.mediaInfoList,"",getInfo.averageRating,null);

        // The rating click is wired only when the community has a positive average rating. A
        // rating of 0 leaves the rating area without the click.
        if (community.averageRating > 0)
            viewGalleryLayout.updateRatingClick(getInfo.csId, ListingOptions.getCommunityOption(myContext).csOptionID);

        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(getInfo.updateDate,myContext));

        //update Activity Bar Info
        viewActivityBar.updateListingActivityInfo(getInfo.isBookmarked,getInfo.isLiked,
                getInfo.isOwner,getInfo.isEditing_allowed,getInfo.totalLikes,
                getInfo.csId,getInfo.csName, ListingOptions.getCommunityOption(myContext).csOptionID,
                getInfo.csShareURL,getInfo.csTrackingID);

        // Asks for the phone-call permission after each successful load whenever it is not yet
        // granted.
        CallPermission();

        // Shows the status banner for listings under review; nothing in this activity hides it
        // again.
        if(community.eStatus.equals(CommonMethods.ListingStatus.eUnderReview))
            findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
    }
    /**
     * Request code 100 is matched in onRequestPermissionsResult.
     */
    public void CallPermission(){
        if (ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(myContext,
                    new String[]{Manifest.permission.CALL_PHONE},
                    100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case 100:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionPopup();
                }
                break;

        }
    }

    /**
     * Shows the explanation only when the permission is still denied and the system will no longer
     * show a rationale. This is the case after the user has chosen not to be asked again, where a
     * fresh request would show nothing.
     */
    public void showPermissionPopup(){
        String call = "";
        String permission = "";

        if (ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
            call = getResources().getString(R.string.id_telephone) + ", ";
        }

        if(call.length() > 0)
        {
            // Each denied permission's label is appended with ", ", and the last two characters
            // are cut off. For example, a label "Phone" becomes "Phone, " and then "Phone" again
            // before it goes into the denial message.
            permission = call.substring(0, call.length() - 2);
            String string = String.format(getResources().getString(R.string.id_permission_denied_msg),permission);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(string);
            builder.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    }



    /**
     * Initializes the Facebook SDK and creates a new CallbackManager on every share.
     * onActivityResult forwards results to whichever manager was created last.
     */
    public void shareFacebook(String subjectLine, String subjectTitle, String link, String text, String csTrackingID, boolean isInappSharing)
    {
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {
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


        // When the share dialog cannot show link content, the method returns without any feedback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String shareSummary;
            // Viewers who neither own nor can edit the listing get the
            // id_share_text_for_created_profile_post template. Owners and editors get
            // id_share_text_for_view_profile_post. Both templates are filled with the
            // community-profile label and the name.
            if (!getInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !getInfo.isOwner && !getInfo.isEditing_allowed){
                shareSummary = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), getString(R.string.id_community_profile_small),getInfo.csName);
            }
            else
                shareSummary = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), getString(R.string.id_community_profile_small),getInfo.csName);

            // Set the hashtag
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(subjectTitle)
                    .build();

            // The link becomes the shared URL and the logo URL stored by xRefTable becomes the
            // preview image. The quote carries the chosen summary and subjectTitle becomes the
            // hashtag.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(hashtag)
                    .setQuote(shareSummary)
                    .build();
            shareDialog.show(shareLinkContent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards only these two request codes, and only after shareFacebook has created
        // callbackManager. Any other result, including Messenger's 1001, is passed only to super.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) // function analyse Fb
        {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) // function analyse Fb
        {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The flag chooses only the message text; both variants offer Yes to open maps and No to
     * dismiss.
     */
    public void dialogAlert(boolean isAddressProvided) {
        String message = isAddressProvided? getResources().getString(R.string.id_google_maps_alert_title):getResources().getString(R.string.id_google_maps_street_privacy_alert);
        new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext,
                android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(message)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // A geo URI centred at 0,0 with a q query makes the map app search for the
                        // address, and the parenthesised part supplies a label. Both parts are
                        // URI-encoded; the label's encoding includes its closing parenthesis.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
                        startActivity(intent);
                        dialog.dismiss();
                    }


                })
                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

}
