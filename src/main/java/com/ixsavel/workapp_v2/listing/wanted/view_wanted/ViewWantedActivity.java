/*
 * Shows one wanted listing whose id arrives in the launching intent. onCreate reads the id and
 * encryption flag, then init wires the views, starts AddEditWantedInfo loading the listing and
 * builds the gallery, activity and contact bars. When loading succeeds, setWantedViewData fills
 * the text views and refreshes those bars, which then drive like, bookmark, Facebook and Messenger
 * sharing. Back navigation returns the id and the current like and bookmark state to the caller.
 * The address opens a map after a confirmation dialog, and call permission is requested after each
 * load.
 */
package com.ixsavel.workapp_v2.listing.wanted.view_wanted;

import android.Manifest;
import android.app.Activity;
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
import com.ixsavel.workapp_v2.listing.wanted.AddEditWantedInfo;
import com.ixsavel.workapp_v2.listing.wanted.WantedInformation;
import com.ixsavel.workapp_v2.listing.wanted.add_wanted.AddWantedActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class ViewWantedActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    ViewWantedActivity myContext;
    LinearLayout btnEdit;
    LinearLayout editLayout;

    MenuNavigationPanel menuNavigationPanel;

    xRefTable xRefTableObject;

    /**
     * csAddress stays null until setWantedViewData formats the loaded address, and dialogAlert
     * uses it to build the map query.
     */
    String csWantedId = "", csAddress;
    /**
     * The initializer is overwritten in onCreate, where a missing extra yields false, not true.
     */
    boolean isEncrypted = true;

    TextView textTitle, textDescription, textAddress, textLastUpdate;
    ImageView bottomSearchImage, backImage;

    View navigation, viewContactLayout;

    BottomNavigationBar bottomNavigationBar = null;
    DrawerLayout drawer;
    View menu_navigation;
    ViewGalleryLayout viewGalleryLayout;
    ViewActivityBar viewActivityBar;
    ViewContactBar viewContactBar;

    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * Starts as an empty object holding only the id, and is replaced wholesale by the loaded data
     * in setWantedViewData. Like and bookmark callbacks write into whichever object is current at
     * that moment.
     */
    WantedInformation wantedInformation;

    /**
     * The bottom bar is bound again on each resume, so it is attached to this activity's view and
     * listener whenever the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_wanted);
        // The launching intent must carry extras, because getString is called on the bundle
        // without a null check.
        Bundle extra = getIntent().getExtras();
        csWantedId = extra.getString("csWantedId");
        isEncrypted = extra.getBoolean("isEncrypted", false);
        init();
        // The drawer is set up after init, but it is only touched from back presses and menu
        // clicks, which cannot happen before onCreate ends.
        MenuNavigationInit();
    }

    public void init() {
        myContext = this;
        wantedInformation = new WantedInformation();
        editLayout = findViewById(R.id.editLayout);
        btnEdit = findViewById(R.id.btnEdit);
        bottomSearchImage = findViewById(R.id.bottom_search_icon);
        backImage = findViewById(R.id.btn_back);
        textTitle = (TextView) findViewById(R.id.textWantedTitle);
        textDescription = (TextView) findViewById(R.id.textDescription);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textLastUpdate = (TextView) findViewById(R.id.textLastUpdate);

        backImage.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        textAddress.setOnClickListener(this);

        // With an empty or absent id, nothing is loaded and the screen keeps the blank text set by
        // resetTextViews.
        if(csWantedId!=null&& csWantedId.length()>0){
            wantedInformation.csId = csWantedId;
            AddEditWantedInfo addEditWantedInfo = new AddEditWantedInfo(myContext,wantedInformation);
            addEditWantedInfo.setListener(new AddEditWantedInfo.AddEditWantedInfoListener() {
                @Override
                public void onUpdate(WantedInformation _wantedInformation) {
                    setWantedViewData(_wantedInformation);
                }
                // A load failure shows the message and closes the activity once the user taps OK,
                // since there is no listing to display.
                @Override
                public void onError(String msg) {
                    AlertDialog.Builder alertDialogBuilder;
                    alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    alertDialogBuilder.setMessage(msg);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    alertDialogBuilder.show();
                }
            });
            // The flag from the intent tells the loader how the id was passed, and results come
            // back through the listener set above.
            addEditWantedInfo.viewWantedInfo(isEncrypted);
        }


        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {
            }
        });

        // These bars are built from the still-empty wantedInformation, so they start in a default
        // state until setWantedViewData refreshes them with loaded values.
        resetTextViews();
        initGalleryBar();
        initListingActivityBar();
        initContactLayoutBar();
    }

    public void resetTextViews() {
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
        textDescription.setText("");
    }

    /**
     * An open drawer swallows the first back press. Otherwise the result intent lets the caller
     * update its copy of the listing's like and bookmark state before this screen closes.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            Intent send = new Intent();
            send.putExtra("id", csWantedId);
            send.putExtra("isLiked", wantedInformation.isLiked);
            send.putExtra("isBookMarked", wantedInformation.isBookmarked);
            setResult(Activity.RESULT_OK, send);

            super.onBackPressed();
        }
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        // Menu clicks toggle the drawer, which is the only way it opens because MenuNavigationInit
        // locks it against swipe gestures.
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions mode) {

            }
        });

    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        // LOCK_MODE_LOCKED_CLOSED blocks swipe opening but still allows openDrawer calls from
        // code, so only the bottom bar's menu button opens the panel.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuNavigationPanel = new MenuNavigationPanel(ViewWantedActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("VIEW_WANTED");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void initGalleryBar() {

        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View viewProviderGalleryView = (View) findViewById(R.id.viewGalleryLayout);
        viewGalleryLayout.ViewGalleryLayoutInit(viewProviderGalleryView, getSupportFragmentManager());
    }

    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View viewListingActivityBar = (View) findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(viewListingActivityBar);
        // Here isOwner is still the default of a fresh WantedInformation, so editing starts
        // disabled until data loads.
        boolean isEditable = wantedInformation.isOwner;
        viewActivityBar.updateListingActivityInfo(wantedInformation.isBookmarked, wantedInformation.isLiked, wantedInformation.isOwner, isEditable, wantedInformation.totalLikes,
                wantedInformation.csId, wantedInformation.csName, ListingOptions.getWantedOption(myContext).csOptionID, wantedInformation.csShareURL,wantedInformation.csTrackingID);
        // Like and bookmark changes are copied into wantedInformation so onBackPressed can report
        // them to the caller.
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean Islike) {
                wantedInformation.isLiked = Islike;
            }

            @Override
            public void onBookmark(boolean IsBookmark) {
                wantedInformation.isBookmarked = IsBookmark;
            }

            @Override
            public void onFacebook(String shareUrl, String csName, String csShareURL, String csTrackingID, String csShareText, boolean IsBookmark) {
                shareFacebook(shareUrl, csName, csShareURL);
            }

            @Override
            public void onFacebookMessage(String shareUrl) {
                // The Messenger share sends an image bundled in the app's resources, addressed by
                // its android.resource URI and marked as PNG. Request code 1001 is passed with it.
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, builder.build());

            }

            @Override
            public void onMoreOptionsClicked() {

            }
        });
    }

    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = (View) findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }

    private Bitmap toBitmap(int drawable) {
        return ((BitmapDrawable) getResources().getDrawable(drawable)).getBitmap();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btnEdit:
                Intent intent = new Intent(myContext, AddWantedActivity.class);
                intent.putExtra("csWantedId", wantedInformation.csId);
                myContext.startActivity(intent);
                break;
            // Tapping the address does nothing until a listing with address info has loaded. The
            // privacy variant of the dialog is shown only when the street address is hidden and
            // editing is not allowed. For example, an owner with editing rights always gets the
            // plain confirmation message.
            case R.id.textAddress:
                if(wantedInformation.addressInfo == null){
                    return;
                }
                if(!CommonMethods.isShowStreetAddress(wantedInformation.addressInfo) && !wantedInformation.isEditing_allowed) {
                    dialogAlert(false);
                }else{
                    dialogAlert(true);
                }
                break;
        }
    }

    /**
     * Called from the loader's onUpdate with the full listing. It replaces the held object, then
     * refreshes every dependent view from it.
     */
    public void setWantedViewData(WantedInformation _attractionsViewInfo) {
        wantedInformation = _attractionsViewInfo;
        // The formatted address is kept so the map dialog can search for the same text that is
        // shown underlined here.
        csAddress = CommonMethods.getFormattedAddress(wantedInformation.addressInfo);
        textTitle.setText(wantedInformation.csName);
        textDescription.setText(wantedInformation.csDescription);
        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(wantedInformation.updateDate, myContext));

        SpannableString addressString = CommonMethods.getUnderlineString(wantedInformation.addressInfo,csAddress);
        textAddress.setText(addressString);

        viewGalleryLayout.updateGalleryView(null, wantedInformation.mediaInfoList , "", wantedInformation.averageRating, null);
        // Rating clicks are wired only when there is at least one rating, so a listing averaging 0
        // shows no clickable rating.
        if(wantedInformation.averageRating > 0) {
            viewGalleryLayout.updateRatingClick(wantedInformation.csId, ListingOptions.getWantedPostOption(myContext).csOptionID);
        }
        // Viewers who are neither the owner by id match nor flagged as owner get the contact bar.
        // The owner instead sees the edit button, and the contact layout is removed from the
        // layout flow.
        if (!wantedInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !wantedInformation.isOwner) {
            viewContactBar.updateContactInfo(wantedInformation.contactInfos,wantedInformation.contactInfo, wantedInformation.isSameCountry,wantedInformation.csTrackingID, "VIEW_WANTED", wantedInformation.csId, wantedInformation.csName, ListingOptions.getWantedPostOption(myContext), wantedInformation.csOwnerID);
            viewContactBar.setSubject(wantedInformation.csName);
            viewContactBar.groupImagesForEnquiry(wantedInformation.mediaInfoList);
        } else {
            viewContactLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }
        viewActivityBar.updateListingActivityInfo(wantedInformation.isBookmarked, wantedInformation.isLiked, wantedInformation.isOwner, wantedInformation.isOwner, wantedInformation.totalLikes,
                wantedInformation.csId, wantedInformation.csName, ListingOptions.getWantedPostOption(myContext).csOptionID, wantedInformation.csShareURL,wantedInformation.csTrackingID);

        // Call permission is asked for after every successful load, and nothing happens if it was
        // already granted.
        CallPermission();
        // The status banner is only ever made visible here, so a later load with a different
        // status does not hide it again.
        if(wantedInformation.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)){
            View statusLayout = (View) findViewById(R.id.statusLayout);
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    public void CallPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
    }

    /**
     * A denied or cancelled request, where the result arrays are empty, falls through to
     * showPermissionPopup. A grant needs no further action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showPermissionPopup();
                }
            }
        }
    }

    /**
     * The popup appears only when permission is still missing and the system will not show a
     * rationale, as after a "don't ask again" refusal. The ", " suffix is then cut off before
     * formatting. For example, a telephone label "Phone" becomes "Phone, " and then "Phone" again,
     * which fills the denied-permission template.
     */
    public void showPermissionPopup() {
        String msg = "";
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
            msg = getResources().getString(R.string.id_telephone) + ", ";
        }

        if (msg.length() > 0) {
            msg = msg.substring(0, msg.length() - 2);
            msg = String.format(getResources().getString(R.string.id_permission_denied_msg), msg);

            AlertDialog.Builder alertDialogBuilder;
            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(msg);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        }

    }

    @Override
    public void onGetGeoLocation(JSONObject response) {

    }

    @Override
    public void onGetGeoLocationFailed(String status) {

    }

    /**
     * A new callback manager and dialog are created on every share, and onActivityResult forwards
     * results to the latest callback manager. The third argument becomes the hashtag of the shared
     * link.
     */
    public void shareFacebook(String shareUrl, String csName, String csShareText) {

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
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        });

        // Nothing is shown when the share dialog cannot present link content, and in that case no
        // callback fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            String textcontent = "";
            // The owner, a matching user id or editing rights select the first share template,
            // while other viewers get the second. Either template is filled with the wanted label
            // and the listing name.
            if((wantedInformation.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || wantedInformation.isOwner) || wantedInformation.isEditing_allowed){
                textcontent = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post),getString(R.string.id_wanted), wantedInformation.csName);
            }else {
                textcontent = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), getString(R.string.id_wanted), wantedInformation.csName);
            }
            ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(csShareText).build();

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(shareHashtag)
                    .setQuote(textcontent)
                    .build();

            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded, and only after shareFacebook has created a
        // callback manager. Other results are left to the superclass.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The flag picks one of two messages, and either way Yes launches an ACTION_VIEW geo intent.
     * That intent searches for the encoded formatted address and labels the result with the same
     * address.
     */
    public void dialogAlert(boolean isCustomTitle) {

        String msg = isCustomTitle? getResources().getString(R.string.id_google_maps_alert_title) : getResources().getString(R.string.id_google_maps_street_privacy_alert);
        new AlertDialog.Builder(new ContextThemeWrapper(ViewWantedActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(msg)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + "" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
                        startActivity(mapIntent);
                        dialog.dismiss();
                    }

                })

                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel the dialog box
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
