/*
 * Shows the members or bookmarked entities of one group and lets the user message a member, remove
 * an entry, unblock a contact, leave the group or delete it. onCreate reads the group id, name and
 * type from the launching intent and binds the views; the first onResume then fills the list, from
 * the server for general groups (getGroupDetail) or from the locally stored conversation for
 * contact groups (showContactGroup). Every server call runs on a new worker thread and posts its
 * outcome to a Handler created on the main thread, which dismisses the shared progressDialog and
 * updates the views. groupEntityInfoList backs the adapter; isGroupOwner and csThreadID decide
 * whether the delete button deletes or exits; selectedEntity carries the tapped row through the
 * unblock-then-message sequence. The caller learns through the isUpdated result extra whether it
 * must reload.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.GroupEntityInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGroupActivity extends Activity implements View.OnClickListener {

    /**
     * Set in init and used as the Context, click listener and dialog owner everywhere else, so
     * nothing that reads it may run before init.
     */
    ManageGroupActivity myContext;
    MessageModuleParser messageModuleParser;
    LayoutInflater inflater;

    LinearLayout btn_message_all, btn_delete_group;
    GroupDetailAdapter groupDetailAdapter;
    /**
     * The same list object is passed to GroupDetailAdapter, and getView reads rows from this field
     * by position. Clearing or refilling it therefore changes what the adapter shows.
     */
    ArrayList<GroupEntityInfo> groupEntityInfoList = new ArrayList<GroupEntityInfo>();
    /**
     * The contact-group row whose message icon was tapped last. UnBlockMessage, updateContact, its
     * handler and SendMessage all read it, so it must be set before any of them runs.
     */
    GroupEntityInfo selectedEntity =   null;
    TextView text_group_name, text_empty_delete_group, text_delete_group;
    ImageView btn_cancel, image_video, play_video;

    String csGroupID, csGroupName, csGroupType;
    RelativeLayout emptyLayout;
    ListView list_items;
    /**
     * Starts true so the list loads on the first onResume only. Later reloads come from
     * getGroupDetail calls made after a removal, not from resuming.
     */
    boolean bRefresh = true;
    View navigation;
    RelativeLayout items_layout;
    /**
     * Becomes true after an entry is removed. backToPrevious returns it to the caller so the
     * caller knows to refresh.
     */
    boolean isUpdated = false, isGroupOwner = false;
    /**
     * Starts empty. The delete button treats an empty csThreadID as "no thread", which makes it
     * offer deletion instead of exit.
     */
    String csGroupOwnerId, csThreadID = "";

    LinearLayout btn_empty_delete_group;
    /**
     * Request code for the AddGroup screen. onActivityResult matches on it to pick up a renamed
     * group.
     */
    int ADD_GROUP_INTENT = 1003;
    String csEmptyVideoURL = "";
    /**
     * One dialog field shared by the load, remove and delete calls. Each handler dismisses
     * whichever dialog was stored here last.
     */
    ProgressDialog progressDialog;

    /**
     * Loads the list only while bRefresh is set, choosing the source by group type. With no
     * network it shows an error and loads nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (bRefresh) {
            if (!CommonMethods.isNetworkAvailable(myContext)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);

            } else {
                // csGroupType comes from the intent extras, so the launching intent must supply it
                // or this call fails. General groups (folders) come from the server; every other
                // type comes from the local conversation store.
                if (csGroupType.equalsIgnoreCase(AppConstants.GENERAL_GROUP)) {
                    getGroupDetail(false);
                }else{

                    showContactGroup();
                }

            }

            // Cleared even after a network error, so returning to the screen later does not retry
            // the load.
            bRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies to the window the activity creates.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);

        Logger.writeErrorLog(ManageGroupActivity.this, this.getClass().getSimpleName() + ": class started");

        // The launching intent must carry extras with csGroupID, csGroupName and csGroupType. init
        // and onResume read the type directly.
        Bundle extras = getIntent().getExtras();
        csGroupID = extras.getString("csGroupID");
        csGroupName = extras.getString("csGroupName");
        csGroupType = extras.getString("csGroupType");
        // init must run before navigationBarInit, because navigationBarInit passes myContext and
        // init is what sets it.
        init();

        navigationBarInit();
    }

    @Override
    public void onBackPressed() {
        // When this screen is the root of its task, there is no previous screen to return a result
        // to, so the user is asked to confirm leaving the app.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            backToPrevious();
        }

    }

    /**
     * Yes finishes the activity and No only closes the dialog. Any exception while building the
     * dialog is printed and the dialog is not shown.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            alertDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alertDialog.setTitle(getResources().getString(R.string.id_confirm_exit));
            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action. All other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void init() {
        // Assigned first because every setOnClickListener below passes myContext, and this
        // activity is the listener.
        myContext = ManageGroupActivity.this;
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        messageModuleParser = new MessageModuleParser(myContext);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);

        btn_message_all = (LinearLayout) findViewById(R.id.btn_message_all);
        btn_delete_group = (LinearLayout) findViewById(R.id.btn_delete_group);
        btn_empty_delete_group = (LinearLayout) findViewById(R.id.btn_empty_delete_group);
        items_layout = (RelativeLayout) findViewById(R.id.items_layout);


        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        image_video = (ImageView) findViewById(R.id.image_video);
        play_video = (ImageView) findViewById(R.id.play_video);

        text_group_name = (TextView) findViewById(R.id.textGroupName);
        text_delete_group = (TextView) findViewById(R.id.text_delete_group);
        text_empty_delete_group = (TextView) findViewById(R.id.text_empty_delete_group);

        list_items = (ListView) findViewById(R.id.list_items);


        text_group_name.setOnClickListener(myContext);
        btn_cancel.setOnClickListener(myContext);
        btn_message_all.setOnClickListener(myContext);
        btn_empty_delete_group.setOnClickListener(myContext);
        btn_delete_group.setOnClickListener(myContext);
        play_video.setOnClickListener(myContext);
        text_group_name.setText(csGroupName);

        // General groups act as folders. The delete buttons are relabelled and "message all" is
        // hidden, because a folder of bookmarks has no conversation to message.
        if (csGroupType.equalsIgnoreCase(AppConstants.GENERAL_GROUP)) {
            text_delete_group.setText(getResources().getString(R.string.id_delete_folder));
            text_empty_delete_group.setText(getResources().getString(R.string.id_delete_folder));
            btn_message_all.setVisibility(View.GONE);
        }

    }

    public void navigationBarInit() {
        // The field keeps the bar's view. The local variable of the same name shadows it and holds
        // the shared BottomNavigationBar obtained from the application.
        navigation = (View) findViewById(R.id.navigation);
        BottomNavigationBar navigation = BottomNavigationBar.get(getApplication());
        navigation.navigationBarInit(myContext, this.navigation);
        navigation.setEventName("VIEW_GROUP");
        navigation.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        navigation.setRequiredSave(false);
    }

    public void backToPrevious() {
        // Reuses the launching intent as the result so its original extras go back too, with
        // isUpdated added. The caller receives RESULT_OK every time, even when nothing changed.
        Intent intent = getIntent();
        intent.putExtra("isUpdated", isUpdated);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // All clickable views in init register this activity as their listener. This switch routes
        // each one by view id.
        switch (v.getId()) {

            case R.id.btnCancel:
                // Records an analytics event for the header cancel button, then returns the result
                // the same way the back button does.
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_GROUP", "Header_Tab_Bar", "Menu");
                backToPrevious();
                break;

            case R.id.btn_empty_delete_group:
            case R.id.btn_delete_group:

                // The empty-state button and the list-state button share the same handling,
                // because only one of the two layouts is visible at a time.
                CommonMethods.addActionPerformedEventOnFlurry("VIEW_GROUP", "GroupDeleted");
                if (!CommonMethods.isNetworkAvailable(myContext)) {

                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);

                } else {

                  // A non-owner of a group that has a thread leaves it instead of deleting it. An
                  // owner, or a group with no thread id, gets the delete confirmation. For
                  // example, when csThreadID is "g1" and isGroupOwner is false, ExitFromGroup
                  // runs.
                  if(csThreadID.length()>0 && isGroupOwner == false){
                      ExitFromGroup();
                  }else{
                      deleteGroupMessage();
                  }


                }
                break;

            case R.id.btn_message_all:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_GROUP", "Message", "Message_To_All_Member");

                // The whole group is wrapped as a single group-type AppContact, so the message
                // screens treat it as one recipient.
                AppContact group = new AppContact(csGroupID, csGroupName, "", "", AppContact.ContactOptions.eGroup);
                ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
                appContacts.add(group);
                // A user without a registered phone number is sent to registration first. The
                // group contact and chat id are forwarded so the flow can continue afterwards.
                if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0) {
                    Intent registerNumber = new Intent(myContext, RegisterMobileActivity.class);
                    registerNumber.putExtra("appContacts", appContacts);
                    registerNumber.putExtra("chat_id", csGroupID);
                    startActivity(registerNumber);

                } else {

                    // A known group id opens the existing thread, using the group id as chat_id.
                    // Without one, a new message is started addressed to the group contact.
                    if (csGroupID != null && csGroupID.length() > 0) {
                        Intent viewMessageIntent = new Intent(myContext, ViewMessagesActivity.class);
                        viewMessageIntent.putExtra("chat_id", csGroupID);
                        startActivity(viewMessageIntent);
                    } else {


                        Intent i = new Intent(myContext, NewMessageActivity.class);
                        i.putExtra("appContacts", appContacts);
                        startActivity(i);
                    }

                }
                break;

            case R.id.textGroupName:

                // Opens the group editor for a result. onActivityResult reads back a new name when
                // the editor returns RESULT_OK.
                Intent intent = new Intent(myContext, AddGroup.class);
                intent.putExtra("isFromMessage", false);
                intent.putExtra("csGroupID", csGroupID);
                intent.putExtra("csGroupName", csGroupName);
                intent.putExtra("csGroupType", csGroupType);
                intent.putExtra("csGroupImage", "");
                intent.putExtra("csChatID", "");
                intent.putExtra("isGroupOwner", isGroupOwner);
                intent.putExtra("isMoveToContacts", false);
                startActivityForResult(intent, ADD_GROUP_INTENT);
                break;

            default:
                break;
        }
    }


     /**
      * Builds the member list of a contact group from the locally stored conversation, not the
      * server. The group id doubles as the thread id.
      */
     public void showContactGroup(){

         try{
         // Setting csThreadID to the group id is what lets the delete button later choose exit for
         // non-owners.
         csThreadID = csGroupID;
        Conversation conversation = messageModuleParser.getConversationFromDB(csThreadID);
         // The current user owns the group only if they created the conversation. Otherwise
         // isGroupOwner keeps its previous value, which starts as false.
         if (conversation.csConversationCreatedBy.equalsIgnoreCase(AppConstants.appContact.csUserID)){
             isGroupOwner = true;
         }

         // csThreadID was just set from csGroupID, so for a non-owner the button is hidden only
         // when the group id is empty. Otherwise it is relabelled as exit.
         if (!isGroupOwner){

              if (csThreadID != null && csThreadID.length() > 0) {
                 text_delete_group.setText(getResources().getString(R.string.id_exit_group));

              }else{
                 btn_delete_group.setVisibility(View.GONE);
             }
         }
         
         // The current user is skipped, so the list shows only the other members.
         for (AppContact contact : conversation.appContactList){         
             if (contact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                 continue;
             }	
	      
				 // For contact rows the entity id holds the member's jabber id; SendMessage and
				 // the XMPP block lookup rely on this. The title and user name are both "first
				 // last", the type is CONTACT_GROUP, and location and status are empty.
				 GroupEntityInfo groupEntityInfo = new GroupEntityInfo(contact.csEJabberedId.toString(),contact.csFirstName +" "+contact.csLastName,contact.csUserID, contact.csFirstName+" "+contact.csLastName,AppConstants.CONTACT_GROUP,
				contact.mediaInfo.csMediumPath, "", "", contact.nModifiedDate, contact.isBlocked);

				 groupEntityInfoList.add(groupEntityInfo);

         }



        // With at least one row, the list is shown with a new adapter over the shared list. With
        // none, the empty layout is shown instead.
        if (groupEntityInfoList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            items_layout.setVisibility(View.VISIBLE);
            groupDetailAdapter = new GroupDetailAdapter(myContext, groupEntityInfoList);
            list_items.setAdapter(groupDetailAdapter);
            groupDetailAdapter.setNotifyOnChange(true);

        } else {

            emptyLayout.setVisibility(View.VISIBLE);
            items_layout.setVisibility(View.GONE);
            showEmptyVideoImage();
        }

         }catch (Exception e){
             // Any exception is only logged. Views already updated stay as they are, and the list
             // keeps whatever rows were added before the failure.
             Logger.errorLog("showContactGroup EXCEP = "+e.getMessage());
         }
}

    /**
     * Shows a modal loading dialog and then requests the group from the server on a worker thread.
     * The result reaches getGroupsListHandler as what 1 with the parsed JSON, -1 for a non-200
     * status, or 0 with a localized error text for any exception.
     */
    public void getGroupDetail(boolean isRefreshRequired) {

        progressDialog = ProgressDialog.show(ManageGroupActivity.this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject main = new JSONObject();

                    JSONObject data = new JSONObject();
                    // Request body shape: {"data":{"id":<group id>},"lang":<language code>}, sent
                    // to the /mgr endpoint.
                    data.put("id", csGroupID);
                    main.put("data", data);
                    main.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mgr", main.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        // Each body line is read and appended with the platform line separator.
                        // The separators are only whitespace to the JSON parser.
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonString = sb.toString();
                        Log.e(AppConstants.TAG, "MGR = " + jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // The handler was created on the main thread, so sendToTarget hands the
                        // parsed object to the UI thread. Views must not be touched from this
                        // worker thread.
                        getGroupsListHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        getGroupsListHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getGroupsListHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();
    }
    
    /**
     * Runs on the main thread. It replaces the list contents with the server's answer and then
     * switches between the list and the empty layout.
     */
    Handler getGroupsListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dismissed before anything else, so the dialog closes on every outcome, including the
            // parse-error paths.
            progressDialog.dismiss();

            // Cleared before parsing, so a reload after a removal replaces the rows instead of
            // appending to them.
            groupEntityInfoList.clear();

            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("groupdata")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("groupdata");
                        // Only the first record of groupdata is read. It carries the owner, the
                        // thread id and the entity array.
                        JSONObject jsonObj = jsonArray.getJSONObject(0);

                        csGroupOwnerId = jsonObj.getString("userid");
                        // These locals shadow the activity fields, so the screen keeps the group
                        // id and name it was opened with.
                        String csGroupID = jsonObj.getString("group_id");
                        String csGroupName = jsonObj.getString("group_name");
                        String active = jsonObj.getString("active");
                        String inactive = jsonObj.getString("inactive");
                        csThreadID = jsonObj.getString("thread_id");

                        // The current user owns the group when the group's userid equals theirs,
                        // compared case-insensitively.
                        isGroupOwner = csGroupOwnerId.equalsIgnoreCase(AppConstants.appContact.csUserID);

                        if (!isGroupOwner){

                            // A non-owner with a thread id sees the button as exit. A non-owner
                            // without one cannot delete, so the button is hidden.
                            if (csThreadID != null && csThreadID.length() > 0) {
                                text_delete_group.setText(getResources().getString(R.string.id_exit_group));

                            }

                            else{
                                btn_delete_group.setVisibility(View.GONE);
                            }
                        }



                        JSONArray listings = jsonObj.getJSONArray("group_entities");
                        for (int j = 0; j < listings.length(); j++) {

                            JSONObject listingObject = listings.getJSONObject(j);
                            String csGroupEntityID = listingObject.getString("entity_id");
                            String EntityTitle = listingObject.getString("title");
                            String EntityUserId = listingObject.getString("userid");
                            String EntityUserName = listingObject.getString("user_name");
                            String EntityType = listingObject.getString("entity_type");
                            String listingStatus = listingObject.getString("entity_status");
                        
                            // In a contact group the current user's own entry is dropped, the same
                            // way showContactGroup skips them.
                            if (csGroupType.equalsIgnoreCase(AppConstants.CONTACT_GROUP) && EntityUserId.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                            	// the current user is not listed in a contact group
                            }else{
                            
                            String csLocationTitle = listingObject.getString("area");
                            int is_blocked = listingObject.getInt("is_blocked");
                            // Long.decode also accepts hex with a 0x prefix and reads a leading 0
                            // as octal. A plain decimal value such as "1500000000" becomes
                            // 1500000000 seconds, which getView multiplies by 1000.
                            long lastModifiedDate = Long.decode(listingObject.getString("updatedate"));

                            String csEntityImageUrl = "";
                            // Each entity must have an image object, or getJSONObject throws.
                            // Without image_medium the URL stays empty and getView falls back to
                            // the avatar drawable.
                            JSONObject imageObject = listingObject.getJSONObject("image");
                            if (imageObject.has("image_medium")) {
                                csEntityImageUrl = imageObject.getString("image_medium");
                            }

                            // is_blocked of 1 maps to true; any other number maps to false.
                            // getView replaces this value with the live XMPP block state when the
                            // row is drawn.
                            GroupEntityInfo groupEntityInfo = new GroupEntityInfo(csGroupEntityID, EntityTitle, EntityUserId,EntityUserName, EntityType, csEntityImageUrl, csLocationTitle, listingStatus, lastModifiedDate, (is_blocked == 1 ? true : false));
                            groupEntityInfoList.add(groupEntityInfo);

                             }
                        }

                    } else if (jsonObject.has("code")) {
                        String errCode = jsonObject.getString("code");
                        String errMsg = jsonObject.getString("Error");
                        CommonMethods.showMessageBox("", errMsg, myContext);
                    }
                } catch (JSONException e) {
                    // A JSON error shows its message. Rows added before the failure remain and are
                    // still displayed below.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                // what 0 carries the error text. what -1 (non-200) shows nothing here but still
                // ends with an empty list and the empty layout.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }

            if (groupEntityInfoList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                items_layout.setVisibility(View.VISIBLE);
                groupDetailAdapter = new GroupDetailAdapter(myContext, groupEntityInfoList);
                list_items.setAdapter(groupDetailAdapter);
                groupDetailAdapter.setNotifyOnChange(true);

            } else {

                emptyLayout.setVisibility(View.VISIBLE);
                items_layout.setVisibility(View.GONE);
                showEmptyVideoImage();
            }
        }

    };

    /**
     * Row adapter for the group list. It reads rows from the activity's groupEntityInfoList and
     * consults the activity's owner and type fields on every bind.
     */
    public class GroupDetailAdapter extends ArrayAdapter<GroupEntityInfo> {

        Context myGroupsContext;

        public GroupDetailAdapter(Context context, ArrayList<GroupEntityInfo> informationList) {
            super(context, 0, informationList);
            myGroupsContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reads from the activity's list, which is the same object handed to super, so
            // positions match the adapter's count.
            final GroupEntityInfo groupEntityInfo = groupEntityInfoList.get(position);
            // A fresh row is inflated on every call and convertView is not reused, so no state
            // from a previously bound row carries over.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.manage_group_row, parent, false);
            final ImageView images = (ImageView) convertView.findViewById(R.id.profile_image_group_member);
            final ImageView imageRemove = (ImageView) convertView.findViewById(R.id.img_remove);
            final ImageView img_message = (ImageView) convertView.findViewById(R.id.img_message);
            final ImageView img_block = (ImageView) convertView.findViewById(R.id.image_block);
            final View btn_separator = (View) convertView.findViewById(R.id.btn_separator);

            final RelativeLayout refresh_image = (RelativeLayout) convertView.findViewById(R.id.refresh_image);
            final RelativeLayout location_layout = (RelativeLayout) convertView.findViewById(R.id.location_layout);
            final TextView text_entity_status = (TextView) convertView.findViewById(R.id.text_entity_status);
            final TextView text_entity_name = (TextView) convertView.findViewById(R.id.text_entity_name);
            final TextView textMember = (TextView) convertView.findViewById(R.id.text_group_owner);

            final TextView time_entity = (TextView) convertView.findViewById(R.id.time_entity);
            final TextView text_address = (TextView) convertView.findViewById(R.id.text_address);

            // The block flag is refreshed from the XMPP layer by entity id on every bind,
            // overriding what the server or the database reported.
            groupEntityInfo.isBlocked = MyXMPP.isUserBlocked(groupEntityInfo.csEntityID);
            // Only the owner may remove entries, so non-owners lose the remove icon and its
            // separator here.
            if (isGroupOwner == false) {
                btn_separator.setVisibility(View.GONE);
                imageRemove.setVisibility(View.GONE);
            }

            // Marks the row belonging to the group owner. csGroupOwnerId is set only by the server
            // load, so contact-group rows from showContactGroup do not get the mark.
            if (groupEntityInfo.csUserID != null && groupEntityInfo.csUserID.equalsIgnoreCase(csGroupOwnerId)) {
                textMember.setVisibility(View.VISIBLE);

            }

            String status_Text = "";

            // Deactivated or expired entries show a status label and hide the refresh control. Any
            // other status leaves the label empty.
            if (groupEntityInfo.csEntityStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                status_Text = getResources().getString(R.string.id_de_activated);
                refresh_image.setVisibility(View.GONE);
            } else if (groupEntityInfo.csEntityStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                status_Text = getResources().getString(R.string.id_expired);
                refresh_image.setVisibility(View.GONE);
            } 
            
            text_entity_status.setText(status_Text);
             
            // General-group rows show an arrow that opens the entity. Contact-group rows hide
            // location and refresh, show the remove icon (which overrides the earlier hide for
            // non-owners), and show the block badge when blocked.
            if (!csGroupType.equalsIgnoreCase(AppConstants.CONTACT_GROUP)) { 
           
            img_message.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.right_arrow, myContext));
           
            } else {
            	
            	location_layout.setVisibility(View.GONE);  
                refresh_image.setVisibility(View.GONE);
                imageRemove.setVisibility(View.VISIBLE);
                
                if (groupEntityInfo.isBlocked) {
                    img_block.setVisibility(View.VISIBLE);
                }
			}

            text_entity_name.setText(groupEntityInfo.csEntityTitle);
            text_address.setText(groupEntityInfo.csEntityLocation);

            // The update time is stored in seconds and converted to milliseconds for
            // TimeDifference. For example, 1,000,000 s becomes 1,000,000,000 ms before it is
            // compared with the current time.
            TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), groupEntityInfo.nEntityUpdateTime * 1000L, false, myContext);
            time_entity.setText(timeDifference.getDifferenceString());

			// A non-empty URL is loaded into the row image. Otherwise the bundled avatar drawable
			// is shown.
			if (groupEntityInfo.csImageURL.length() > 0) {
				CommonMethods.ShowImage(myContext, images, groupEntityInfo.csImageURL);
            } else {
				images.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myGroupsContext));
            }


            imageRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a network only an error is shown. Otherwise a confirmation dialog
                    // appears before anything is removed on the server.
                    if (!CommonMethods.isNetworkAvailable(myContext)) {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    } else {

                        UnGroupEntityMessage(groupEntityInfo.csEntityTitle, groupEntityInfo.csEntityID, groupEntityInfo.csEntityType);
                    }
                }
            });


            img_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                	// General groups open a detail screen chosen by entity type, passing the
                	// entity id under that screen's own extra key. A type matching none of the
                	// checks does nothing.
                	if (csGroupType.equalsIgnoreCase(AppConstants.GENERAL_GROUP)) {
                		
                    if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.JOB)) {

                        Intent intent = new Intent(myContext, ViewJobActivity.class);
                        intent.putExtra("csJobID", groupEntityInfo.csEntityID);
                        startActivity(intent);

                    } else if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.EVENT)) {

                        Intent intent = new Intent(myContext, ViewEventActivity.class);
                        intent.putExtra("csEventID", groupEntityInfo.csEntityID);
                        startActivity(intent);

                    } else if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.SALE)) {

                        Intent intent = new Intent(myContext, ViewSaleItemActivity.class);
                        intent.putExtra("csSaleItemID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    } else if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.RENT)) {

                        Intent intent = new Intent(myContext, ViewRentItemActivity.class);
                        intent.putExtra("csRentItemID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    } else if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.BUSINESS)) {

                        Intent intent = new Intent(myContext, ViewBusinessProfileActivity.class);
                        intent.putExtra("csBusinessID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    } else if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.WORKER)) {

                        Intent intent = new Intent(myContext, ViewWorkerProfileActivity.class);
                        intent.putExtra("csWorkerID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    } else if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.MACHINERY)) {

                        Intent intent = new Intent(myContext, ViewMachineryProfileActivity.class);
                        intent.putExtra("csMachineryID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    }
                      if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.COMMUNITY)) {

                        Intent intent = new Intent(myContext, ViewCommunityProfileActivity.class);
                    	  intent.putExtra("csCommunityID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    }
                    if (groupEntityInfo.csEntityType.equalsIgnoreCase(AppConstants.PRODUCT)) {

                        Intent intent = new Intent(myContext, ViewShopItemActivity.class);
                        intent.putExtra("csProductID", groupEntityInfo.csEntityID);
                        startActivity(intent);
                    }

                } else {

				    // Contact groups remember the tapped row first. A blocked member must be
				    // unblocked before SendMessage runs, and updateContactHandler then calls
				    // SendMessage for the same row.
				    selectedEntity = groupEntityInfo;

                    if (selectedEntity.isBlocked) {
                        UnBlockMessage();
                    } else {
                        SendMessage();
                    }

                }

                }
            });


            return convertView;
        }
    }
    
    /**
     * Opens a one-to-one chat with selectedEntity. The contact is looked up by jabber id, which
     * contact rows store as their entity id.
     */
    public void SendMessage(){
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_GROUP", "Message", "Message_To_One_Member");
		
		AppContact appContact = messageModuleParser.getContactViaJabberIdFromDB(selectedEntity.csEntityID);
		
		ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
		appContacts.add(appContact);
		// The one-to-one thread id is derived from the member's user id and the current user's id.
		String ID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);
		// Without a registered phone number the user goes to registration, carrying the contact so
		// the message flow can continue afterwards.
		if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0) {
	         Intent registerNumber = new Intent(myContext, RegisterMobileActivity.class);
	         registerNumber.putExtra("appContacts", appContacts);
	         startActivity(registerNumber);
	
	        } else {
	
	        	// An existing local conversation for that thread id is opened directly. Otherwise
	        	// a new message to the contact is started.
	        	Conversation conversation = messageModuleParser.getConversationFromDB(ID);
	            if (conversation != null) {
	              Intent  intent = new Intent(myContext, ViewMessagesActivity.class);
	            	intent.putExtra("chat_id", ID);
	             startActivity(intent);
	            } else {
	
	                Intent intent = new Intent(myContext, NewMessageActivity.class);
	                intent.putExtra("appContacts", appContacts);
	                startActivity(intent);
	            }
	       }
    }

    /**
     * Confirms removing one entry before calling unGroupEntity. The entity id and type are final
     * because the Yes listener uses them later.
     */
    public void UnGroupEntityMessage(String csTitle, final String entityID, final String entityType) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            // The text takes two format arguments. General groups get the words for bookmark and
            // folder; contact groups get the member's title and the word for group.
            String Text = getResources().getString(R.string.id_do_you_want_to_delete_from_group);
            if (csGroupType.equalsIgnoreCase(AppConstants.GENERAL_GROUP)){
                    Text = String.format(Text,
                        getResources().getString(R.string.id_bookmark),
                        getResources().getString(R.string.id_folder));
            }else{
                Text = String.format(Text,
                        csTitle,
                        getResources().getString(R.string.id_group));
            }

            alertDialog.setMessage(Text);
            alertDialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The removal starts before the dialog closes. The dialog closing does not
                    // cancel the request.
                    unGroupEntity(entityID, entityType);
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a modal "deleting" dialog, then sends the removal on a worker thread and reports to
     * unGroupEntityHandler as 1 with JSON, -1 for a non-200 status, or 0 with an error text.
     */
    public void unGroupEntity(final String csEntityID, final String csEntityType) {

        progressDialog = ProgressDialog.show(ManageGroupActivity.this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject main = new JSONObject();

                    JSONObject data = new JSONObject();
                    data.put("group_id", csGroupID);
                    data.put("entity_id", csEntityID);
                    data.put("entity_type", csEntityType);
                    main.put("data", data);
                    main.put("lang", CommonMethods.getLangCode());
                    // Body shape:
                    // {"data":{"group_id","entity_id","entity_type"},"lang",..,"mode":"delete"},
                    // sent to the /ge endpoint.
                    main.put("mode", "delete");
                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/ge", main.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonString = sb.toString();
                        Log.e(AppConstants.TAG, jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Log.e(AppConstants.TAG, jsonString);
                        unGroupEntityHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        unGroupEntityHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    unGroupEntityHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread after a removal attempt. It dismisses the dialog and then reloads,
     * reports an error, or does nothing.
     */
    Handler unGroupEntityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("status")) {
                        // On success the caller is flagged to refresh, and the list is fetched
                        // again from the server, which shows its own loading dialog.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            isUpdated = true;
                            getGroupDetail(true);
                        } else if (jsonObject.has("code")) {
                            String errCode = jsonObject.getString("code");
                            String errMsg = jsonObject.getString("reason");
                            CommonMethods.showMessageBox("", errMsg, myContext);
                        }
                    }
                } catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }else if (msg.what == -1) {
                CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_network_response_failure), myContext);
            }
        }
    };

    /**
     * Confirms deleting the whole group. The name is followed by the word for folder or group, for
     * example "Work" plus the folder word for a general group.
     */
    public void deleteGroupMessage() {
        try {

            String delete = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text),
                    csGroupName+" "+getResources().getString(csGroupType.equalsIgnoreCase(AppConstants.GENERAL_GROUP) ? R.string.id_folder : R.string.id_group));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            alertDialog.setMessage(delete);
            alertDialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // deleteGroup starts its request before this dialog closes.
                    deleteGroup();
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a modal "deleting" dialog and posts {"data":{"id":<group id>},"lang":..} to /delgr on
     * a worker thread. A 200 response or a non-200 status is reported to deleteGroupEntityHandler.
     */
    public void deleteGroup() {

        progressDialog = ProgressDialog.show(ManageGroupActivity.this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject main = new JSONObject();

                    JSONObject data = new JSONObject();
                    data.put("id", csGroupID);
                    main.put("data", data);
                    main.put("lang", CommonMethods.getLangCode());
                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/delgr", main.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonString = sb.toString();
                        Log.e(AppConstants.TAG, jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Log.e(AppConstants.TAG, jsonString);
                        deleteGroupEntityHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        deleteGroupEntityHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    unGroupEntityHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread. It dismisses the dialog and, on success, leaves the screen with
     * isUpdated set to true so the caller drops the deleted group.
     */
    Handler deleteGroupEntityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                            // Does the same work as backToPrevious but forces isUpdated to true,
                            // because deleting changes the caller's data even when no entry was
                            // removed before.
                            Intent intent = getIntent();
                            intent.putExtra("isUpdated", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        } else if (jsonObject.has("code")) {
                            String errCode = jsonObject.getString("code");
                            String errMsg = jsonObject.getString("reason");
                            CommonMethods.showMessageBox("", errMsg, myContext);
                        }
                    }
                } catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }else if (msg.what == -1) {
                CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_network_response_failure), myContext);
            }
        }
    };

    /**
     * Asks to unblock a blocked member before messaging them. Confirming unblocks over XMPP first;
     * on success, updateContact records the unblock on the server.
     */
    public void UnBlockMessage() {
        try {

            String PopupDeleteMessage = String.format(getResources().getString(R.string
                    .id_unblock_and_proceed),selectedEntity.csUserName);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R
                        .style.Theme_DeviceDefault_Light_Dialog));

            alertDialog.setMessage(PopupDeleteMessage);
            alertDialog.setPositiveButton(getResources().getString(R.string.id_unblock), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            BlockUnBlockContact unBlockContact = new BlockUnBlockContact
                                    (myContext);
                            unBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
                                @Override
                                public void onBlockUnBlockResult(boolean isSuccessfull, boolean blockedString, String userJabberID, String userName, String userID) {

                                    // The listener may be called from a thread other than the main
                                    // thread. Success goes on to a network call; failure is only
                                    // posted to updateContactHandler, which acts on what 1 alone,
                                    // so the row stays blocked and no message is shown.
                                    if (isSuccessfull){
                                        updateContact();
                                    }else{
                                        updateContactHandler.sendEmptyMessage(0);
                                    }

                                }

                                @Override
                                public void onBlockListUpdate(boolean isSuccessfull) {

                                }});

                            // Unblocks using the member's user id, name and jabber id. Contact
                            // rows keep the jabber id in csEntityID.
                            unBlockContact.unblockXMPPUser(selectedEntity.csUserID, selectedEntity.csUserName, selectedEntity.csEntityID);

                            dialog.cancel();
                        }
                    });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the unblock on the server with no progress dialog. The body sends the user id inside
     * a one-element array, {"data":[{"id":..}],"lang":..,"mode":"unblock"}, to /cbu.
     */
    public void updateContact() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject main = new JSONObject();
                    JSONArray keywordsArray = new JSONArray();
                    JSONObject rec_data = new JSONObject();

                    rec_data.put("id", selectedEntity.csUserID);
                    keywordsArray.put(rec_data);

                    main.put("data", keywordsArray);
                    main.put("lang", CommonMethods.getLangCode());
                    main.put("mode", "unblock");
                    Log.e(AppConstants.TAG, "Send AppMessage Param =  " + main.toString());
                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cbu", main.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String jsonString = sb.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Log.e(AppConstants.TAG, jsonString);
                        // The parsed response is not inspected: any 200 reply counts as success in
                        // updateContactHandler.
                        updateContactHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        updateContactHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateContactHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread. Only what 1 is acted on: the row is marked unblocked, the list is
     * redrawn, and the chat opens. Codes 0 and -1 are dropped silently.
     */
    Handler updateContactHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {


              selectedEntity.isBlocked = false;
                // getView re-reads the block state from XMPP when redrawing, so the badge reflects
                // the XMPP layer rather than only this flag.
                groupDetailAdapter.notifyDataSetChanged();
                 SendMessage();

            }
        }
    };

    /**
     * Leaves a contact group on a worker thread. It announces the exit to the members, then asks
     * the XMPP layer to remove the user; success returns to the previous screen through
     * getExitGroupHandler.
     */
    public void ExitFromGroup() {
        new Thread(new Runnable() {
            public void run() {

                String exit_msg = String.format(getResources().getString(R.string.id_user_has_left_with_user_id), AppConstants.appContact.csFirstName);
                // The value is seconds since the epoch, despite the variable name. The same number
                // becomes the message id string and its timestamp.
                long currentTimeInMillis = System.currentTimeMillis()/1000;
                AppMessage appMessage = new AppMessage(String.valueOf(currentTimeInMillis), AppConstants.appContact.csUserID, exit_msg, AppMessage.AppMessageType.eSystem, currentTimeInMillis, AppMessage.AppMessageStatus.eSending, true, true, false);
                appMessage.isSystemMsg=true;
                appMessage.csItemID = "";
                appMessage.listingType = null;

                // Connects XMPP before the group message is sent and the exit request is made,
                // because both go through the application's XMPP object.
                WorkAppApplication.getInstance().ConnectXMPP();

                Conversation conversation = messageModuleParser.getConversationFromDB(csThreadID);

                // With no conversation stored locally there is no member list to announce the exit
                // to; the user still leaves the group below.
                if (conversation != null) {
                List<AppContact> appContacts;

                appContacts = conversation.appContactList;

            for (AppContact appContact : appContacts) {

                if (appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                    // The current user's entry in the stored member list is marked as having left.
                    // The loop stops at the first match, so only one entry is changed.
                    appContact.has_left = true;
                    break;
                }
        }
                // The exit notice goes to the member list, including the entry just marked, under
                // the conversation's id.
                WorkAppApplication.getInstance().newMyXMPP.sendGroupMessage(appMessage, appContacts, conversation.csConversationID);
                }

                // The exit uses the notice's timestamp, so the exit and the announcement share the
                // same seconds value.
                if (WorkAppApplication.getInstance().newMyXMPP.ExitUserFromGroup( csThreadID, AppConstants.appContact.csEJabberedId.toString(), AppConstants.appContact.csUserID, AppConstants.appContact.csUserName, appMessage.nMessageDateTime, false)){

                    getExitGroupHandler.sendEmptyMessage(1);
                }else{
                    getExitGroupHandler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    /**
     * Runs on the main thread. Success returns to the previous screen with the isUpdated result;
     * failure (what 0) leaves the user on this screen with no message.
     */
    Handler getExitGroupHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                backToPrevious();
            }


        }
    };

    /**
     * Builds a borderless dialog for a new folder name, sized in dp: 300x320 on tablets and
     * 360x175 otherwise. Both buttons only dismiss it, so the typed name is not read.
     */
    public void popupForRenameGroup() {

        LinearLayout buttonDone, buttonCancel;
        View vi = inflater.inflate(R.layout.popup_rename_folder, null);

        EditText et_comment = (EditText) vi.findViewById(R.id.edit_group_name);
        buttonDone = (LinearLayout) vi.findViewById(R.id.btn_save);
        buttonCancel = (LinearLayout) vi.findViewById(R.id.btnCancel);

        final Dialog forgetPasswordDialog = new Dialog(myContext);
        forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgetPasswordDialog.setContentView(vi);
        if (getResources().getBoolean(R.bool.isTablet)) {
            forgetPasswordDialog.getWindow()
                    .setLayout(CommonMethods.dpToPx(300, myContext), CommonMethods.dpToPx(320, myContext));
        } else {
            forgetPasswordDialog.getWindow()
                    .setLayout(CommonMethods.dpToPx(360, myContext), CommonMethods.dpToPx(175, myContext));
        }

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only on cancel. Done dismisses the dialog without hiding
                // it.
                CommonMethods.hideSoftKeyboard(myContext);
                forgetPasswordDialog.dismiss();
            }
        });

        forgetPasswordDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        // Only a RESULT_OK from the group editor is handled. Its data must include csGroupName,
        // which replaces the header text and the name used in later dialogs.
        if (requestCode == ADD_GROUP_INTENT && resultCode == RESULT_OK) {
            csGroupName = data.getExtras().getString("csGroupName");
            text_group_name.setText(csGroupName);

        }


    }

	public void showEmptyVideoImage() {
	}
}
