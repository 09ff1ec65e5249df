/*
 * Drives the settings panel of an enquiry chat: it lists the chat's other participants in a
 * RecyclerView and turns each row action into an add-contact, block, unblock, phone-call,
 * add-to-group, remove-member or rejoin-member operation. EnquireMessageSettingsViewInit must run
 * before UpdateConversationType, because the latter fills the RecyclerView found by the former.
 * UpdateConversationType also stores the conversation and builds groupMembersManagement, which
 * removeContact, AddContactInGroup, deleteConversation and the handler rely on. Positions passed
 * between the adapter, GroupMembersManagement and UpdateContact all index the shared appContacts
 * list. A listener must be added before delete or group actions finish, as it is called without a
 * null check.
 */
package com.ixsavel.workapp_v2.message.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.AddGroup;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.adapter.EnquireContactsAdapter;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.DeleteMessages;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.GroupMembersManagement;
import com.ixsavel.workapp_v2.message.classes.UpdateContact;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.XMPPMessageService;

import java.util.ArrayList;
import java.util.EventListener;

public class EnquireMessageSettingsView {

    private View parentView = null;
    private Context myContext;
    private MessageSettingsListener messageSettingsListener;
    /**
     * Tracking id sent with every call action in callOnMobile; empty until UpdateConversationType
     * supplies one.
     */
    private String csTrackingId = "";
    private RecyclerView EnquireMenuRecycleView;

    /**
     * Participants of the current conversation minus the signed-in user; the adapter is built on
     * this same list instance, so positions reported by the adapter index it directly.
     */
    private ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
    private EnquireContactsAdapter enquireContactsAdapter = null;
    /**
     * True when the signed-in user created the conversation; passed to the adapter on each
     * UpdateConversationType call.
     */
    private boolean isImOwner = false;
    private MessageModuleParser messageModuleParser;
    private String csChatID = "";
    private BlockUnBlockContact blockUnBlockContact;
    /**
     * Owner id passed to AddInGroup when the adapter asks to add a contact to a group, where it
     * narrows the groups offered.
     */
    private String csChatOwnerID;

    private Conversation conversation;

    private GroupMembersManagement groupMembersManagement;

    public EnquireMessageSettingsView(Context context, String csChatID, String csChatOwnerID) {
        this.myContext = context;
        this.messageModuleParser = new MessageModuleParser(context);
        this.blockUnBlockContact = new BlockUnBlockContact(context);
        this.csChatID = csChatID;
        this.csChatOwnerID = csChatOwnerID;
    }

    public void addListener(MessageSettingsListener listener) {
        this.messageSettingsListener = listener;
    }

    public interface MessageSettingsListener extends EventListener {
        public void OnExit();

        public void OnOpenViewGroup(Intent intent);

        public void hidePopups();
    }

    public void UpdateConversationType(Conversation conversation, String csTrackingID) {
        this.conversation = conversation;

        this.csTrackingId = csTrackingID;
        //find out if user is group owner or not
        isImOwner = conversation.csConversationCreatedBy.equals(AppConstants.appContact.csUserID);
        Log.d("mLogs", "UpdateConversationType: csConversationCreatedBy = conversation.csConversationCreatedB");

        // Cleared first so that calling UpdateConversationType again does not append the same
        // participants twice.
        this.appContacts.clear();
        for (AppContact appContact : conversation.appContactList) {
            // Case-insensitive id match drops only the signed-in user, so a conversation of three
            // users including self gives two rows.
            if (!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                this.appContacts.add(appContact);
            }
        }

        // A fresh adapter is created on every call so that it picks up the owner flag just
        // computed.
        enquireContactsAdapter = new EnquireContactsAdapter(appContacts, myContext, isImOwner);
        EnquireMenuRecycleView.setAdapter(enquireContactsAdapter);
        enquireContactsAdapter.notifyDataSetChanged();
        enquireContactsAdapter.setListener(new EnquireContactsAdapter.OnAdapterListener() {

            @Override
            public void onAddContact(AppContact appContact, int position) {
                UpdateContact(CommonEnum.ContactUpdateOptions.eAdd, appContact,position);
            }

            @Override
            public void OnAddContactInGroup(AppContact appContact)
            {
                AddInGroup(appContact, csChatOwnerID);
                enquireContactsAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnAddRemoveContactFromGroup(AppContact appContact, int position) {

                // The row button toggles membership: a member marked as left is re-joined, any
                // other member is removed. has_left itself only changes later, when
                // GroupMembersManagement calls userHasLeft or userReJoin.
                if (appContact.has_left) {
                    AddContactInGroup(appContact, position);
                } else {
                    removeContact(appContact,position);
                }

                enquireContactsAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnCall(AppContact appContact) {
                CallOnPhone(appContact);
            }
        });

        // Each row is given 40dp, capped at 120dp once there are more than three rows, so two
        // contacts give 80dp and five give 120dp; with no contacts the list height becomes 0.
        int height = CommonMethods.dpToPx(appContacts.size() * 40, myContext);
        if(appContacts.size()>3){
            height = CommonMethods.dpToPx(120, myContext);
        }

        // The cast requires the RecyclerView's parent to be a LinearLayout; any other parent
        // throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) EnquireMenuRecycleView.getLayoutParams();
        params.height = height;
        EnquireMenuRecycleView.setLayoutParams(params);

        /**
         * Initialise new group management
         */
        initGroupManagement();
    }

    /**
     * Relies on groupMembersManagement, which is only assigned in initGroupManagement, so
     * UpdateConversationType must have run first.
     */
    public void removeContact(AppContact appContact,int position){

        groupMembersManagement.removeContact(appContact,position);
    }

    /**
     * Same precondition as removeContact; the result comes back through userReJoin in
     * initGroupManagement.
     */
    public void AddContactInGroup(AppContact appContact, int position)
    {
        groupMembersManagement.ReJoiningContact(appContact,position);
    }

    /**
     * Remove user from group
     *
     * @param appContact
     */
    private void RemoveFromGroup(final AppContact appContact) {
        Log.d("mlogs", "controll comes in RemoveFromGroup function");
        // Blocks the user in the XMPP group identified by csChatID; the outcome reaches the
        // listener set in EnquireMessageSettingsViewInit, which only logs it.
        blockUnBlockContact.blockXMPPUserFromGroup(appContact.csUserID, appContact.csFirstName, csChatID);
    }

    /**
     * Must be called with the inflated panel before UpdateConversationType. It looks up the
     * RecyclerView, gives it a vertical LinearLayoutManager and registers a block/unblock listener
     * whose callbacks only write log lines.
     */
    public void EnquireMessageSettingsViewInit(View view) {
        this.parentView = view;

        EnquireMenuRecycleView = (RecyclerView) this.parentView.findViewById(R.id.EnquireMenuRecycleView);
        EnquireMenuRecycleView.setLayoutManager(new LinearLayoutManager(myContext));

        blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
            @Override
            public void onBlockUnBlockResult(boolean b, boolean b1, String s, String s1, String msg) {
                Log.d("mLogs", "onBlockUnBlockResult: ");

            }

            @Override
            public void onBlockListUpdate(boolean b) {
                Log.d("mLogs", "onBlockListUpdate: ");

            }
        });

    }

    /**
     * Sets up group members management and reacts to members leaving or rejoining
     */
    void initGroupManagement()
    {
        // Built from the current conversation's group info; a new instance replaces the old one on
        // each UpdateConversationType call, along with its listener.
        groupMembersManagement = new GroupMembersManagement(myContext,conversation.groupInfo,null,false);

        groupMembersManagement.setListener(new GroupMembersManagement.GroupMembersListener() {
            @Override
            public void userHasLeft(int position) {
                // The position is taken as an index into appContacts, so it must be the same
                // position that was passed to removeContact or AddContactInGroup.
                appContacts.get(position).has_left = true;
                enquireContactsAdapter.notifyDataSetChanged();
                // A member who has left is only offered a block prompt if they are a saved contact
                // and not yet blocked.
                if(appContacts.get(position).isContactAdded && !appContacts.get(position).isBlocked)
                {
                    blockFromContact(appContacts.get(position),position);
                }
            }

            @Override
            public void userReJoin(int position) {
                appContacts.get(position).has_left = false;
                enquireContactsAdapter.notifyDataSetChanged();
                // A rejoining member is only offered an unblock prompt if they are a saved contact
                // who is currently blocked.
                if(appContacts.get(position).isContactAdded && appContacts.get(position).isBlocked)
                {
                    unBlockFromContact(appContacts.get(position),position);
                }
            }

            @Override
            public void onAdapterDataChanged() {

            }

            @Override
            public void onExitFromScreen() {

            }
        });
    }

    /**
     * Asks the user to confirm blocking a contact whose membership ended; Yes runs UpdateContact
     * with eBlock for that position, and No just closes the dialog.
     */
    private void blockFromContact(AppContact appContact,int position)
    {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            String text = myContext.getResources().getString(R.string.id_block_after_delete_group_alert_msg);
            // The resource string is expected to hold one format placeholder, which receives the
            // contact's user name.
            text = String.format(text, appContact.csUserName) ;
            alertDialogBuilder.setMessage(text);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_block_contact));

            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UpdateContact(CommonEnum.ContactUpdateOptions.eBlock, appContact,position);
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create an alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        } catch (Exception exception) {
            // Any failure while building or showing the dialog is printed and swallowed, so no
            // prompt appears and nothing is blocked.
            exception.printStackTrace();
        }
    }

    /**
     * Mirror of blockFromContact: confirms unblocking a rejoined contact, and Yes runs
     * UpdateContact with eUnBlock.
     */
    private void unBlockFromContact(AppContact appContact,int position)
    {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            String text = myContext.getResources().getString(R.string.id_unblock_after_delete_group_alert_msg);
            text = String.format(text, appContact.csUserName) ;
            alertDialogBuilder.setMessage(text);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_unblock_contact));

            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UpdateContact(CommonEnum.ContactUpdateOptions.eUnBlock, appContact,position);
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create an alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs one contact operation through an UpdateContact helper. The listener is registered
     * before the operation is started so the result callback cannot be missed, and on success the
     * matching flag is set and the list redrawn.
     */
    public void UpdateContact(final CommonEnum.ContactUpdateOptions eContactUpdateOptions, final AppContact appContact, final int position) {
        UpdateContact updateContact = new UpdateContact(myContext, appContact, eContactUpdateOptions);

        updateContact.addListener(new UpdateContact.UpdateContactListener() {
            @Override
            public void OnContactUpdate(boolean b) {
                // The callback's boolean is not inspected; the flag for the requested option is
                // set whenever OnContactUpdate fires.
                if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eAdd) {
                    appContact.isContactAdded = true;
                    enquireContactsAdapter.notifyDataSetChanged();
                }
                else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eBlock) {
                    appContact.isBlocked = true;
                    // The eBlock and eUnBlock branches index appContacts by position, while the
                    // eAdd branch never reads position, which is why the handler can pass a list
                    // size there.
                    appContacts.get(position).isBlocked=true;
                    enquireContactsAdapter.notifyDataSetChanged();
                }
                else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eUnBlock) {
                    appContact.isBlocked = false;
                    appContacts.get(position).isBlocked=false;
                    enquireContactsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void OnCancelUpdate() {

            }
        });
        // Any option other than eAdd or eBlock falls through to unBlockContact.
        if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eAdd) {
            updateContact.addInContacts();
        }
        else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eBlock) {
            updateContact.blockContact();
        }
        else {
            updateContact.unBlockContact();
        }
    }

    /**
     * Proceeds to the confirmation dialog only when CALL_PHONE is already granted; otherwise the
     * method returns without asking for the permission or telling the user.
     */
    public void CallOnPhone(AppContact appContact) {
        int permissionCheck = ContextCompat.checkSelfPermission(myContext,
                        Manifest.permission.CALL_PHONE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            confirmCallOnMobile(appContact);
        }
    }

    public void confirmCallOnMobile(final AppContact appContact) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            // A number starting with the signed-in user's own dial code gets the local-charges
            // message, any other number the international one; with a dial code of +44, +441234567
            // is treated as local.
            if (appContact.contactInfo.csPhoneNumber.startsWith(AppConstants.appContact.contactInfo.csDialCode)) {
                alertDialogBuilder.setMessage(myContext.getResources().getString(R.string.id_local_call_mobile_charges));
            } else {
                alertDialogBuilder.setMessage(myContext.getResources().getString(R.string.id_international_call_mobile_charges));
            }
            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callOnMobile(appContact);
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create an alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Logs an analytics event, dials the contact's number if there is one, and then sends a
     * tracking action.
     */
    public void callOnMobile(AppContact appContact) {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Call", "Enquired");
        // An empty number skips the dial intent, but the analytics event and tracking action are
        // still sent.
        if (appContact.contactInfo.csPhoneNumber.length() > 0) {
            try {
                Intent intentCall = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL dials immediately without the dialer's own confirmation, which is
                // why confirmCallOnMobile asks first.
                intentCall.setData(Uri.parse("tel:" + appContact.contactInfo.csPhoneNumber));
                myContext.startActivity(intentCall);
            } catch (SecurityException exp) {
                Toast.makeText(myContext, exp.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception exp) {
                Toast.makeText(myContext, exp.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Tracking runs whether or not the call could be started, with csTrackingId from
        // UpdateConversationType.
        ActivityTracking activityTracking = new ActivityTracking(myContext);
        activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_Call, appContact.contactInfo.csPhoneNumber);
    }


    /**
     * Confirms deletion of the whole conversation; Yes wraps the current conversation id in a
     * one-element list and passes it to deleteConversation.
     */
    public void removeConversation() {
        try {
            String text = myContext.getResources().getString(R.string.id_do_you_want_to_delete_text);
            text = String.format(text, myContext.getResources().getString(R.string.id_messages));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(text);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_do_you_want_to_delete));

            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ArrayList<String> arrayList = new ArrayList<String>();
                    arrayList.add(conversation.csConversationID);

                    deleteConversation(arrayList);
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create an alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Deletes the given messages for the current conversation. Only when DeleteMessages reports
     * success is the conversation removed from the local database and the host told to exit; on
     * failure nothing happens.
     */
    public void deleteConversation(ArrayList<String> arrayList) {
        DeleteMessages deleteMessages = new DeleteMessages(myContext, conversation.eChatType, conversation.csConversationID);
        deleteMessages.addListener(new DeleteMessages.DeleteMessagesListener() {
            @Override
            public void OnMessageRemoved(boolean b) {
                if (b) {
                    messageModuleParser.deleteSelectedConversationFromDB(conversation.csConversationID);
                    // messageSettingsListener must have been set through addListener, since it is
                    // called without a null check.
                    messageSettingsListener.OnExit();
                }
            }
        });
        deleteMessages.deleteMessages(arrayList, true);
    }

    /**
     * Collects the groups this contact can be added to and appends a "create new" entry with group
     * id "-1". Because of that entry the list always has at least one item, so the popup is always
     * shown.
     */
    public void AddInGroup(AppContact appContact, String csChatOwnerID) {

        ArrayList<GroupInfo> groupInfoList = messageModuleParser.getUserGroupsForAdd(appContact.csUserID, csChatOwnerID);
        GroupInfo groupInfo = new GroupInfo("-1", myContext.getResources().getString(R.string.id_create_new), "", "", null, AppConstants.CONTACT_GROUP);
        groupInfoList.add(groupInfo);

        if (groupInfoList.size() > 0)
            showAddGroupView(groupInfoList, appContact);

    }

    /**
     * Renders each GroupInfo as its group name in add_group_row. A new row is inflated for every
     * position instead of reusing convertView.
     */
    public class addGroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;
        ArrayList<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();

        public addGroupAdapter(Context context, ArrayList<GroupInfo> arrayList) {
            super(context, 0, arrayList);
            this.myGroupsContext = context;
            this.addGroupInfoList = arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            GroupInfo groupInfo = addGroupInfoList.get(position);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.add_group_row, parent, false);

            TextView txt_group_name = (TextView) view.findViewById(R.id.txt_group_name);
            txt_group_name.setText(groupInfo.csGroupName);

            return view;
        }
    }

    /**
     * Same rendering as addGroupAdapter, with the same row layout and no view reuse.
     */
    public class ViewGroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;
        ArrayList<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();

        public ViewGroupAdapter(Context context, ArrayList<GroupInfo> arrayList) {
            super(context, 0, arrayList);
            this.myGroupsContext = context;
            this.addGroupInfoList = arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            GroupInfo groupInfo = addGroupInfoList.get(position);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.add_group_row, parent, false);

            TextView txt_group_name = (TextView) view.findViewById(R.id.txt_group_name);
            txt_group_name.setText(groupInfo.csGroupName);

            return view;
        }
    }

    /**
     * Shows a title-less dialog listing the candidate groups. Tapping a row closes the dialog and
     * either adds the contact to that group or opens the group-creation screen.
     */
    public void showAddGroupView(final ArrayList<GroupInfo> addGroupInfoList, final AppContact appContact) {
        final Dialog groupDialog;
        final addGroupAdapter arrayAdapter;
        final ImageView btn_popup_cancel;
        ListView group_list;

        LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.add_group_popup, null);

        group_list = (ListView) parentView.findViewById(R.id.group_list);
        btn_popup_cancel = (ImageView) parentView.findViewById(R.id.btn_popup_cancel);

        arrayAdapter = new addGroupAdapter(myContext, addGroupInfoList);
        group_list.setAdapter(arrayAdapter);
        // With notifyOnChange set, changes made through the adapter's own add and remove methods
        // redraw the list.
        arrayAdapter.setNotifyOnChange(true);

        // A custom Dialog
        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(parentView);
        // The window exists once the dialog has been shown, so the soft input mode is set after
        // show().
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();

            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                groupDialog.dismiss();

                GroupInfo groupInfo = addGroupInfoList.get(i);
                // The "-1" id is the "create new" entry added in AddInGroup; every other id is an
                // existing group the contact is added to.
                if (!groupInfo.csGroupID.equalsIgnoreCase("-1")) {
                    addContactInGroup(groupInfo.csGroupID, appContact);
                    messageSettingsListener.hidePopups();
                } else {
                        // Opens AddGroup flagged as coming from messages, not moving to contacts
                        // and as group owner; the popups are hidden before the activity starts.
                        Intent intentAddGroup = new Intent(myContext, AddGroup.class);
                        intentAddGroup.putExtra("isFromMessage", true);
                        intentAddGroup.putExtra("isMoveToContacts", false);
                        intentAddGroup.putExtra("isGroupOwner", true);
                        messageSettingsListener.hidePopups();
                        myContext.startActivity(intentAddGroup);
                }

            }
        });
    }

    /**
     * Runs on a new background thread: it loads the target group's conversation and builds a
     * system message announcing the addition. It then starts the XMPP service and asks the XMPP
     * connection to add the user. If the add succeeds, membership is saved and the handler is
     * notified.
     */
    public void addContactInGroup(final String csThreadID, final AppContact appContact) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = messageModuleParser.getConversationFromDB(csThreadID);
                if (conversation != null) {
                    String text = String.format(myContext.getResources().getString(R.string.id_owner_has_added_user_id), appContact.csFirstName);
                    // Seconds since the epoch serve both as the message id string and as its
                    // timestamp, so two messages created in the same second share an id.
                    long l = System.currentTimeMillis() / 1000;
                    AppMessage appMessage = new AppMessage(String.valueOf(l), AppConstants.appContact.csUserID, text, AppMessage.AppMessageType.eSystem,
                            l, AppMessage.AppMessageStatus.eSending, true,
                            true, false);
                    appMessage.isSystemMsg = true;
                    appMessage.csItemID = "";

                    Intent intent = new Intent(myContext, XMPPMessageService.class);
                    myContext.startService(intent);

                    // The message's timestamp and the signed-in user's id are passed with the add
                    // request.
                    Boolean isAdded = WorkAppApplication.getInstance().newMyXMPP.addUserInGroup(conversation.csConversationID, appContact.csEJabberedId.toString(),
                            appContact.csUserID, appContact.csUserName, appMessage.nMessageDateTime, AppConstants.appContact.csUserID);
                    if (isAdded) {
                        messageModuleParser.addUpdateThreadUserInDB(conversation.csConversationID, appContact.csUserID, false);
                        // This local conversation shadows the field: it is the target group's
                        // conversation, not the enquiry conversation this view shows.
                        conversation.appContactList.add(appContact);

                        // UI and contact updates must not run on this background thread, so the
                        // contact is posted as message 1 to updateGroupHandler.
                        Message message = updateGroupHandler.obtainMessage(1, appContact);
                        message.sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the object is being built, so messages are
     * handled on the looper of the thread that constructed this view.
     */
    Handler updateGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AppContact appContact = (AppContact) msg.obj;
                // Saves the newly grouped user as a contact only if not already saved; the
                // position argument is ignored by the eAdd branch of UpdateContact.
                if (!appContact.isContactAdded) {
                    UpdateContact(CommonEnum.ContactUpdateOptions.eAdd, appContact,conversation.appContactList.size());
                }
            }
        }
    };

}
