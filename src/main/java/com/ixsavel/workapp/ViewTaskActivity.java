/*
 * Shows one task post fetched from the server and offers calling, messaging, rating, sharing,
 * editing and folder actions on it. onCreate reads the task id and name from the launch intent,
 * wires the views and the bottom bar, and onResume then calls getListing, which posts the id on a
 * worker thread and hands the JSON reply to getListingtHandler on the main thread. That handler
 * fills the screen and the shared fields (owner, group membership, availability, contact details,
 * blocked state) that onClick checks before each action. Folder changes go through MyGroups, whose
 * callbacks reload the task. Unblocking goes through BlockUnBlockContact, whose result moves to
 * the main thread through updateContactHandler.
 */
package com.ixsavel.workapp;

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

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DocumentInfo;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header and action views, and as the MyGroups listener for
 * folder list and update results.
 */
public class ViewTaskActivity extends FragmentActivity implements View.OnClickListener,
        MyGroups.MyGroupsListener {

    /**
     * Set to this in init; the dialogs, intents and helper calls below use it as their Context.
     */
    ViewTaskActivity myContext;
    MessageModuleParser messageModuleParser;

    /**
     * Task id from the launch extras; every server request, share, rating and folder call below
     * uses it.
     */
    String csTaskID = "";
    String csTaskName = "", csAddress;

    ViewImage viewImage;
    View view_image;

    ImageView btn_cancel, img_add_group, img_share;
    TextView text_task_category, text_old, text_name, text_start_date, text_address, text_budget_amount;
    TextView text_description, text_call, text_Enquire, text_entity_status;
    LinearLayout call_layout, message_layout, btn_enquire, enquire_popup;
    ScrollView scrollLayout;
    /**
     * Chat id for an existing conversation with the poster, or empty when none is stored locally;
     * SendMessage picks the chat screen or the new-message screen from it.
     */
    String csMessageThreadID = "";

    WebView webView;

    RelativeLayout add_group_layout;
    /**
     * Passed to the full-screen viewer as the image to open first.
     */
    int nSelectedImageIndex = 0;
    /**
     * Request code for the new-folder screen; onActivityResult reloads the task only for this code
     * with RESULT_OK.
     */
    int ADD_GROUP_INTENT = 1001;
    MediaInfo businessMediaInfo = null;
    DocumentInfo documentInfo = null;

    MyGroups myGroups;
    ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
    LayoutInflater inflator;
    private Dialog groupDialog;
    ArrayList<MediaInfo> ImagesList = new ArrayList<>();
    ProgressDialog progressDialog;

    /**
     * Filled from the server reply. csOwner is "1" when the current user owns the task, and
     * csInGroup is "0" or "1" for folder membership; onClick compares both as strings.
     */
    String csUserID, csUserName, csPhone, csEmail, csInGroup, csGroupID, csOwner, csLatitude, csLongitude, csTrackingID ;
    String csGroupName;
    LinearLayout rating_layout;

    View navigation;
    /**
     * XMPP address of the poster, built from csUserID and the release domain when the task loads.
     */
    String csJabberId = "";
    /**
     * Starts true so the first onResume loads the task; SendMessage and the edit paths set it
     * again so returning to this screen reloads.
     */
    boolean bRefresh = true;
    /**
     * Whether the poster is blocked in XMPP; when true, the message action asks to unblock first.
     */
    boolean isBlocked = false;
    /**
     * False until a task loads, and false again when its status is deactivated, expired or under
     * review; call, message, rating and the enquiry popup do nothing while it is false.
     */
    boolean isAvailable = false;
    /**
     * Chooses between the local and the international call-charge warning.
     */
    boolean isSameCountry = false;
    BottomNavigationBar bottomNavigationBar = null;

    long nStartDateTime;

    /**
     * Reloads the task only when bRefresh is set, so an ordinary return to this screen keeps what
     * is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        bottomNavigationBar.setRequiredSave(false);
        // The flag is cleared even when the network is down, so a later resume does not retry
        // unless an action sets it again.
        if (bRefresh) {
            if (!CommonMethods.isNetworkAvailable(myContext)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            } else {
                // An empty or missing id skips the request, and the screen stays blank.
                if (csTaskID != null && csTaskID.length() > 0)
                    getListing();
            }
            bRefresh = false;
        }
    }
    /**
     * The launch intent must carry extras with csTaskID and csTaskName; getExtras returns null
     * without them and the reads here would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_task);
        Logger.writeErrorLog(this, getClass().getSimpleName()+": class started");
        Bundle extras = getIntent().getExtras();
        csTaskID = extras.getString("csTaskID");
        csTaskName = extras.getString("csTaskName");

        // init must run before navigationBarInit, because that call passes myContext, which init
        // assigns.
        init();
        navigationBarInit();
    }

    /**
     * Going back from the last screen of the task asks for confirmation, so the user does not
     * leave the app by mistake.
     */
    @Override
    public void onBackPressed() {
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity; No only closes the dialog.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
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
     * Binds the views, makes this activity the click handler for each action view, and prepares
     * the group helper, the web view and the image strip.
     */
    public void init() {
        // Assigned first, since every later line in this method passes it on.
        myContext = this;
        messageModuleParser = new MessageModuleParser(this);

        view_image = findViewById(R.id.view_image);
        btn_cancel = findViewById(R.id.btnCancel);
        img_add_group = findViewById(R.id.img_add_group);
        img_share = findViewById(R.id.img_share);
        text_task_category = findViewById(R.id.text_task_category);
        text_old = findViewById(R.id.text_old);
        text_name = findViewById(R.id.text_name);
        text_address = findViewById(R.id.text_address);
        text_start_date = findViewById(R.id.text_start_date);
        text_description = findViewById(R.id.text_description);
        text_budget_amount = findViewById(R.id.text_budget_amount);

        text_call = findViewById(R.id.text_call);
        rating_layout = findViewById(R.id.rating_layout);
        text_Enquire = findViewById(R.id.text_Enquire);
        text_entity_status = findViewById(R.id.text_entity_status);
        btn_enquire = findViewById(R.id.btn_enquire);
        enquire_popup = findViewById(R.id.enquire_popup);
        message_layout = findViewById(R.id.message_layout);
        call_layout = findViewById(R.id.call_layout);
        add_group_layout = findViewById(R.id.add_group_layout);
        scrollLayout = findViewById(R.id.scrollLayout);
        webView = findViewById(R.id.webView);

        btn_cancel.setOnClickListener(myContext);
        img_add_group.setOnClickListener(myContext);
        img_share.setOnClickListener(myContext);
        btn_enquire.setOnClickListener(myContext);
        message_layout.setOnClickListener(myContext);
        call_layout.setOnClickListener(myContext);
        rating_layout.setOnClickListener(myContext);

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        AppWebClient appWebClient = new AppWebClient();
        webView.setWebViewClient(appWebClient);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled on the web view; onClick uses its visibility to decide whether
        // Close hides it or finishes.
        settings.setJavaScriptEnabled(true);

        // ViewImage takes the image container and later shows the gallery that getListingtHandler
        // hands it.
        viewImage = new ViewImage(myContext, view_image);
        viewImage.setBackgroundColor();
    }

    /**
     * Takes the bottom bar from the application, marks the search tab as selected and tags its
     * events with this screen's name.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("VIEW_A_TASK");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        // onResume also clears the save flag each time the screen comes back, since the shared bar
        // may have been changed by another screen.
        bottomNavigationBar.setRequiredSave(false);
    }

    /**
     * Dispatches on the tapped view's id; most branches first check login, ownership or
     * availability and then start another screen or dialog.
     */
    @Override
    public void onClick(View src) {
        // Every action is ignored until a task name is known, either from the intent or from the
        // loaded reply.
        if (csTaskName == null || csTaskName.length() <= 0)
            return;

        switch (src.getId()) {
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Header_Tab_Bar","Close");
                // When the web view is showing, Close goes back to the details instead of leaving
                // the screen.
                if (webView.getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.GONE);
                    scrollLayout.setVisibility(View.VISIBLE);
                } else
                    finish();
                break;

            case R.id.btn_enquire:
                // A user counts as logged in only when both stored keys are non-empty; otherwise
                // the login screen opens and the tap ends here.
                if (!(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)) {
                    CommonMethods.openLoginActivity(myContext);
                    return;
                }
                // csOwner stays null until the task has loaded, so a tap before then does nothing.
                if (csOwner == null)
                    return;
                // A visitor ("0") toggles the enquiry popup; any other owner value opens the edit
                // screen instead.
                if (csOwner.equalsIgnoreCase("0")) {
                    // Unavailable tasks keep the popup closed.
                    if (!isAvailable)
                        return;
                    if (enquire_popup.getVisibility() == View.VISIBLE) {
                        enquire_popup.setVisibility(View.GONE);
                    } else {
                        enquire_popup.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Set before leaving so the edited task is fetched again on return.
                    bRefresh = true;
                    Intent intent = new Intent(myContext, AddTaskActivity.class);
                    intent.putExtra("csTaskId", csTaskID);
                    intent.putExtra("csTaskName", csTaskName);
                    intent.putExtra("isFromView", true);
                    startActivity(intent);
                }
                break;

            case R.id.call_layout:
                // Calls are only placed for available tasks; the popup is closed after the call
                // path starts.
                if (!isAvailable)
                    return;
                try {
                    CallOnPhone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enquire_popup.setVisibility(View.GONE);
                break;

            // Opens the gallery at nSelectedImageIndex with the whole image list and the task
            // title, and only when at least one image was loaded.
            case R.id.img_fullscreen:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Larger_Image","Click_To_View");
                if (ImagesList.size() > 0) {
                    Intent intent = new Intent(myContext, FullScreenImage.class);
                    intent.putExtra("imageIndex", nSelectedImageIndex);
                    intent.putExtra("mediaInfoList", ImagesList);
                    intent.putExtra("Title", text_name.getText().toString());
                    intent.putExtra("isViewOnly", true);
                    startActivity(intent);
                }
                break;

            case R.id.img_share:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Result","Shared");

                // The extra share flag is on only for the owner ("1"); a null csOwner leaves it
                // off, because the constant is the receiver of the comparison.
                boolean shareToEGL = false;
                if ("1".equalsIgnoreCase(csOwner)) {
                    shareToEGL = true;
                }
                ShareApp.shareCreatedViewedProfilePost(myContext, csTaskName, AppConstants.TASK, csTaskID, shareToEGL, true);

                break;

            case R.id.message_layout:
                if (!isAvailable)
                    return;
                if (!(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)) {
                    CommonMethods.openLoginActivity(myContext);
                    return;
                }
                // A blocked poster goes through the unblock dialog, which calls SendMessage after
                // the unblock succeeds.
                if (isBlocked) {
                    UnBlockMessage();
                } else {
                    SendMessage();
                }
                break;

            case R.id.img_add_group:
                if (!(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)) {
                    CommonMethods.openLoginActivity(myContext);
                    return;
                }
                if (csOwner == null)
                    return;
                // The owner's folder icon acts as an edit button and opens the edit screen.
                if (csOwner.equalsIgnoreCase("1")) {
                    Intent intent = new Intent(myContext, AddTaskActivity.class);
                    intent.putExtra("csTaskId", csTaskID);
                    intent.putExtra("csTaskName", csTaskName);
                    intent.putExtra("isFromView", true);
                    startActivity(intent);
                }
                else {
                    // When not in a folder ("0"), the task is added to one; otherwise the user is
                    // asked to remove it from csGroupID.
                    if (csInGroup.equalsIgnoreCase("0")) {
                        if (!isAvailable)
                            return;
                        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Group_Function", "Used");
                        // Fetches the current user's task folders filtered as "notingroups"; the
                        // result comes back through onGetMyGroups or onGetMyGroupsFailed.
                        myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.TASK, "notingroups");
                    } else {
                        // Removing needs the network, so the check comes before the confirmation
                        // dialog.
                        if (!CommonMethods.isNetworkAvailable(myContext)) {
                            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                            return;
                        }
                        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Group_Function", "Used");
                        UnGroupEntityMessage(csGroupID, csTaskID, AppConstants.TASK);
                    }
                }
                break;

            // Opens the rating screen for this task, then closes the enquiry popup.
            case R.id.rating_layout:
                if (!isAvailable)
                    return;
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "RATINGS","Enquired");
                Intent intent = new Intent(myContext, ViewRatingActivity.class);
                intent.putExtra("csID", csTaskID);
                intent.putExtra("csType", AppConstants.TASK);
                startActivity(intent);

                enquire_popup.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Appends a "-1" entry that stands for creating a new folder; showAddGroupView's item click
     * treats that id specially.
     */
    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupList) {
        groupInfoList = groupList;
        GroupInfo groupInfo = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus), "", "", null, AppConstants.GENERAL_GROUP);
        groupInfoList.add(groupInfo);

        // The appended entry makes the list non-empty, so the popup opens even when the user has
        // no folders yet.
        if (groupInfoList.size() > 0)
            showAddGroupView();
    }

    /**
     * After a folder update, a bookmark shows the saved-in-folder message, whose OK reloads; any
     * other update reloads at once.
     */
    @Override
    public void onUpdateMyGroup(boolean isBookmark) {
        if (isBookmark)
            AddBookmarkMessage();
        else
            getListing();
    }

    @Override
    public void onGetMyGroupsFailed(String csError_Code, String csError_Reason) {
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + csError_Code + "\n" +
                getResources().getString(R.string.id_error_reason) + " " + csError_Reason, myContext);
    }

    /**
     * Reloads after a new folder was created for this task, so the folder icon and membership
     * match the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        if (requestCode == ADD_GROUP_INTENT && resultCode == Activity.RESULT_OK) {
            getListing();
        }
    }

    /**
     * Code 200 is the request code CallOnPhone uses for CALL_PHONE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Granted goes straight to the charge confirmation; denied may show the settings hint
            // from showPermissionPopup.
            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmCallOnMobile();
                } else {
                    showPermissionPopup(true);
                }
            }
            break;
        }
    }

    /**
     * Builds a denial hint listing the blocked permissions, and shows it only when a permission is
     * still denied and the system will not show a rationale.
     */
    public void showPermissionPopup(boolean bCallPermission) {

        String message = "";

        // Denied with no rationale to show is the state after the user has refused the prompt for
        // good, so only the hint can help.
        if (bCallPermission && ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
            message = getResources().getString(R.string.id_telephone) + ", ";
        }
        if (message.length() > 0) {
            // Drops the trailing ", " added per permission; for example "Telephone, " becomes
            // "Telephone" before it is put into the denial text.
            message = message.substring(0, message.length() - 2);
            message = String.format(getResources().getString(R.string.id_permission_denied_msg), message);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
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
     * Requests CALL_PHONE when it is missing, and the result arrives in onRequestPermissionsResult
     * with code 200; otherwise it goes straight to the charge confirmation.
     */
    public void CallOnPhone() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{android.Manifest.permission.CALL_PHONE}, 200);
        } else {
            confirmCallOnMobile();
        }
    }

    /**
     * Warns about call charges before dialling; Proceed calls callOnMobile and Cancel only closes
     * the dialog.
     */
    public void confirmCallOnMobile() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            // isSameCountry comes from the server's isSameCountry field equal to 1.
            if (isSameCountry)
                builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            else
                builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
            builder.setPositiveButton(getResources().getString(R.string.id_proceed),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callOnMobile();
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.id_cancel),
                    new DialogInterface.OnClickListener() {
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
     * Dials csPhone directly with ACTION_CALL and records a call enquiry against csTrackingID.
     */
    public void callOnMobile() {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Call","Enquired");

        // An empty number does nothing; csPhone is set by the loaded task.
        if (csPhone.length() > 0) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + csPhone));
                startActivity(callIntent);
                // The enquiry is recorded only after startActivity returns, so a failed call start
                // records nothing.
                ActivityTracking activityTracking = new ActivityTracking(this);
                activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call, csPhone);
            } catch (SecurityException e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens a chat with the poster, prefilled with an enquiry text, or sends the user to register
     * a phone number first.
     */
    public void SendMessage() {
        // Set so this screen reloads when the user comes back from the chat.
        bRefresh = true;
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_TASK", "Message", "Enquired");
        AppContact appContact = new AppContact(csUserID, "",
                csUserName, "", AppContact.ContactOptions.eContact);

        // The contact carries the poster's XMPP address so the next screen can start or find the
        // chat.
        appContact.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);
        ArrayList<AppContact> userList = new ArrayList<>();
        userList.add(appContact);

        // A user with no stored phone number must register one first; the poster contact is passed
        // along for after registration.
        if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0) {
            Intent intent = new Intent(myContext, RegisterMobileActivity.class);
            intent.putExtra("appContacts", userList);
            startActivity(intent);
        } else {

            // The text is filled from the user's first name, the task name and the word for post.
            String message = String.format(getResources().getString(R.string.id_enquire_message_detail_text), AppConstants.appContact.csFirstName,
                    csTaskName, getResources().getString(R.string.id_post));

            // An existing local conversation opens the chat screen by its id; otherwise a new
            // message screen starts with the poster as recipient.
            if (csMessageThreadID != null && csMessageThreadID.length() > 0) {
                Intent intent = new Intent(myContext, ViewMessagesActivity.class);
                intent.putExtra("message", message);
                intent.putExtra("chat_id", csMessageThreadID);
                intent.putExtra("type", AppConstants.TASK);
                intent.putExtra("id", csTaskID);
                intent.putExtra("csTrackingID", csTrackingID);
                startActivity(intent);
            } else {
                Intent intent = new Intent(myContext, NewMessageActivity.class);
                intent.putExtra("message", message);
                intent.putExtra("appContacts", userList);
                intent.putExtra("type", AppConstants.TASK);
                intent.putExtra("id", csTaskID);
                intent.putExtra("csTrackingID", csTrackingID);
                intent.putExtra("isEnquire", true);
                startActivity(intent);
            }
        }
        // The enquiry popup is closed on every path, including the registration redirect.
        enquire_popup.setVisibility(View.GONE);
    }

    /**
     * Created on the main thread, so replies posted from the worker thread in getListing are
     * handled where views may be changed; what 1 carries the reply JSON and what 0 an error text.
     */
    Handler getListingtHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dismissed first, whatever the outcome, so the non-cancelable loader never stays on
            // screen.
            progressDialog.dismiss();
            // Cleared before parsing so a reload does not add the images a second time.
            ImagesList.clear();

            if (message.what == 1) {
                try {
                    JSONObject jResp = (JSONObject) message.obj;

                    // A reply with "taskpost" holds the task; a reply with only "code" is a server
                    // error.
                    if (jResp.has("taskpost")) {
                        JSONArray jListingArray = jResp.getJSONArray("taskpost");
                        // Only the first element of the array is used.
                        JSONObject jEntityObject = jListingArray.getJSONObject(0);
                        csUserID = jEntityObject.getString("PostedByUserId");
                        csUserName = jEntityObject.getString("firstname")
                                + " " + jEntityObject.getString("lastname");

                        csTaskName = jEntityObject.getString("PostTitle");
                        String csDescription = jEntityObject.getString("PostDesc");
                        csPhone = jEntityObject.getString("PostPhoneNo");
                        csEmail = jEntityObject.getString("PostEmail");
                        long lTaskStartTime = jEntityObject.getLong("TaskStartDate");
                        long ldate = jEntityObject.getLong("updatedate");

                        // Address is area, city and country, skipping empty parts; for example
                        // "Park St", "Pune", "India" gives "Park St Pune, India", while an empty
                        // area gives "Pune, India".
                        csAddress = jEntityObject.getString("PostArea");
                        if (csAddress != null && csAddress.length() > 0) {
                            csAddress = csAddress + " " + jEntityObject.getString("PostCity");
                        } else {
                            csAddress = jEntityObject.getString("PostCity");
                        }

                        if (csAddress != null && csAddress.length() > 0) {
                            csAddress = csAddress + ", " + jEntityObject.getString("PostCountryName");
                        } else {
                            csAddress = jEntityObject.getString("PostCountryName");
                        }

                        csLatitude = jEntityObject.getString("PostLatitude");
                        csLongitude = jEntityObject.getString("PostLongitude");

                        // Group and owner flags stay strings and are compared with "0" and "1" in
                        // onClick and below.
                        csInGroup = jEntityObject.getString("in_groups");
                        csGroupID = jEntityObject.getString("group_id");
                        csOwner = jEntityObject.getString("owner");
                        csTrackingID = jEntityObject.getString("ActivityTrackingId");
                        csMessageThreadID = jEntityObject.getString("MessageThreadId");
                        String csStatus = jEntityObject.getString("PostStatusInd");
                        String csTaskCategoryName = jEntityObject.getString("TaskCategoryName");
                        String csTaskBudgetRateType = jEntityObject.getString("TaskBudgetRateTypeName");
                        String csTaskBudgetAmt = jEntityObject.getString("TaskBudgetAmt");
                        String csCurrencySymbol = jEntityObject.getString("CurrencySymbol");
                        String csCurrencyCode = jEntityObject.getString("CurrencyCode");
                        isSameCountry = jEntityObject.getInt("isSameCountry") == 1;
                        // The poster's XMPP address is the user id at the release domain; it is
                        // used for the blocked check and the chat lookup.
                        csJabberId  = csUserID + "@"+ WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
                        isBlocked = MyXMPP.isUserBlocked(csJabberId);
                        // The chat id is replaced by the local XMPP chat id for the poster,
                        // overriding the server's MessageThreadId.
                        csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);

                        // Without a stored conversation the id is blanked, so SendMessage opens
                        // the new-message screen.
                        if (!messageModuleParser.isConversationInDB(csMessageThreadID))
                            csMessageThreadID = "";

                        // Starts available and hides the status label; each non-active status
                        // below shows its label and turns availability off.
                        isAvailable = true;
                        text_entity_status.setVisibility(View.GONE);
                        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                            text_entity_status.setText(getResources().getString(R.string.id_de_activated));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        // These two checks come after the deactivated check, so a status matching
                        // one of them replaces the label text set above.
                        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                            text_entity_status.setText(getResources().getString(R.string.id_expired));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        } else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW)) {
                            text_entity_status.setText(getResources().getString(R.string.id_under_review));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        DecimalFormat decimalFormat = new DecimalFormat("00");
                        // Two decimal places in the default locale; for example a budget of "1500"
                        // shows as "1500.00". A non-numeric amount throws and ends up in the
                        // generic catch below.
                        String budget = String.format("%.2f", Double.parseDouble(csTaskBudgetAmt));


                        text_name.setText(csTaskName);
                        text_task_category.setText(csTaskCategoryName);
                        text_address.setText(csAddress);
                        text_description.setText(csDescription);
                        // For example symbol "$", "1500.00", code "USD" and rate type "Hourly"
                        // show as "$1500.00 USD Hourly".
                        text_budget_amount.setText(csCurrencySymbol + budget + " " + csCurrencyCode + " "+ csTaskBudgetRateType);

                        // The update time arrives in seconds and is multiplied by 1000 to
                        // milliseconds before being compared with the current time.
                        TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), ldate * 1000, true, myContext);
                        String csTimeDiff = timeDifference.getDifferenceString();

                        text_old.setText(csTimeDiff);

                        // The start date is passed as received, without the
                        // seconds-to-milliseconds conversion used for the update time.
                        text_start_date.setText(getResources().getString(R.string.id_start_date) + " " + CommonMethods.getDateTimeInString(lTaskStartTime, true));
                        JSONArray listingImagesArray = jEntityObject.getJSONArray("images");
                        // At most six images are taken; indexes 0 to 5 are read and the loop stops
                        // at the seventh.
                        for (int i = 0; i < listingImagesArray.length(); i++) {
                            if (i >= 6)
                                break;

                            JSONObject jsonObject = listingImagesArray.getJSONObject(i);
                            String csId = jsonObject.getString("id");
                            String csTitle = jsonObject.getString("title");
                            String csThumbPath = jsonObject.getString("image_thumb");
                            String csMediumPath = jsonObject.getString("image_medium");
                            String csImagePath = jsonObject.getString("image_full");
                            String csIsCoverImage = jsonObject.getString("coverimage");

                            if (csImagePath != null && csImagePath.length() > 0) {
                                // Position defaults to the one-based array index unless the image
                                // gives an explicit "order"; images with an empty full path are
                                // skipped.
                                int nIndex = i + 1;
                                if (jsonObject.has("order"))
                                    nIndex = jsonObject.getInt("order");

                                MediaInfo mediaInfo = new MediaInfo(nIndex, csIsCoverImage, csThumbPath, csMediumPath, csImagePath);
                                ImagesList.add(mediaInfo);
                            }
                        }

                        // Sorted before the strip is filled; with no images the strip is not
                        // updated.
                        if (ImagesList.size() > 0) {
                            CommonMethods.sortImageInfoList(ImagesList);
                            viewImage.initImageList(ImagesList, csTaskName);
                        }

                        // A task without a phone number greys the call label; the call action
                        // itself then does nothing in callOnMobile.
                        if (csPhone == null || csPhone.length() <= 0)
                            text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));

                        // For the owner, the enquire label and the folder icon switch to edit; for
                        // others, the icon follows csInGroup.
                        if (csOwner.equalsIgnoreCase("1")) {
                            text_Enquire.setText(getResources().getString(R.string.id_edit));
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
                        }
                        else {
                            if (csInGroup.equalsIgnoreCase("1")) {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
                            } else if (csInGroup.equalsIgnoreCase("0")) {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));
                            }
                        }
                    } else if (jResp.has("code")) {
                        // Server errors go to this activity's showMessageBox, whose OK closes the
                        // screen, since no task can be shown.
                        String csCode = jResp.getString("code");
                        String csError = jResp.getString("Error");
                        showMessageBox("", csError, myContext);
                    }
                } catch (JSONException e) {
                    // Parse errors, including missing keys in the reply, show the exception
                    // message and leave the screen open.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                } catch (Exception e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (message.what == 0) {
                // what 0 carries the network failure text from the worker thread.
                CommonMethods.showMessageBox("", (String) message.obj, myContext);
            }
        }
    };

    /**
     * Shows a loader that cannot be dismissed, then fetches the task on a background thread;
     * getListingtHandler dismisses the loader and handles the result.
     */
    public void getListing() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread // Create a new Thread
                Thread = new Thread(new Runnable() {
            public void run() {
                // Built inside the worker thread so the request runs off the main thread.
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    // Create new JSON Object
                    JSONObject jMainRequestObject = new JSONObject();
                    JSONObject jDataRequestObject = new JSONObject();
                    JSONObject jInputRequestObject = new JSONObject();

                    // The request body is {"data":{"id":<task id>},"lang":<language code>}.
                    jDataRequestObject.put("id", csTaskID);
                    jMainRequestObject.put("data", jDataRequestObject);

                    jMainRequestObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "View Task Post Param = " + jMainRequestObject.toString());

                    // Sends the body to the base URL plus "/vtsk" through
                    // HttpAppRequest.putJSONData.
                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vtsk",
                            jMainRequestObject.toString(), true);

                    // Only status 200 is parsed; a body that is not valid JSON throws into the
                    // catch below and is reported as a network failure.
                    if (appResponse.getStatusCode() == 200) {
                        String responseData = appResponse.getContentData();
                        JSONObject mainObject = new JSONObject(responseData);
                        Log.e(AppConstants.TAG, responseData);
                        getListingtHandler.obtainMessage(1, mainObject).sendToTarget();
                    } else {
                        // A non-200 status sends what 0 with the generic network message.
                        getListingtHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception ex) {
                    // Any failure, including a JSON build or parse error, reaches the handler as
                    // what 0 with the same network failure text.
                    ex.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    getListingtHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        });
        Thread.start();
    }

    /**
     * OK finishes this activity, so it is used only when the task cannot be shown.
     */
    public void showMessageBox(String csTitle, String csMessage, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(csTitle)
                .setMessage(csMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shows the folder picker from groupInfoList in a title-less dialog; picking an existing
     * folder adds the task to it, and the "-1" entry opens new-folder creation.
     */
    public void showAddGroupView() {
        LayoutInflater layoutInflater
                = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.add_group_popup, null);
        TextView popup_title = (TextView) dialogView.findViewById(R.id.popup_title);
        ListView group_list = (ListView) dialogView.findViewById(R.id.group_list);
        ImageView btn_popup_cancel = (ImageView) dialogView.findViewById(R.id.btn_popup_cancel);

        popup_title.setText(getResources().getString(R.string.id_add_to_folder));
        // The adapter shares groupInfoList, which onGetMyGroups fills and extends with the
        // new-folder entry.
        final GroupAdapter adapter = new GroupAdapter(myContext, groupInfoList);
        group_list.setAdapter(adapter);
        adapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(dialogView);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Tablets get a fixed dialog size from the dp constants; phones keep the default size.
        if (getResources().getBoolean(R.bool.isTablet)) {
            groupDialog.getWindow().setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext),
                    CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        }

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                groupDialog.dismiss();
            }
        });

        // The dialog closes first, then the chosen row decides between adding to a folder and
        // creating one.
        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                groupDialog.dismiss();
                GroupInfo groupInfo = groupInfoList.get(position);
                // csGroupName is kept for the saved-in-folder message that onUpdateMyGroup shows
                // after a bookmark.
                if (!groupInfo.csGroupID.equalsIgnoreCase("-1")) {
                    csGroupName = groupInfo.csGroupName;
                    myGroups.UpdateGroupEntity(groupInfo.csGroupID, csTaskID, AppConstants.TASK, true, true);
                } else {
                    // The new-folder screen gets this task's id, name and type; it returns through
                    // onActivityResult with ADD_GROUP_INTENT.
                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage", false);
                    intent.putExtra("csItemId", csTaskID);
                    intent.putExtra("csItemName", csTaskName);
                    intent.putExtra("csItemType", AppConstants.TASK);
                    startActivityForResult(intent, ADD_GROUP_INTENT);
                }
            }
        });
    }

    /**
     * Asks for confirmation before removing the entity from a folder; Yes calls UpdateGroupEntity
     * with its first flag false, and MyGroups then reports through onUpdateMyGroup.
     */
    public void UnGroupEntityMessage(final String csGrpID, final String csEntityID, final String csEntityType) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            String message = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csTaskName, getResources().getString(R.string.id_folder));
            builder.setMessage(message);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            myGroups.UpdateGroupEntity(csGrpID, csEntityID, csEntityType, false, true);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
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
     * Row adapter for the folder picker that shows each folder's name.
     */
    public class GroupAdapter extends ArrayAdapter<GroupInfo> {
        Context myGroupsContext;

        public GroupAdapter(Context mc,
                            ArrayList<GroupInfo> object) {
            super(mc, 0, object);
            myGroupsContext = mc;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Reads from the activity's groupInfoList, which is the same list passed to the
            // constructor.
            GroupInfo gitem = groupInfoList.get(position);

            // Each row is inflated fresh, so convertView from the list is not reused.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.add_group_row, parent, false);
            TextView txt_group_name = (TextView) convertView
                    .findViewById(R.id.txt_group_name);


            txt_group_name.setText(gitem.csGroupName);

            return convertView;
        }
    }

    /**
     * Confirms which folder the task was saved in; OK reloads the task so the folder icon and
     * state update.
     */
    public void AddBookmarkMessage() {
        try {
            String message = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), csGroupName);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getListing();
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the unblock result onto the main thread: what 1 clears the blocked flag and continues
     * to SendMessage, and what 0 shows the error text.
     */
    Handler updateContactHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == 1) {
                isBlocked = false;
                SendMessage();
            } else if (message.what == 0) {
                CommonMethods.showMessageBox("", (String) message.obj, myContext);
            }
        }
    };

    /**
     * Asks to unblock the poster before messaging; on success the message flow continues through
     * updateContactHandler.
     */
    public void UnBlockMessage() {
        try {
            String message = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_unblock),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The result callback goes through updateContactHandler instead of
                            // touching views directly, so it is safe from any thread.
                            BlockUnBlockContact blockUnBlockContact = new BlockUnBlockContact(myContext);
                            blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
                                @Override
                                public void onBlockUnBlockResult(boolean isSuccess, boolean isBlock, String csError, String csCode, String csJabberId) {

                                    // Any failure shows the generic network failure text, not the
                                    // error passed in.
                                    if (isSuccess)
                                        updateContactHandler.sendEmptyMessage(1);
                                    else
                                        updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                                }

                                @Override
                                public void onBlockListUpdate(boolean bActionUpdated) {

                                }
                            });

                            // The dialog is closed right after the request starts; the result
                            // arrives later through the listener.
                            blockUnBlockContact.unblockXMPPUser(csUserID, csUserName, csJabberId);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
