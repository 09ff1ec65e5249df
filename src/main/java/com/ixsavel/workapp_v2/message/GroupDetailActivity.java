/*
 * Shows and edits the details of a chat group: its name, picture, creation date, creator, members
 * and shared media. onCreate reads the group's fields from Intent extras. init then binds the
 * views, reconciles those fields with the stored GroupInfo from MessageModuleParser and wires
 * member management. updateGroupInfo redraws the header from the fields and runs again on every
 * onResume. Name edits come from EditNameDialog, and picture edits pass through permission checks,
 * ImageVideoPicker and UploadFile. The tick button saves to the database, announces the change to
 * members as a system XMPP message unless the conversation is TEMP, and finishes with isUpdated as
 * the result, as the cancel button and member management's exit also do.
 */
package com.ixsavel.workapp_v2.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.dialogs.EditNameDialog;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.auto.view_auto.ViewAutoActivity;
import com.ixsavel.workapp_v2.listing.business.view_business.ViewBusinessActivity;
import com.ixsavel.workapp_v2.listing.classified.view_classified.ViewClassifiedActivity;
import com.ixsavel.workapp_v2.listing.community.view_community.ViewCommunityActivity;
import com.ixsavel.workapp_v2.listing.event.view_event.ViewEventActivity;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;
import com.ixsavel.workapp_v2.listing.product.view_product.ViewProductActivity;
import com.ixsavel.workapp_v2.listing.property.view_property.ViewPropertyActivity;
import com.ixsavel.workapp_v2.listing.task.view_task.ViewTaskActivity;
import com.ixsavel.workapp_v2.listing.wanted.view_wanted.ViewWantedActivity;
import com.ixsavel.workapp_v2.listing.worker.view_worker.ViewWorkerActivity;
import com.ixsavel.workapp_v2.message.adapter.GroupInfoAdapter;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.GroupMembersManagement;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xmpp.XMPPMessageService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button, as the UploadFile listener for the group
 * picture, and as a MyGeoLocation listener whose callbacks do nothing here.
 */
public class GroupDetailActivity extends AppCompatActivity implements View.OnClickListener , UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener {
    /**
     * Members passed in by the caller. The adapter draws this same list, and the has_left flags
     * are flipped in place by the member management callbacks.
     */
    private ArrayList<AppContact> appContactList = null;
    private AppContact groupOwner = null;
    private AppContact selectedAppContact = null;
    /**
     * Stays null when csGroupID is empty, when no stored row exists, or when the database read
     * fails. Code that touches groupInfo checks for null first.
     */
    private GroupInfo groupInfo = null;
    private Conversation.ConversationState eState = null;
    private TextView textGroupName = null;
    private TextView text_title = null;
    private ImageView groupImage=null;
    private String csGroupID = null;
    private String csChatID = null;
    private TextView textGroupCreatedOn=null;
    private long nCreateDate = 0;
    /**
     * Only updateGroupInfo sets this, and only to true, when the creator's user ID matches the
     * signed-in user. Nothing resets it.
     */
    private boolean isGroupOwner = false;
    /**
     * Returned to the caller as the "isUpdated" extra by exitFromScreen. It is set by a database
     * mismatch, a name edit or a finished picture upload.
     */
    private boolean isUpdated = false;
    private boolean isMembersListLoaded = false;
    private String csGroupName = null;
    private String csGroupImage = null;
    private RelativeLayout btnExitGroup = null;
    private TextView textGroupCreatorName = null;
    /**
     * These two flags record which kinds of edit happened, so sendUpdateGroupMessage can pick the
     * announcement text.
     */
    private boolean isNameUpdated = false;
    private boolean isImageUpdated = false;
    private ImageView imgShowGroupMembers = null;
    private ViewGroup layoutGroupMembersContainer = null;
    private RecyclerView contactsRecycler = null;
    private String csTempCameraImagePath = null;
    ImageVideoPicker imageVideoPicker = null;

    private GroupMembersManagement groupMembersManagement = null;
    private GroupInfoAdapter groupInfoAdapter = null;

    private Conversation.ConversationMode eChatMode = Conversation.ConversationMode.CHAT;
    private ProgressDialog progressDialog= null;

    private DrawerLayout drawer = null;
    private View menu_navigation = null;
    MenuNavigationPanel menuNavigationPanel = null;

    /**
     * Runs after onCreate and on every return to this screen. The header is redrawn from the
     * current fields, so edits made before the picker or the full-screen viewer opened stay
     * visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
        updateGroupInfo();
    }

    /**
     * Every extra is read before init, because init and the group info lookup depend on them. The
     * mode and state default to id 0, and the creation date defaults to 0, when the extras are
     * missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_v2);
        appContactList = (ArrayList<AppContact>) getIntent().getSerializableExtra("appContacts");
        groupOwner = (AppContact) getIntent().getSerializableExtra("groupOwner");
        csGroupName = getIntent().getStringExtra("csGroupName");
        csGroupImage = getIntent().getStringExtra("csGroupImage");
        csGroupID = getIntent().getStringExtra("csGroupID");
        csChatID = getIntent().getStringExtra("csChatID");
        eChatMode = Conversation.ConversationMode.getConversationModeById(getIntent().getIntExtra("eChatMode", 0));
        getIntent().getIntExtra("eConversationState", 0);
        eState = Conversation.ConversationState.getConversationStateById(getIntent().getIntExtra("eConversationState", 0));
        nCreateDate = getIntent().getLongExtra("created_date", 0);
        init();
        MenuNavigationInit();
    }

    /**
     * A back press closes the open navigation drawer first, and only leaves the screen when the
     * drawer is already closed. This path does not go through exitFromScreen.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else
        super.onBackPressed();
    }

    /**
     * Loads the stored group row and lets it win over the name and picture passed in the Intent.
     * isUpdated is set when either differs, so the caller learns that its copy is stale. The
     * picture is compared against the stored medium path. A SQLException is printed and leaves
     * groupInfo null.
     */
    private void createGroupInfo() {
        if (csGroupID != null && csGroupID.length() > 0) {
            try {
                groupInfo = MessageModuleParser.getInstance().getGroupInfoFromDB(csGroupID);
                if (groupInfo != null) {
                    // csGroupName comes from the Intent extra, and this comparison ignores case. A
                    // name that differs only in letter case does not set isUpdated, but the stored
                    // spelling still replaces it on the next line.
                    if (csGroupName.equalsIgnoreCase(groupInfo.csGroupName) == false) {
                        isUpdated = true;
                    }
                    csGroupName = groupInfo.getName();
                    textGroupName.setText(csGroupName);

                    if (groupInfo.mediaInfo != null) {
                        if (csGroupImage.equalsIgnoreCase(groupInfo.mediaInfo.csMediumPath) == false) {
                            isUpdated = true;
                            csGroupImage = groupInfo.mediaInfo.csMediumPath;
                        }
                    }

                    // Redraws only when a stored row was found. updateGroupInfo also sets
                    // isGroupOwner, which initGroupMembersManagement reads right after this method
                    // returns.
                    updateGroupInfo();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onResume, so the bottom bar is bound again each time the screen returns. Its
     * menu button toggles the drawer that MenuNavigationInit sets up during onCreate.
     */
    public void navigationBarInit() {

        View bottom_navigation = findViewById(R.id.navigation);
        bottom_navigation.setVisibility(View.VISIBLE);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(this, bottom_navigation);
        bottomNavigationBar.setEventName("MESSAGE_VIEW");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eBottomOptions) {

            }

            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });

    }

    /**
     * The drawer is locked closed, so the user cannot swipe it open. It opens only through the
     * programmatic openDrawer call in the bottom bar's menu button.
     */
    public void MenuNavigationInit()
    {

        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this, this, menu_navigation);

        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MESSAGE_VIEW");

        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * The order matters. Views are looked up first because createGroupInfo writes into them.
     * createGroupInfo runs before initGroupMembersManagement because that constructor takes
     * groupInfo and isGroupOwner as they stand at that moment.
     */
    void init() {
        imageVideoPicker = new ImageVideoPicker(this);
        groupImage=(ImageView)findViewById(R.id.imageGroup);
        ImageView btnCancel = (ImageView) findViewById(R.id.btnCancel);
        ImageView btnEditGroupName = (ImageView) findViewById(R.id.btnEditGroupName);
        btnExitGroup = (RelativeLayout)findViewById(R.id.btnLeaveGroup);
        RelativeLayout rlSharedMedia = (RelativeLayout) findViewById(R.id.btnShowSharedMedia);
        RelativeLayout rlShowGroupMembers = (RelativeLayout) findViewById(R.id.btnShowGroupMembers);
        textGroupName = (TextView)findViewById(R.id.textGroupName);
        textGroupName.setOnClickListener(this);

        textGroupCreatorName = (TextView)findViewById(R.id.textGroupCreatorName);
        textGroupCreatedOn = (TextView) findViewById(R.id.textGroupCreatedOn);
        text_title=(TextView)findViewById(R.id.textTitle);
        imgShowGroupMembers=(ImageView)findViewById(R.id.imageShowGroupMembers);
        layoutGroupMembersContainer=(ViewGroup)findViewById(R.id.layoutGroupMembersContainer);
        contactsRecycler = (RecyclerView)findViewById(R.id.groupMembersRecycler);

        createGroupInfo();
        initGroupMembersManagement();
        btnExitGroup.setOnClickListener(this);
        btnEditGroupName.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        rlShowGroupMembers.setOnClickListener(this);
        rlSharedMedia.setOnClickListener(this);
        findViewById(R.id.btnEditGroupImage).setOnClickListener(this);
        findViewById(R.id.btnTick).setOnClickListener(this);

        // The owner cannot leave, and a user who already left has nothing to leave
        if (((groupOwner != null && groupOwner.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) )|| MessageModuleParser.getInstance().isUserHasLeft(csChatID, AppConstants.appContact.csUserID))
        {
            btnExitGroup.setVisibility(View.GONE);
        }

        initPhotoImagePicker();
    }

    /**
     * Dispatches on view ID. The tick button saves and announces, the cancel button only closes,
     * and tapping the group name opens the linked listing in enquiry mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                exitFromScreen();
                break;
            case R.id.btnTick:
                // This local shadows the field of the same name. It holds the stored full-size
                // path, or an empty string when there is no group info or no media.
                String csGroupImage = "";
                if (groupInfo != null) {
                    if (groupInfo.mediaInfo != null) {
                        csGroupImage = groupInfo.mediaInfo.csMediaFull;
                    }
                }
                if (groupInfo != null) {
                    groupInfo.csGroupName = textGroupName.getText().toString().trim();
                }
                // The name saved here is the csGroupName field, which the edit dialog or the
                // database load set, not the trimmed text copied into groupInfo above.
                MessageModuleParser.getInstance().addUpdateGroupInfoInDB(csGroupID, csGroupName, csGroupImage);
                // A TEMP conversation saves locally but sends no announcement. In every other
                // state, sendUpdateGroupMessage still sends nothing when neither change flag is
                // set.
                if (!Conversation.ConversationState.TEMP.equals(eState)) {
                    sendUpdateGroupMessage(isNameUpdated, isImageUpdated);
                }
                exitFromScreen();
                break;
            case R.id.btnEditGroupName:
                editGroupName();
                break;
            case R.id.btnEditGroupImage:
                uploadPhoto();
                break;
            case R.id.btnLeaveGroup:
                // Clearing the selection marks this as the current user leaving.
                // ExitFromGroup(false) hands the rest to GroupMembersManagement, which may close
                // the screen through onExitFromScreen.
                selectedAppContact = null;
                groupMembersManagement.ExitFromGroup(false);
                break;
            case R.id.btnShowSharedMedia:
                showSharedMedia();
                break;
            case R.id.btnShowGroupMembers:
                // Toggles the member list. A container that is INVISIBLE matches neither branch
                // and is left as it is.
                if (layoutGroupMembersContainer.getVisibility() == View.GONE) {
                    showGroupMembersList();
                } else if (layoutGroupMembersContainer.getVisibility() == View.VISIBLE) {
                    hideGroupMembersList();
                }
                break;
            case R.id.textGroupName:
                if(eChatMode.name().equalsIgnoreCase("ENQUIRY")) {
                    // Enquiry group IDs carry the listing type and the item ID
                    String csItemGroupId = csGroupID;
                    // The ID must split on "_" into at least three parts. Part 1 picks the listing
                    // screen and part 2 is passed as the item ID. An ID with fewer parts throws
                    // ArrayIndexOutOfBoundsException here.
                    String[] arrGroupId = csItemGroupId.split("_");
                    Intent i = checkListingType(arrGroupId[1], arrGroupId[2]);
                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
        }
    }

    /**
     * Item 0 picks from the gallery and item 1 uses the camera. Each path checks its permission
     * first and, when the permission is granted, goes on straight to the picker.
     */
    private void uploadPhoto()
    {
        CharSequence[] items = {getResources().getString(R.string.id_choose_a_photo),
                getResources().getString(R.string.id_choose_from_camera)};
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Below Android 13 the gallery needs the storage permission. From
                            // Android 13 on it needs the media permission instead.
                            if (CommonMethods.isBuildBelowAndroid13()) {
                                TakeStoragePermission();
                            } else {
                                PickPhotoPermission();
                            }
                        } else {
                            TakePhotoPermission();
                        }
                        dialog.dismiss();
                    }
                }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
    /**
     * Both the gallery pick and the camera capture feed the same upload path. The multi-image and
     * video callbacks are left empty because only one group picture is needed.
     */
    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onSingleImagePick(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override

            public void onImagePick(ArrayList<String> imagePathList) {

            }

            @Override
            public void onVideoPick(ArrayList<String> videoPathList) {

            }

            @Override
            public void onCaptureImage(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onRecordVideo(String path) {

            }
        });
    }
    /**
     * A null or empty path is ignored. Otherwise the file is uploaded as a JPEG in the GROUP
     * category, and the resulting URLs arrive later in onImageUploadDone. Any exception here is
     * only printed.
     */
    public void parseImageCameraResponse(String csActualPath) {
        try {

            if (csActualPath != null && csActualPath.length() > 0) {

                UploadFile uploadFile = new UploadFile(this);
                uploadFile.setListener(this);

                uploadFile.uploadImageOrFile(new File(csActualPath), AppConstants.GROUP, "image/jpg", "", true);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a fresh destination file for the camera and hands its absolute path to the picker.
     * Failures are logged and nothing else happens.
     */
    public void TakePhoto() {
        try {
            File imagePath = CommonMethods.getPathForCameraImage(this);
            imageVideoPicker.TakePhoto(imagePath.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }
    /**
     * The check-then-request pattern is shared with the two methods below. When a request is
     * needed, onRequestPermissionsResult resumes the action once the user answers.
     */
    public void TakePhotoPermission() {
        if (PermissionUtils.checkCameraPermission(this) == false) {
            PermissionUtils.requestCameraPermission(this);
        } else {
            TakePhoto();
        }
    }

    public void PickPhotoPermission() {
        if (PermissionUtils.checkMediaPermission(this) == false) {
            PermissionUtils.requestMediaPermission(this);
        } else {
            imageVideoPicker.pickSingleImage();
        }
    }

    public void TakeStoragePermission() {
        if (PermissionUtils.checkStoragePermission(this) == false) {
            PermissionUtils.requestStoragePermission(this);
        } else {
            imageVideoPicker.pickSingleImage();
        }
    }

    /**
     * Each case checks the permission again instead of reading grantResults, then resumes the
     * matching action. A denial simply ends the flow with nothing picked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE: // camera
                if (PermissionUtils.checkCameraPermission(this) == true) {
                    TakePhoto();
                }
                break;
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE: // media
                if (PermissionUtils.checkMediaPermission(this) == true) {
                    imageVideoPicker.pickSingleImage();
                }
                break;
            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE: // storage
                if (PermissionUtils.checkStoragePermission(this) == true) {
                    imageVideoPicker.pickSingleImage();
                }
                break;
        }
    }

    /**
     * The storage entry is added only below Android 13, matching the versions where the gallery
     * path asks for storage. Both response callbacks are empty, so nothing follows the message.
     */
    public void showPermissionPopup() {

        ArrayList<String> deniedRequest = new ArrayList<>();
        deniedRequest.add("CAMERA");
        deniedRequest.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13()) {
            deniedRequest.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(deniedRequest, this, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Collapsing swaps the icon back to the expand drawable. The adapter and its rows are kept for
     * the next time the list opens.
     */
    void hideGroupMembersList() {
        layoutGroupMembersContainer.setVisibility(View.GONE);
        imgShowGroupMembers.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand_icon_v2, this));
    }

    /**
     * The dialog opens with the current name. Accepting a change only updates the field, the flags
     * and the header. Nothing is saved until the tick button is pressed.
     */
    void editGroupName() {
        EditNameDialog dialog = new EditNameDialog(this);
        dialog.setName(csGroupName);
        dialog.setHint(getString(R.string.id_group_name));
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.setOnChangeListener(new EditNameDialog.OnChangeListener() {
            @Override
            public void onChanged(String name) {
                GroupDetailActivity.this.csGroupName = name;
                GroupDetailActivity.this.isUpdated = true;
                GroupDetailActivity.this.isNameUpdated = true;
                updateGroupInfo();
            }
        });
        dialog.show();

    }

    void showSharedMedia() {
        Intent i = new Intent(this, MediaControllerActivity.class);
        i.putExtra("csChatID", csChatID);
        startActivity(i);
    }

    /**
     * The adapter is built lazily, only on the first expansion, and isMembersListLoaded stops it
     * from being rebuilt on later toggles.
     */
    void showGroupMembersList() {
        layoutGroupMembersContainer.setVisibility(View.VISIBLE);
        if (isMembersListLoaded == false) {
            initGroupMembersAdapter();
        }

        imgShowGroupMembers.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.minus_icon_v2, this));
    }

    /**
     * The adapter shares appContactList, groupOwner, groupInfo and the mode with this screen.
     * Remove and rejoin requests are passed to groupMembersManagement with the row position.
     */
    void initGroupMembersAdapter() {

        groupInfoAdapter = new GroupInfoAdapter(this, appContactList, groupOwner,groupInfo ,eChatMode);
        groupInfoAdapter.addListener(new GroupInfoAdapter.GroupInfoListener() {
            public void onRemoveContact(AppContact appContact, int position) {
                groupMembersManagement.removeContact(appContact, position);
            }

            public void onRejoinContact(AppContact appContact, int position) {
                groupMembersManagement.ReJoiningContact(appContact, position);
            }

            // The adapter reports that the group has no owner, and the leave button is hidden in
            // response.
            @Override
            public void onGroupOwnerNull()
            {
                btnExitGroup.setVisibility(View.GONE);
            }
        });
        // Scrolling inside the list is turned off, and the container is sized to fit every row, so
        // the whole screen scrolls as one.
        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        contactsRecycler.setLayoutManager(layoutManager);
        contactsRecycler.setNestedScrollingEnabled(false);
        contactsRecycler.setAdapter(groupInfoAdapter);
        isMembersListLoaded = true;
        // One 64dp row per member plus one extra row
        setGroupMembersContainerHeight(appContactList.size()*CommonMethods.dpToPx(64, this) + CommonMethods.dpToPx(64, this));
    }

    /**
     * Assumes the container sits inside a LinearLayout; the cast fails for any other parent
     * layout.
     */
    public void setGroupMembersContainerHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutGroupMembersContainer.getLayoutParams();
        layoutParams.height = height;
        layoutGroupMembersContainer.setLayoutParams(layoutParams);
    }


    /**
     * Positions passed to the listener index into appContactList. The leave and rejoin callbacks
     * mark that entry, then refresh the adapter only if the list has been built.
     */
    void initGroupMembersManagement() {
        groupMembersManagement = new GroupMembersManagement(this, groupInfo, selectedAppContact, isGroupOwner);
        groupMembersManagement.setListener(new GroupMembersManagement.GroupMembersListener() {
            public void onAdapterDataChanged() {
                if (groupInfoAdapter != null) {
                    groupInfoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onExitFromScreen() {
                exitFromScreen();
            }

            public void userHasLeft(int position) {
                appContactList.get(position).has_left = true;
                if (groupInfoAdapter != null) {
                    groupInfoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void userReJoin(int position)
            {
                appContactList.get(position).has_left = false;
                if (groupInfoAdapter != null) {
                    groupInfoAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * Redraws the header from the fields alone. It is safe to call repeatedly: from onResume,
     * after the database load and after a name edit. It also decides the title and the
     * isGroupOwner flag.
     */
    public void updateGroupInfo() {

        textGroupName.setText(csGroupName);
        // When the created_date extra is missing, nCreateDate is 0 and that value is formatted as
        // it is.
        textGroupCreatedOn.setText("Created On : " + CommonMethods.getDateTimeInString(nCreateDate,true));
        if (csGroupImage != null && csGroupImage.length() > 0) {

            CommonMethods.ShowImageWithCrop(this, groupImage, csGroupImage);

            // Each call replaces the previous listener. A tap shows the medium image from
            // groupInfo, or csGroupImage when groupInfo has no media.
            groupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();
                    String csPath = (groupInfo != null && groupInfo.mediaInfo != null) ? groupInfo.mediaInfo.csMediumPath : csGroupImage;
                    mediaInfoArrayList.add(new MediaInfo(csPath));

                    Intent fullScreenActivity = new Intent(GroupDetailActivity.this, FullScreenImage.class);

                    fullScreenActivity.putExtra("imageIndex", 0);
                    fullScreenActivity.putExtra("mediaInfoList", mediaInfoArrayList);
                    fullScreenActivity.putExtra("Title", groupInfo != null ? groupInfo.getName() : csGroupName);
                    fullScreenActivity.putExtra("isViewOnly", true);
                    startActivity(fullScreenActivity);
                }
            });
        } else {
            // With no picture path, the placeholder is shown with FIT_CENTER. The tap listener is
            // not set in this branch, so the image does nothing when tapped unless an earlier call
            // already set one.
            groupImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder, this));
            groupImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if (groupOwner != null) {
            textGroupCreatorName.setText("Created By : " + CommonMethods.getContactName(groupOwner));
        }

        // An empty group ID means the screen shows a one-to-one chat, so the title reads as user
        // info and the owner check is skipped.
        if (csGroupID != null && csGroupID.length() > 0) {
            text_title.setText(getResources().getString(R.string.id_group_info));
            if (groupOwner != null && groupOwner.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                isGroupOwner = true;
            }
        } else {
            text_title.setText(getResources().getString(R.string.id_users_info));
        }
    }

    /**
     * Every deliberate close reports RESULT_OK together with isUpdated, so the caller can refresh
     * its copy even when nothing was saved.
     */
    public void exitFromScreen() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("isUpdated", isUpdated);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Only logs the request and result codes at error level. No other result handling is done in
     * this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
    }

    public void sendUpdateGroupMessage(boolean isNameUpdated, boolean isImageUpdated) {
        String csMessageBody = "";
        // Later checks overwrite earlier ones. With both flags set, the combined name-and-picture
        // text wins. With only the image changed, the owner text is used whether or not this user
        // owns the group. With neither flag set, no message is sent.
        if (isNameUpdated == true && isGroupOwner == true) {
            csMessageBody = getResources().getString(R.string.id_owner_has_updated_group_name);
        }
        if (isNameUpdated == true && isGroupOwner == false) {
            csMessageBody = String.format(getResources().getString(R.string.id_user_has_updated_group_name), AppConstants.appContact.csFirstName);
        }
        if (isImageUpdated == true) {
            csMessageBody = getResources().getString(R.string.id_owner_has_updated_group_picture);
        }

        if (isNameUpdated == true && isImageUpdated == true) {
            csMessageBody = getResources().getString(R.string.id_owner_has_updated_group_name_picture);
        }

        if (csMessageBody.length() == 0) {
            return;
        }
        updateGroupInfoOnServer(csMessageBody);
    }

    /**
     * Runs on a new background thread. The message ID is the current time in whole seconds, also
     * used as the timestamp. The message is marked as a system message with no linked item, and
     * nothing is sent when groupInfo is null.
     */
    public void updateGroupInfoOnServer(final String csMessageBody) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                long nTime = System.currentTimeMillis() / 1000;
                String csMessageID = String.valueOf(nTime);
                AppMessage msg =
                        new AppMessage(
                                csMessageID,
                                AppConstants.appContact.csUserID,
                                csMessageBody,
                                AppMessage.AppMessageType.eSystem,
                                nTime,
                                AppMessage.AppMessageStatus.eSending,
                                true,
                                true,
                                false
                        );
                msg.isSystemMsg = true;
                msg.csItemID = "";
                msg.listingType = null;

                // The messaging service is started before the send, so the XMPP connection held by
                // the application can be used.
                Intent intentService = new Intent(GroupDetailActivity.this, XMPPMessageService.class);
                startService(intentService);

                if (groupInfo != null) {
                    WorkAppApplication.getInstance().newMyXMPP.updateXMPPGroupMessage(msg, appContactList, groupInfo, groupInfo.csGroupID);
                }
            }
        }).start();
    }

    /**
     * Expects the keys largeImageURL, mediumImageURL and smallImageURL. A missing key throws
     * JSONException, which shows a message box and leaves both update flags unset.
     */
    @Override
    public void onImageUploadDone(JSONObject object) {

        try {
            String largeImageURL = object.getString("largeImageURL");
            String mediumImageURL = object.getString("mediumImageURL");
            String smallImageURL = object.getString("smallImageURL");

            // The preview uses the medium URL at once. csGroupImage switches to the full-size path
            // only when groupInfo exists, and the flags are set either way.
            groupImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CommonMethods.ShowImage(this,groupImage,mediumImageURL);
            if(groupInfo != null){
                groupInfo.mediaInfo = new MediaInfo(smallImageURL, mediumImageURL, largeImageURL);
                csGroupImage = groupInfo.mediaInfo.csMediaFull;
            }

            isUpdated = true;
            isImageUpdated = true;
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), this);
        }
    }

    /**
     * Generic file uploads, upload failures and geolocation results need no handling on this
     * screen, so these callbacks are empty.
     */
    @Override
    public void onFileUploadDone(JSONObject object) {

    }

    @Override
    public void onFileUploadFailed() {
    }

    @Override
    public void onGetGeoLocation(JSONObject object) {
    }

    @Override
    public void onGetGeoLocationFailed(String message) {
    }

    /**
     * Matches the listing type against the constants, ignoring case, and builds the matching
     * detail-screen Intent. Each screen gets its own ID extra key, and the auto and task screens
     * also get an empty name. An unknown type returns null, which the caller skips.
     */
    public Intent checkListingType(String listingType, String value) {
        Intent i = null;
        if (listingType.equalsIgnoreCase(AppConstants.BUSINESS)) {

            i = new Intent(this, ViewBusinessActivity.class);
            i.putExtra("csBusinessID", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.JOB)) {

            i = new Intent(this, ViewJobActivity.class);
            i.putExtra("csJobID", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.SALE)) {

            i = new Intent(this, ViewClassifiedActivity.class);
            i.putExtra("csSaleItemID", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.WORKER)) {

            i = new Intent(this, ViewWorkerActivity.class);
            i.putExtra("csWorkerID", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.REAL_ESTATE)) {

            i = new Intent(this, ViewPropertyActivity.class);
            i.putExtra("csPropertyId", value);
        } else if (listingType.equalsIgnoreCase(AppConstants.AUTO)) {

            i = new Intent(this, ViewAutoActivity.class);
            i.putExtra("csAutoId", value);
            i.putExtra("csAutoName", "");

        } else if (listingType.equalsIgnoreCase(AppConstants.COMMUNITY)) {

            i = new Intent(this, ViewCommunityActivity.class);
            i.putExtra("csCommunityID", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.WANTED)) {

            i = new Intent(this, ViewWantedActivity.class);
            i.putExtra("csWantedId", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.EVENT)) {

            i = new Intent(this, ViewEventActivity.class);
            i.putExtra("csEventID", value);

        } else if (listingType.equalsIgnoreCase(AppConstants.TASK)) {

            i = new Intent(this, ViewTaskActivity.class);
            i.putExtra("csTaskID", value);
            i.putExtra("csTaskName", "");

        } else if (listingType.equalsIgnoreCase(AppConstants.PRODUCT)) {

            i = new Intent(this, ViewProductActivity.class);
            i.putExtra("csProductId", value);

        }
        return i;
    }

}
