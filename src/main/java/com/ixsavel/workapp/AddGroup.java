/*
 * Lets the user name and save either a chat or contacts group or a bookmark folder (chosen by
 * isFromMessage), optionally with an uploaded image. onCreate reads the intent extras and init
 * wires the views and labels. The save button then takes one of three paths: open
 * ContactsGroupsActivity, rewrite an existing chat group in the local database, or send the name
 * to the server in addGroup, whose reply addGroupHandler handles on the UI thread. The image goes
 * through UploadPhoto, the permission chain, ImageVideoPicker, parseImageCameraResponse and
 * UploadFile, and ends in onImageUploadDone. That callback fills groupMediaInfo and
 * isImageUpdated, which the save paths read later, so a photo must finish uploading before save
 * for its image to be used.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and upload listener, so button taps and UploadFile
 * results all come back to this instance.
 */
public class AddGroup extends Activity implements View.OnClickListener, UploadFile.UploadFileListener {
    /**
     * Set only in init; onBackPressed and the dialogs use it, so init must run before any of them.
     */
    AddGroup myContext;
    LinearLayout btn_save_group, btn_upload_pic;
    ImageView btn_cancel, img_profile;
    TextView text_title, create_group_title, text_add_photo, text_save_group;
    EditText edit_group_name;
    ProgressDialog progressDialog;
    MessageModuleParser messageModuleParser;
    LinearLayout group_image_layout;

    View navigation;
    String csTempCameraImagePath = "";

    /**
     * Chat thread ID, or "" after onCreate when no chat was given; a non-empty value together with
     * csGroupID selects the local rename path in onClick.
     */
    String csChatID = "";
    String csGroupID = "";
    String csGroupName = "";
    String csGroupType = "";
    String csGroupImage = "";
    String csItemId = "";
    String csItemName = "";
    String csItemType = "";
    /**
     * True for camera and false for gallery; set before the permission requests so the permission
     * callbacks still know which picker to open.
     */
    boolean isPhoto = false;
    /**
     * Picks the screen mode: false shows folder wording and hides the image area, true shows group
     * wording.
     */
    boolean isFromMessage = false;
    /**
     * When true, save skips the server and hands the name to ContactsGroupsActivity.
     */
    boolean isMoveToContacts = false;
    /**
     * Only an owner is blocked from saving an empty name, and a non-owner in group mode does not
     * see the image area.
     */
    boolean isGroupOwner = false;
    /**
     * Set only after a successful upload; the rename path then keeps the new groupMediaInfo
     * instead of reloading the stored image.
     */
    boolean isImageUpdated = false;
    /**
     * Created in init with this activity as listener, so finished uploads call onImageUploadDone.
     */
    UploadFile uploadFile = null;
    /**
     * Null until an upload finishes or the rename path loads the stored group; every reader treats
     * null as an empty image.
     */
    MediaInfo groupMediaInfo = null;
    /**
     * Created in init; initPhotoImagePicker attaches the listener that forwards picked or captured
     * images.
     */
    ImageVideoPicker imageVideoPicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies to the inflated
        // layout.
        if (CommonMethods.isBuildBelowLollipop()) {
            //code for Below lollipop
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        Logger.writeErrorLog(this, getClass().getSimpleName()+ ": class started");

        // Extras that are absent come back as null from getString and as false from getBoolean
        // with the given default.
        Bundle extras = getIntent().getExtras();
        csChatID = extras.getString("csChatID");
        csGroupID = extras.getString("csGroupID");
        csGroupName = extras.getString("csGroupName");
        csGroupType = extras.getString("csGroupType");
        csGroupImage = extras.getString("csGroupImage");
        csItemId = extras.getString("csItemId");
        csItemName = extras.getString("csItemName");
        csItemType = extras.getString("csItemType");
        isFromMessage = extras.getBoolean("isFromMessage", false);
        isMoveToContacts = extras.getBoolean("isMoveToContacts", false);
        isGroupOwner = extras.getBoolean("isGroupOwner", false);

        // IDs and type are turned from null into "" so the later length() and equalsIgnoreCase
        // calls have a string to work on.
        if(csGroupID == null){
            csGroupID = "";
        }
        if(csChatID == null){
            csChatID = "";
        }
        // The three item fields are cleared together when there is no item name, so the handler
        // takes the plain-result path instead of addItemInGroup.
        if(csItemName == null){
            csItemId = "";
            csItemName = "";
            csItemType = "";
        }
        if(csGroupType == null){
            csGroupType = "";
        }
        // init must come first because it assigns myContext, which navigationBarInit passes to the
        // bar.
        init();
        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only when this screen is the task root does back ask to exit the app; otherwise it
        // returns to the previous screen.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /* Exit message for application */
    public void exitMessage() {
        try {
            // The dialog is built on a themed wrapper so it uses the device-default light dialog
            // style; any exception while building it is only printed.
            ContextThemeWrapper contxt = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(contxt);
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));

            // Yes finishes the activity; No only closes the dialog.
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                    dialog.cancel();

                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();

                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // Assigned first because every helper created below takes this context.
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(this);
        messageModuleParser = new MessageModuleParser(myContext);

        text_title = (TextView) findViewById(R.id.textTitle);
        create_group_title = (TextView) findViewById(R.id.create_group_title);
        text_add_photo = (TextView) findViewById(R.id.text_add_photo);
        text_save_group = (TextView) findViewById(R.id.text_save_group);
        edit_group_name = (EditText) findViewById(R.id.edit_group_name);
        btn_upload_pic = (LinearLayout) findViewById(R.id.btn_upload_pic);
        btn_save_group = (LinearLayout) findViewById(R.id.btn_save_group);
        group_image_layout = (LinearLayout) findViewById(R.id.group_image_layout);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        // The listener is set before any upload can start, since uploads only begin from the
        // picker callbacks.
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);
        btn_upload_pic.setOnClickListener(myContext);
        btn_cancel.setOnClickListener(myContext);
        btn_save_group.setOnClickListener(myContext);

        // An image URL given by the caller is shown at once; a null or empty one leaves the
        // layout's default image.
        if (csGroupImage != null && csGroupImage.length() > 0) {
            CommonMethods.ShowImage(myContext, img_profile, csGroupImage);
        }
        if (csGroupName != null)
            edit_group_name.setText(csGroupName);
        // Folder mode: the image area is hidden and title, hint and button text switch to folder
        // strings.
        if (isFromMessage == false) {
            group_image_layout.setVisibility(View.GONE);
            create_group_title.setText(getResources().getString(R.string.id_name_your_bookmark_folder));
            text_title.setText(getResources().getString(R.string.id_new_folder));
            edit_group_name.setHint(getResources().getString(R.string.id_folder_name));
            text_save_group.setText(getResources().getString(R.string.id_save_folder));
        } else {
            // In group mode a caller who is not the owner cannot change the image, so its area is
            // hidden.
            if (isGroupOwner == false) {
                if (isFromMessage) {
                    group_image_layout.setVisibility(View.GONE);
                }
            }
            text_add_photo.setText(getResources().getString(R.string.id_group_image));
            create_group_title.setText(getResources().getString(R.string.id_name_your_contacts_group));
        }

        // The picker listener must be in place before UploadPhoto can trigger a pick.
        initPhotoImagePicker();
    }

    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
        // The shared bar is bound to this screen with Home selected and no pending-save state.
        BottomNavigationBar navigationBar = BottomNavigationBar.get(getApplication());
        navigationBar.navigationBarInit(myContext, navigation);
        navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        navigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every click so dialogs and the next screen are not
        // covered.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btn_upload_pic:
                // Uploading needs both stored keys; an empty key shows the register dialog instead
                // of the picker.
                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                    CommonMethods.showRegisterDialog(myContext);
                } else {
                    // Without a network the picker is not shown, since the chosen image could not
                    // be uploaded.
                    if (CommonMethods.isNetworkAvailable(myContext) == false) {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                        return;
                    }
                    UploadPhoto();
                }
                break;
            case R.id.btn_save_group:
                if (CommonMethods.isNetworkAvailable(myContext) == false) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                // The name is trimmed before the check, so an owner entering "   " gets length 0
                // and sees the empty-name message filled with the word for group or folder.
                if ((edit_group_name.getText().toString().trim().length() <= 0) && isGroupOwner == true) {
                    if (isFromMessage)
                        CommonMethods.showMessageBox("", String.format(getResources().getString(R.string.id_name_group_must_not_empty), getResources().getString(R.string.id_group)), myContext);
                    else
                        CommonMethods.showMessageBox("", String.format(getResources().getString(R.string.id_name_group_must_not_empty), getResources().getString(R.string.id_folder)), myContext);
                    return;
                }
                if (isMoveToContacts) {
                    try {
                        // The name is checked only against the local database; if it already
                        // exists nothing happens and no message is shown, and a database error is
                        // only logged.
                        if (messageModuleParser.isGroupExistByName(edit_group_name.getText().toString().trim()) == false) {
                            MoveToContacts();
                        }
                    } catch (SQLException e) {
                        Logger.errorLog("SQL Exception = " + e.getMessage());
                    }
                } else if (csChatID != null && csChatID.length() > 0 && csGroupID.length() > 0) {
                    // A chat's group is renamed here; a chat with no group yet makes a new one below.
                    boolean isNameUpdated = false;
                    // The compare ignores case, so changing "Team" to "team" counts as unchanged
                    // and csGroupName keeps its old spelling.
                    if (edit_group_name.getText().toString().equalsIgnoreCase(csGroupName) == false) {
                        csGroupName = edit_group_name.getText().toString();
                        isNameUpdated = true;
                    }
                    try {
                        // Without a new upload, the stored group's media is loaded so the local
                        // write below keeps the current image instead of clearing it.
                        if (isImageUpdated == false) {
                            GroupInfo groupInfo = messageModuleParser.getGroupInfoFromDB(csGroupID);
                            groupMediaInfo = groupInfo.mediaInfo;
                        }
                    } catch (SQLException e) {
                        Logger.errorLog("SQL Exception = " + e.getMessage());
                    }
                    // This path writes only to the local database and sends no server request; a
                    // null groupMediaInfo stores an empty image.
                    messageModuleParser.addUpdateGroupInfoInDB(csGroupID, csGroupName, (groupMediaInfo != null ? groupMediaInfo.csMediaFull : ""));

                    // The caller learns which of name and image changed through the two boolean
                    // extras.
                    Intent intent_result = new Intent();
                    intent_result.putExtra("csGroupID", csGroupID);
                    intent_result.putExtra("isNameUpdated", isNameUpdated);
                    intent_result.putExtra("isImageUpdated", isImageUpdated);
                    setResult(RESULT_OK, intent_result);
                    finish();
                } else {
                    // Covers a new group or folder, and a chat that has no group yet; the trimmed
                    // name is sent to the server.
                    addGroup(edit_group_name.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public void onImageUploadDone(JSONObject jsonResObj) {
        try {
            // All three URLs are required; a missing key throws JSONException, which is shown as a
            // message and leaves groupMediaInfo as it was.
            String csLargeImagePath = jsonResObj.getString("largeImageURL");
            String csMediumImagePath = jsonResObj.getString("mediumImageURL");
            String csSmallImagePath = jsonResObj.getString("smallImageURL");
            CommonMethods.ShowImage(myContext, img_profile, csMediumImagePath);

            // The csMediaFull value of this object is what the save paths later send or store as
            // the group image.
            groupMediaInfo = new MediaInfo(-1, "", csSmallImagePath, csMediumImagePath, csLargeImagePath);
            isImageUpdated = true;
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    public void addGroup(final String csNewGroupName) {
        // A non-cancelable progress dialog blocks the screen until addGroupHandler dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The request runs on a background thread; its result reaches the UI only through
        // addGroupHandler messages.
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject sub_object;
                    sub_object = new JSONObject();
                    JSONObject data_object = new JSONObject();

                    // An empty group_id asks for a new group, and the handler then takes the new
                    // ID from the response; a non-empty one updates that group.
                    data_object.put("thread_id", csChatID);
                    data_object.put("group_id", csGroupID);
                    data_object.put("group_name", csNewGroupName);
                    // The image field is always sent, as "" when no upload has finished.
                    if (groupMediaInfo != null && groupMediaInfo.csMediaFull.length() > 0) {
                        data_object.put("group_image", groupMediaInfo.csMediaFull);
                    } else {
                        data_object.put("group_image", "");
                    }
                    jsonParam.put("data", data_object);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    // The body is the JSON text {"data":{...},"lang":...} sent to the "/agr" path
                    // under the release base URL.
                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/agr", jsonParam.toString(), true);

                    // Only status 200 is parsed; any other status sends what = -1, which only
                    // dismisses the progress dialog.
                    if (response.getStatusCode() == 200) {
                        // The body is read line by line with the system separator added back, and
                        // the reader is closed even if reading fails.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String ls = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                result.append(line + ls);
                            }
                        } finally {
                            reader.close();
                        }
                        String result_json_string = result.toString();
                        Log.e(AppConstants.TAG, result_json_string);
                        // A body that is not valid JSON throws here and ends in the catch below,
                        // which reports the generic network failure.
                        JSONObject object_result = new JSONObject(result_json_string);
                        addGroupHandler.obtainMessage(1, object_result).sendToTarget();
                    } else {
                        addGroupHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Any exception, from the network or from parsing, becomes what = 0 carrying
                    // the failure text.
                    e.printStackTrace();
                    String errorMsg = getResources().getString(R.string.id_network_response_failure);
                    addGroupHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Built at field setup on the main thread, so handleMessage runs on the UI thread where views
     * and dialogs can be touched.
     */
    Handler addGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before anything else for every message code, including -1.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject resObj = (JSONObject) msg.obj;
                    // A status other than "success" shows nothing; a reply without status shows
                    // its "Error" text only when it also has "code".
                    if (resObj.has("status")) {
                        String status = resObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            // Existing group: the name echoed by the server replaces the local
                            // one, and a general group type is not written to the local database.
                            if (csGroupID != null && csGroupID.length() > 0) {
                                String csGroupImage_local = (groupMediaInfo != null ? groupMediaInfo.csMediaFull : "");

                                csGroupName = resObj.getString("group_name");
                                // The check ignores case; every type except the general group is
                                // stored locally.
                                if (csGroupType.equalsIgnoreCase(AppConstants.GENERAL_GROUP) == false) {
                                    messageModuleParser.addUpdateGroupInfoInDB(csGroupID, csGroupName, csGroupImage_local);
                                }
                            } else {
                                // For a new group, the ID and name come from the server response.
                                // The group is inserted locally before convertThreadAsGroup links
                                // the chat to it, and only when the screen was opened from a chat.
                                // A one-to-one chat stays as it is: the server made the group a
                                // room of its own (the group ID on the conference service) with the
                                // chat's contact in it, stored as the user's group chat of the two.
                                csGroupID = resObj.getString("group_id");
                                // Both values come from the response, so a reply missing either
                                // key throws and shows the JSON error instead of finishing.
                                csGroupName = resObj.getString("group_name");

                                // With no chat, nothing is written locally and only the result or
                                // item flow follows.
                                if (csChatID != null && csChatID.length() > 0) {
                                    String csGroupImage_local = (groupMediaInfo != null ? groupMediaInfo.csMediaFull : "");
                                    Conversation chat = messageModuleParser.getConversationFromDB(csChatID);
                                    if (chat != null && chat.eChatType == Conversation.ChatThreadType.eSingle) {
                                        // The group chat ID is the group ID joined to the XMPP
                                        // domain, so group_id "g1" gives "g1@conference." followed
                                        // by that domain.
                                        String csGroupThreadID = csGroupID + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
                                        // Seconds since the epoch, used as both timestamps of the
                                        // new conversation.
                                        long timestamp = System.currentTimeMillis() / 1000;
                                        messageModuleParser.addUpdateWAMessageThread(new Conversation(csGroupThreadID, AppConstants.appContact.csUserID, Conversation.ChatThreadType.eGroup,
                                                Conversation.ConversationState.DEFAULT, Conversation.ConversationMode.CHAT, timestamp, timestamp, null, null, null, true).toMessageThread());
                                        // The current user and the other member of the one-to-one
                                        // chat are both added to the new group thread.
                                        messageModuleParser.addUpdateThreadUserInDB(csGroupThreadID, AppConstants.appContact.csUserID, false);
                                        messageModuleParser.addUpdateThreadUserInDB(csGroupThreadID, CommonMethods.getOtherUserID(csChatID), false);
                                        messageModuleParser.addUpdateGroupInfoInDB(csGroupThreadID, csGroupName, csGroupImage_local);
                                    } else {
                                        /* Insert group in DB*/
                                        messageModuleParser.addUpdateGroupInfoInDB(csGroupID, csGroupName, csGroupImage_local);
                                        // Runs after the insert above so the chat is turned into a
                                        // group whose info already exists.
                                        messageModuleParser.convertThreadAsGroup(csChatID, csGroupID);
                                    }
                                }

                            }
                            // With an item to file, finishing waits for addItemInGroup and its
                            // confirmation dialog; otherwise the screen returns the group ID and
                            // name at once.
                            if (csItemName != null && csItemName.length() > 0) {
                                addItemInGroup();
                            } else {
                                Intent intent_result = new Intent();
                                intent_result.putExtra("csGroupID", csGroupID);
                                intent_result.putExtra("csGroupName", csGroupName);
                                setResult(RESULT_OK, intent_result);
                                finish();
                            }
                        }
                    } else if (resObj.has("code")) {
                        // The code is read but only the "Error" text is shown.
                        String code = resObj.getString("code");
                        CommonMethods.showMessageBox("", resObj.getString("Error"), myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // Shows the failure text built in the worker thread.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    public void addItemInGroup() {
        // Files the item into the group just saved; csGroupID already holds the ID from the server
        // reply.
        MyGroups myGroups = new MyGroups(myContext);
        // Only onUpdateMyGroup acts, and it shows the confirmation whatever status it receives;
        // failures are not reported here.
        myGroups.setListener(new MyGroups.MyGroupsListener() {
            @Override
            public void onGetMyGroups(ArrayList<GroupInfo> groupInfoArrayList) {
            }

            @Override
            public void onGetMyGroupsFailed(String errorCode, String message) {

            }

            @Override
            public void onUpdateMyGroup(boolean status) {
                AddBookmarkMessage();
            }
        });
        // The call sends the group ID with the item's ID and type; the boolean flags are passed as
        // given.
        myGroups.UpdateGroupEntity(csGroupID, csItemId, csItemType, true, true);
    }

    public void AddBookmarkMessage() {
        try {
            // The message template gets the item name first and the folder name second.
            String msgFormat = getResources().getString(R.string.id_listing_saved_in_folder_message);
            String msg = String.format(msgFormat, csItemName, csGroupName);

            ContextThemeWrapper contxt = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(contxt);
            builder.setMessage(msg);
            // OK returns the group ID and name to the caller and then closes the screen.
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent_result = new Intent();
                    intent_result.putExtra("csGroupID", csGroupID);
                    intent_result.putExtra("csGroupName", csGroupName);
                    setResult(RESULT_OK, intent_result);
                    finish();
                    dialog.cancel();

                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkGroupExist(final String csGroupName) {
        // Uses the same non-cancelable dialog field as addGroup, so the two requests are meant to
        // run one at a time.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject sub_object;
                    sub_object = new JSONObject();
                    JSONObject data_object = new JSONObject();

                    // Only the name is sent, to the "/cgr" path, in the same data and lang layout
                    // as addGroup.
                    data_object.put("name", csGroupName);
                    jsonParam.put("data", data_object);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cgr", jsonParam.toString(), true);

                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String ls = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                result.append(line + ls);
                            }
                        } finally {
                            reader.close();
                        }
                        String result_json_string = result.toString();
                        Log.e(AppConstants.TAG, result_json_string);
                        JSONObject object_result = new JSONObject(result_json_string);
                        // Codes match addGroup: 1 with parsed JSON, 0 with an error text, -1 for
                        // any non-200 status.
                        checkGroupHandler.obtainMessage(1, object_result).sendToTarget();
                    } else {
                        checkGroupHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = getResources().getString(R.string.id_network_response_failure);
                    checkGroupHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Also runs on the UI thread and dismisses the shared progress dialog first.
     */
    Handler checkGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject resObj = (JSONObject) msg.obj;
                    if (resObj.has("status")) {
                        String status = resObj.getString("status");
                        // Only a "success" status moves on to the contacts screen; any other
                        // status shows nothing.
                        if (status.equalsIgnoreCase("success")) {
                            MoveToContacts();
                        }
                    } else {
                        // A reply without status shows its "Error" text if there is one, otherwise
                        // nothing.
                        if (resObj.has("Error")) {
                            CommonMethods.showMessageBox("", resObj.getString("Error"), myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /* Move screen to contacts*/
    public void MoveToContacts() {
        // The contacts screen gets an empty starting list, the trimmed name, the new-group flag
        // and the image (or ""); this screen then finishes so back does not return to it.
        ArrayList contactsList = new ArrayList<>();
        Intent intent = new Intent(myContext, ContactsGroupsActivity.class);
        intent.putExtra("appContacts", contactsList);
        intent.putExtra("group_name", (edit_group_name.getText().toString().trim()));
        intent.putExtra("isNewGroup", true);
        // The image is passed only if an upload has finished; otherwise the key is still sent with
        // "".
        if (groupMediaInfo != null && groupMediaInfo.csMediaFull.length() > 0) {
            intent.putExtra("csGroupImage", groupMediaInfo.csMediaFull);
        } else {
            intent.putExtra("csGroupImage", "");
        }
        startActivity(intent);
        // Finishing right after starting the next screen takes this one off the back stack.
        finish();
    }

    /* Upload Photo*/
    public void UploadPhoto() {
        // Index 0 opens the gallery and index 1 the camera; the cancel button only closes the
        // list.
        String[] items = {getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};
        ContextThemeWrapper contxt = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contxt);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // isPhoto is stored before the permission chain starts, since the permission
                // results arrive in a later callback.
                if (item == 0) {
                    isPhoto = false;
                    TakeStoragePermission();
                } else {
                    isPhoto = true;
                    TakePhotoPermission();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        builder.show();

    }

    /* Photo permission*/
    public void TakePhotoPermission() {
        // Camera permission comes first; once it is held, builds below Android 13 check storage
        // next and newer builds check media access.
        if (PermissionUtils.checkCameraPermission(myContext) == false) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {
            // The same split between storage and media runs again in onRequestPermissionsResult
            // once the camera request is granted.
            if(CommonMethods.isBuildBelowAndroid13()){
                TakeStoragePermission();
            }else{
                PickPhotoPermission();
            }
        }
    }

    public void PickPhotoPermission() {
        // Once media access is held on newer builds, isPhoto chooses between camera and gallery;
        // older builds still go through the storage check.
        if (PermissionUtils.checkMediaPermission(myContext) == false) {
            PermissionUtils.requestMediaPermission(myContext);
        } else {
            if(CommonMethods.isBuildBelowAndroid13()){
                TakeStoragePermission();
            }else{
                if (isPhoto) {
                    TakePhoto();
                } else {
                    TakePhotoFromGallery();
                }
            }
        }
    }

    public void TakeStoragePermission() {
        // Last step before picking: with storage permission held, isPhoto chooses the camera or
        // the gallery.
        if (PermissionUtils.checkStoragePermission(myContext) == false) {
            PermissionUtils.requestStoragePermission(myContext);
        } else {
            if (isPhoto) {
                TakePhoto();
            } else {
                TakePhotoFromGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case reads only the first grant result; an empty result counts as denied.
        switch (requestCode) {
            // A denied camera request ends here with no popup, unlike the two cases below.
            case 541:
            // Received permission result for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(CommonMethods.isBuildBelowAndroid13()){
                    TakeStoragePermission();
                }else{
                    PickPhotoPermission();
                }
            }
            break;
            // When granted this goes straight to the picker, trusting that the earlier steps in
            // the chain have passed; a denial shows the permission popup.
            case 542:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isPhoto) {
                    TakePhoto();
                } else {
                    TakePhotoFromGallery();
                }
            } else {
                showPermissionPopup();
            }
            break;
            // Same handling as the case above: the picker when granted, the popup when denied.
            case 546:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isPhoto) {
                    TakePhoto();
                } else {
                    TakePhotoFromGallery();
                }
            } else {
                showPermissionPopup();
            }
            break;
        }
    }
    public void showPermissionPopup() {
        // The list names the permissions to explain; STORAGE is added only below Android 13,
        // matching the chain above.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("CAMERA");
        permissions.add("MEDIA");
        if(CommonMethods.isBuildBelowAndroid13()){
            permissions.add("STORAGE");
        }
        // Both callbacks are empty, so closing the message does not retry the pick.
        PermissionUtils.showDeniedMessage(permissions, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    public void TakePhotoFromGallery() {
        // The chosen image comes back through onSingleImagePick in the listener set in
        // initPhotoImagePicker.
        imageVideoPicker.pickSingleImage();
    }

    public void TakePhoto() {
        try {
            // The camera writes to the path from getPathForCameraImage; any failure is only logged
            // and the user sees no message.
            File destinationImageFile = CommonMethods.getPathForCameraImage(myContext);
            imageVideoPicker.TakePhoto(destinationImageFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void initPhotoImagePicker(){
        // Only a single picked image and a captured image are used; both go to
        // parseImageCameraResponse, and the multi-image and video callbacks do nothing.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onSingleImagePick(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onImagePick(ArrayList<String> imagePaths) {

            }

            @Override
            public void onVideoPick(ArrayList<String> videoPaths) {

            }

            @Override
            public void onCaptureImage(String imgPath) {
                parseImageCameraResponse(imgPath);
            }

            @Override
            public void onRecordVideo(String vdoPath) {

            }
        });
    }
    /* Handle picked or captured image */
    public void parseImageCameraResponse( String csPhotoPath) {
        try {
            /*Copy user selected image to cached path*/
            File source_image = new File(csPhotoPath);
            // The copy keeps the source file name inside the app cache directory, so a later pick
            // with the same name overwrites it.
            String cache_img_path = myContext.getCacheDir().getAbsolutePath() + "/" + source_image.getName();
            CommonMethods.copyFile(myContext, csPhotoPath, cache_img_path);
            // The source is deleted only after the copy returns; if the copy throws, the catch
            // skips both the delete and the upload.
            source_image.delete();
            /* Upload user selected image on server*/
            uploadFile.uploadImageOrFile(new File(cache_img_path), AppConstants.GROUP, "image/jpg", "",  true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group images finish through onImageUploadDone; this and the failure callback do nothing, so
     * a failed upload leaves the screen unchanged.
     */
    @Override
    public void onFileUploadDone(JSONObject jsonResObj) {

    }

    @Override
    public void onFileUploadFailed() {

    }
}
