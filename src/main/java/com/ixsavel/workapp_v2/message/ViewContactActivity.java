/*
 * Shows one chat contact's details (display name, profile picture and attachment count) and lets
 * the user rename, block, unblock or remove that contact. onCreate reads the contact, chat id and
 * chat mode from the intent, then init binds the views and routes every button to onClick. Saving
 * a nickname runs an HTTP PUT on a worker thread and posts the outcome to a static Handler, which
 * updates the local database and shows a dialog whose OK closes the screen. Block, unblock and
 * removal go through UpdateContact, whose success callback updates the in-memory contact, the
 * database and the icons. exitFromScreen returns the shared isUpdated flag to the caller.
 */
package com.ixsavel.workapp_v2.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.dialogs.EditNameDialog;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.UpdateContact;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewContactActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener{
    private DrawerLayout drawer;
    private View menu_navigation;
    ViewContactActivity myContext;
    /**
     * Identifies the conversation whose attachment messages are counted in init and handed to the
     * media screen.
     */
    private String csChatID = "";
    private AppContact appContact = null;
    private ProgressDialog progressDialog;
    private ImageView btnAddRemoveContact, btnBlockContact;
    private TextView textUserName;
    /**
     * Set once in init; the media row opens the media screen only while this is above zero.
     */
    private int nMediaCount = 0;
    /**
     * Replaced in onCreate from the "eChatMode" extra and passed on to the profile screen as its
     * numeric value.
     */
    private Conversation.ConversationMode eChatMode = Conversation.ConversationMode.CHAT;
    MessageModuleParser messageModuleParser;
    /**
     * Set true by a successful nickname save, block, unblock or removal, and returned in
     * exitFromScreen so the caller can tell whether its data changed.
     */
    private boolean isUpdated = false;

    /**
     * Static, with only a weak reference to the activity, so queued messages from the worker
     * thread do not keep a finished screen in memory.
     */
    private static class ContactInfoHandler extends Handler {
        private WeakReference<ViewContactActivity> viewContactActivityWeakReference;

        private ContactInfoHandler(ViewContactActivity viewContactActivity) {
            viewContactActivityWeakReference = new WeakReference<ViewContactActivity>(viewContactActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewContactActivity viewContactActivity = viewContactActivityWeakReference.get();
            // Messages that arrive after the screen is finishing or destroyed are dropped, because
            // no dialog can be shown on it then.
            if (viewContactActivity == null || viewContactActivity.isFinishing() || viewContactActivity.isDestroyed())
                return;
            // Every message for a live screen first dismisses the progress dialog shown by UpdateContactInfo, so the
            // screen is unblocked whatever the outcome.
            viewContactActivity.progressDialog.dismiss();
            // what 1 carries the parsed response object and what 0 carries error text. The -1 sent
            // for a non-200 status matches neither branch, so it only dismisses the progress
            // dialog.
            if (msg.what == 1) {
                try {
                    JSONObject contactInfoJSon = (JSONObject) msg.obj;
                    // A "status" response acts only when it is "success" in any letter case, and
                    // other status values are ignored. A response with "code" instead is an error,
                    // and its "Error" text is shown.
                    if (contactInfoJSon.has("status")) {
                        String csStatus = contactInfoJSon.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            viewContactActivity.isUpdated = true;
                            String csMsg = "";
                            // The message depends on whether the contact was already in the list.
                            // For a contact not yet added, the saved text is formatted with the
                            // full name, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
                            if (viewContactActivity.appContact.isContactAdded)
                                csMsg = viewContactActivity.getResources().getString(R.string.id_nickname_has_been_saved);
                            else {
                                csMsg = String.format(viewContactActivity.getResources().getString(R.string.id_contact_has_been_saved), viewContactActivity.appContact.csFirstName+" "+viewContactActivity.appContact.csLastName);
                            }
                            // Stores the same trimmed name the request sent, so the local copy
                            // matches what the server accepted.
                            viewContactActivity.messageModuleParser.updateUserNickNameInDB(viewContactActivity.appContact.csUserID, viewContactActivity.textUserName.getText().toString().trim());
                            // The OK button of this dialog calls exitFromScreen, so a successful
                            // save closes the screen with isUpdated true.
                            viewContactActivity.showSaveNickNameMessageBox(csMsg, viewContactActivity.getThis());
                        }
                    } else if (contactInfoJSon.has("code")) {
                        String errorCode = contactInfoJSon.getString("code");
                        String errorMsg = contactInfoJSon.getString("Error");
                        CommonMethods.showMessageBox("", errorMsg, viewContactActivity.getThis());
                    }
                } catch (JSONException e) {
                    // Also reached when a "code" response has no "Error" key, since getString
                    // throws in that case.
                    CommonMethods.showMessageBox("", e.getMessage(), viewContactActivity.getThis());
                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, viewContactActivity.getThis());
            }
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the main thread and may touch views.
     */
    private Handler contactInfoHandler = new ContactInfoHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_contact);
        // init reads appContact without a null check, so the caller must always supply this extra.
        // A missing "eChatMode" falls back to id 0.
        appContact = (AppContact)getIntent().getSerializableExtra("appContact");
        csChatID = getIntent().getStringExtra("csChatID");
        eChatMode = Conversation.ConversationMode.getConversationModeById(getIntent().getIntExtra("eChatMode", 0));
        // drawer and menu_navigation are assigned only in MenuNavigationInit. onBackPressed and
        // the bottom bar's menu button rely on them, so this call must stay in onCreate.
        init();
        MenuNavigationInit();
    }

    public void init() {
        myContext = this;
        // Built here and used later by the handler and the UpdateContact listener, so init must
        // run before either of them.
        messageModuleParser = new MessageModuleParser(myContext);
        RelativeLayout profileLayout = findViewById(R.id.profileLayout);
        RelativeLayout mediaLayout = findViewById(R.id.mediaLayout);
        ImageView imageProfile = findViewById(R.id.imageProfile);

        btnAddRemoveContact = findViewById(R.id.btnAddRemoveContact);
        ImageView btnBackPress = findViewById(R.id.btnBack);
        ImageView btnDone = findViewById(R.id.btnTick);
        ImageView btnEditContact = findViewById(R.id.btnEditContact);
        btnBlockContact = findViewById(R.id.btnBlockContact);
        textUserName = findViewById(R.id.textName);
        TextView textMediaCount = findViewById(R.id.textMediaCount);

        btnAddRemoveContact.setOnClickListener(this);
        btnBackPress.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnEditContact.setOnClickListener(this);
        btnBlockContact.setOnClickListener(this);
        mediaLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);

        // The shown name is the nickname when it is non-empty, otherwise first and last name
        // joined by a space. csNickName must not be null.
        String csNickName = appContact.csNickName;

        if (csNickName.length() <= 0) {
            csNickName = appContact.csFirstName + " " + appContact.csLastName;
        }

        textUserName.setText(csNickName);

        // A count of 0 shows the "none" string, and onClick then leaves the media row inert.
        nMediaCount = messageModuleParser.getAllAttachmentMessage(csChatID).size();
        if (nMediaCount > 0)
            textMediaCount.setText(String.valueOf(nMediaCount));
        else
            textMediaCount.setText(getResources().getString(R.string.id_none));

        // The picture becomes tappable only when a medium-size path exists. A tap opens the
        // full-screen viewer with a one-item list at index 0, in view-only mode.
        if (appContact.mediaInfo != null && appContact.mediaInfo.csMediumPath != null) {
            CommonMethods.ShowImageWithCrop(getThis(), imageProfile, appContact.mediaInfo.csMediumPath);
            imageProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                    mediaInfoList.add(new MediaInfo(appContact.mediaInfo.csMediumPath));
                    Intent pIntent = new Intent(myContext, FullScreenImage.class);
                    pIntent.putExtra("imageIndex", 0);
                    pIntent.putExtra("mediaInfoList", mediaInfoList);
                    pIntent.putExtra("Title", appContact.getContactName());
                    pIntent.putExtra("isViewOnly", true);
                    startActivity(pIntent);
                }
            });
        }

        // Icons are swapped only for a contact not yet added or already blocked; otherwise the
        // layout's own images stay.
        if (!appContact.isContactAdded) {
            Drawable drawableAdd = CommonMethods.getAppImageDrawable(R.drawable.ic_contact_profile, getThis());
            btnAddRemoveContact.setImageDrawable(drawableAdd);
        }

        if (appContact.isBlocked) {
            Drawable drawableBlock = CommonMethods.getAppImageDrawable(R.drawable.unblock, getThis());
            btnBlockContact.setImageDrawable(drawableBlock);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-run on every resume, so the bottom bar obtained from the application is bound again
        // to this screen's view, event name and listener.
        navigationBarInit();
    }

    public void navigationBarInit() {
        View navigation = findViewById(R.id.navigation);
        navigation.setVisibility(View.VISIBLE);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(getThis(), navigation);
        bottomNavigationBar.setEventName("MESSAGE_VIEW");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);

        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button toggles the drawer, which is the only way to open it because
                // swiping is locked in MenuNavigationInit.
                if(drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                }else{
                    drawer.openDrawer(menu_navigation);
                }
            }
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eOption) {

            }
        });
    }

    public void MenuNavigationInit(){
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed so gestures cannot open the drawer; only the code here and in the bottom
        // bar listener opens or closes it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, getThis(), menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MESSAGE_VIEW");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBlockContact:
                // Chooses the action from the current flag. The flag and the icon flip only after
                // UpdateContact reports success.
                if (!appContact.isBlocked)
                    UpdateContact(CommonEnum.ContactUpdateOptions.eBlock);
                else
                    UpdateContact(CommonEnum.ContactUpdateOptions.eUnBlock);
                break;

            case R.id.btnAddRemoveContact:
                // Acts only for a contact already in the list, and only after confirmation. For
                // any other contact the tap does nothing here.
                if (appContact.isContactAdded) {
                    confirmRemoveContact();
                }
                break;

            case R.id.btnBack:
                onBackPressed();
                break;

            // Sends whatever name the text view currently holds, including an edit from
            // popupEditContact that has not been saved yet.
            case R.id.btnTick:
                UpdateContactInfo();
                break;

            case R.id.btnEditContact:
                popupEditContact();
                break;

            // The profile screen receives the displayed name, which may be the nickname, rather
            // than the stored first and last name.
            case R.id.profileLayout: {
                Intent iViewProfile = new Intent(getThis(), ViewProfileActivity.class);
                iViewProfile.putExtra("csProfileId", appContact.csUserID);
                iViewProfile.putExtra("csProfileName", textUserName.getText().toString());
                iViewProfile.putExtra("isMyOwnProfile", false);
                iViewProfile.putExtra("eChatMode",eChatMode.getValue());
                startActivity(iViewProfile);
                break;
            }
            case R.id.mediaLayout: {
                if (nMediaCount > 0) {
                    Intent mediaIntent = new Intent(getThis(), com.ixsavel.workapp.MediaControllerActivity.class);
                    mediaIntent.putExtra("csChatID", csChatID);
                    startActivity(mediaIntent);
                }
                break;
            }
        }
    }

    public void UpdateContactInfo() {
        // Cannot be cancelled by the user; it stays up until the handler dismisses it on any
        // message.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_updating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The network call runs off the main thread, and results reach the UI only through
        // contactInfoHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    // The body has the form
                    // {"mode":"update","data":{"contactuserid":id,"nickname":name},"lang":code}.
                    JSONObject mainObj = new JSONObject();
                    JSONObject paramObj = new JSONObject();
                    paramObj.put("contactuserid", appContact.csUserID);
                    paramObj.put("nickname", textUserName.getText().toString().trim());
                    mainObj.put("mode", "update");
                    mainObj.put("data", paramObj);
                    mainObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Contact Param =  "+mainObj.toString());
                    // Only an HTTP 200 is parsed. A 200 body that is not valid JSON throws and
                    // ends in the catch below.
                    AppResponse res = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatecontact", mainObj.toString(), true);
                    if (res.getStatusCode() == 200) {
                        String responseString = res.getContentData();
                        JSONObject responseObj = new JSONObject(responseString);
                        Log.e(AppConstants.TAG, responseString);
                        contactInfoHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        contactInfoHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMsg = getThis().getResources().getString(R.string.id_network_response_failure);
                    contactInfoHandler.obtainMessage(0, csMsg).sendToTarget();

                }
            }
        }).start();
    }

    /**
     * Used on the success path only; pressing OK ends the screen through exitFromScreen.
     */
    public void showSaveNickNameMessageBox(String csMsg, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle("")
                .setMessage(csMsg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitFromScreen();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * UpdateContact sends the request when addInContacts runs. Local state changes only inside
     * OnContactUpdate, so a cancelled or failed update leaves the contact, database and icons as
     * they were.
     */
    public void UpdateContact(final CommonEnum.ContactUpdateOptions eContactUpdateOptions) {
        UpdateContact updateContact = new UpdateContact(getThis(), appContact, eContactUpdateOptions);
        updateContact.addListener(new UpdateContact.UpdateContactListener() {
            @Override
            public void OnContactUpdate(boolean isConnInfo) {
                // Each branch keeps the in-memory contact, the local database and the button icon
                // in agreement.
                if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eUnBlock) {
                    appContact.isBlocked = false;
                    messageModuleParser.updateUserBlockInDB(appContact.csUserID, false);
                    btnBlockContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.block, getThis()));
                    isUpdated = true;
                }
                else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eBlock) {
                    messageModuleParser.updateUserBlockInDB(appContact.csUserID, true);
                    btnBlockContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unblock, getThis()));
                    appContact.isBlocked = true;
                    isUpdated = true;
                }
                else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eRemove) {
                    // Removal closes the screen straight away, returning isUpdated true to the
                    // caller.
                    appContact.isContactAdded = false;
                    messageModuleParser.updateUserContactInDB(appContact.csUserID, false);
                    isUpdated = true;
                    exitFromScreen();
                }
            }

            @Override
            public void OnCancelUpdate() {

            }
        });
        updateContact.addInContacts();
    }

    @Override
    public void onBackPressed() {
        if(drawer.isDrawerOpen(menu_navigation)){
            drawer.closeDrawer(menu_navigation);
        }else if (!getThis().isTaskRoot()) {
            exitFromScreen();
        }
    }

    /**
     * The result code is always RESULT_OK; the caller tells a change apart by the "isUpdated"
     * extra.
     */
    public void exitFromScreen() {
        Intent intent = new Intent();
        intent.putExtra("isUpdated", isUpdated);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog starts from the displayed name, and a change only updates the text view. Nothing
     * is saved until the tick button runs UpdateContactInfo.
     */
    public void popupEditContact(){
        EditNameDialog editNameDialog = new EditNameDialog(this);
        editNameDialog.setName(textUserName.getText().toString());
        editNameDialog.setOnChangeListener(new EditNameDialog.OnChangeListener() {
            @Override
            public void onChanged(String strName) {
                textUserName.setText(strName);
            }
        });
        editNameDialog.show();
        editNameDialog.show();
    }

    /**
     * Yes starts an eRemove update and No just closes the dialog. If building the dialog throws,
     * the error is printed and no dialog appears.
     */
    public void confirmRemoveContact() {
        try {
            String csConfirmMsg = String.format(myContext.getResources().getString(R.string.id_do_you_want_to_delete_contact), appContact.getContactName());
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csConfirmMsg);
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UpdateContact(CommonEnum.ContactUpdateOptions.eRemove);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives anonymous listener classes a way to reach the activity itself, where a bare this would
     * refer to the listener.
     */
    private AppCompatActivity getThis() {
        return this;
    }

    @Override
    public void onGetGeoLocation(JSONObject jsonLatLng) {

    }

    @Override
    public void onGetGeoLocationFailed(String csMsg) {

    }
}
