/*
 * Drives the settings drop-down of a chat screen. MessageSettingsViewInit binds the eight option
 * rows inside a supplied view and sends their clicks here, and UpdateConversationType then shows
 * or hides rows for a one-to-one or group conversation. Clicks lead to a confirmed phone call,
 * adding, blocking or unblocking a contact through UpdateContact, group pick-lists shown in
 * dialogs, leaving a group through GroupMembersManagement, or deleting the thread through
 * DeleteMessages. Outcomes go back to the hosting screen through MessageSettingsListener. Init
 * must run before UpdateConversationType, and addListener before clicks, because both the row
 * fields and the listener are used without null checks.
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

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.AddGroup;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.GroupDetailActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.DeleteMessages;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.GroupMembersManagement;
import com.ixsavel.workapp_v2.message.classes.UpdateContact;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.XMPPMessageService;

import java.util.ArrayList;
import java.util.EventListener;

public class MessageSettingsView implements View.OnClickListener {

    /**
     * The inflated menu view passed to MessageSettingsViewInit; it stays null until that call, and
     * every row field is looked up inside it.
     */
    View parentView = null;
    Context myContext;
    AppContact appContact;
    LinearLayout CallLayout;
    LinearLayout AddContactLayout;
    LinearLayout BlockContactLayout;
    LinearLayout UnBlockLayout;
    LinearLayout AddGroupLayout;
    LinearLayout ViewGroupLayout;
    LinearLayout LeaveGroupLayout;
    LinearLayout DeleteConversationLayout;


    MessageModuleParser messageModuleParser;
    Conversation conversation;
    /**
     * Starts empty and is replaced by UpdateConversationType; callOnMobile sends it with the call
     * tracking action.
     */
    String csTrackingId = "";
    /**
     * Set by MessageSettingsViewInit and passed to getUserGroupsForAdd when the Add Group row
     * builds its list.
     */
    String csChatOwnerID;

    /**
     * Callbacks to the hosting screen. OnExit is raised after leaving a group or deleting the
     * conversation. OnOpenViewGroup receives a fully built group-detail intent for the host to
     * start. hidePopups asks the host to close the drop-down.
     */
    public interface MessageSettingsListener extends EventListener {

        public void OnExit();

        public void OnOpenViewGroup(Intent intent);

        public void hidePopups();
    }

    /**
     * Holds only one listener; a later addListener call replaces the earlier one.
     */
    MessageSettingsListener messageSettingsListener;

    /**
     * Must be called before any row is clicked, since the click paths call the listener directly.
     */
    public void addListener(MessageSettingsListener messageSettingsListener) {
        this.messageSettingsListener = messageSettingsListener;
    }


    /**
     * Creates its own parser for database lookups; no views are bound until
     * MessageSettingsViewInit runs.
     */
    public MessageSettingsView(Context context) {
        this.myContext = context;
        messageModuleParser = new MessageModuleParser(context);
    }

    /**
     * Stores the conversation, its contact and the tracking ID, then adjusts the rows. eSingle
     * gets the one-to-one layout and every other chat type gets the group layout, so the row
     * fields must already be bound.
     */
    public void UpdateConversationType(Conversation conversation, AppContact appContact, String csTrackingId) {
        this.conversation = conversation;
        this.appContact = appContact;
        this.csTrackingId = csTrackingId;
        if (this.conversation.eChatType == Conversation.ChatThreadType.eSingle) {
            updateUIForSingleChat();
        } else {
            updateUIForGroupChat();
        }
    }


    /**
     * Hides the five rows that only apply to a single contact. The View Group and Delete
     * Conversation rows keep whatever visibility they already had, and the Leave Group row may be
     * hidden below.
     */
    public void updateUIForGroupChat() {
        CallLayout.setVisibility(View.GONE);
        AddContactLayout.setVisibility(View.GONE);
        BlockContactLayout.setVisibility(View.GONE);
        UnBlockLayout.setVisibility(View.GONE);
        AddGroupLayout.setVisibility(View.GONE);


        // Checks whether the creator is still in the thread and passes that flag on to the contact
        // lookup on the next line.
        boolean isUserHasLeft = messageModuleParser.isUserHasLeft(this.conversation.csConversationID, this.conversation.csConversationCreatedBy);
        // This local appContact shadows the field: it is the group's creator, not the chat
        // partner.
        AppContact appContact = messageModuleParser.getContactFromDB(this.conversation.csConversationCreatedBy, isUserHasLeft);

        // The owner and users who already left cannot leave the group
        if (appContact != null && appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)
                || MessageModuleParser.getInstance().isUserHasLeft(this.conversation.csConversationID, AppConstants.appContact.csUserID)) {
            // Because && binds before ||, the creator test only counts when the lookup returned a
            // contact, while the has-left test for the current user applies on its own. For
            // example, the owner viewing their own group, or a member who already left, both lose
            // this row.
            LeaveGroupLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Shows exactly one of Block or Unblock, based on the contact's isBlocked flag, and hides Add
     * Contact once the contact is added. A one-to-one chat cannot be left, so the Leave row is
     * always hidden. The Call, Add Group and View Group rows are left as the layout defines them.
     */
    public void updateUIForSingleChat() {
        if (appContact.isBlocked) {
            UnBlockLayout.setVisibility(View.VISIBLE);
            BlockContactLayout.setVisibility(View.GONE);
        } else {
            BlockContactLayout.setVisibility(View.VISIBLE);
            UnBlockLayout.setVisibility(View.GONE);
        }

        if (appContact.isContactAdded) {
            AddContactLayout.setVisibility(View.GONE);
        }

        LeaveGroupLayout.setVisibility(View.GONE);
    }


    /**
     * Looks up all eight rows by ID and makes this object their click handler. A missing ID in the
     * layout would make the matching setOnClickListener call fail.
     */
    public void MessageSettingsViewInit(View view, String csChatOwnerID) {
        this.parentView = view;
        this.csChatOwnerID = csChatOwnerID;

        CallLayout = parentView.findViewById(R.id.CallLayout);
        AddContactLayout = parentView.findViewById(R.id.AddContactLayout);
        BlockContactLayout = parentView.findViewById(R.id.BlockContactLayout);
        UnBlockLayout = parentView.findViewById(R.id.UnBlockLayout);

        AddGroupLayout = parentView.findViewById(R.id.AddGroupLayout);
        ViewGroupLayout = parentView.findViewById(R.id.ViewGroupLayout);
        LeaveGroupLayout = parentView.findViewById(R.id.LeaveGroupLayout);
        DeleteConversationLayout = parentView.findViewById(R.id.DeleteConversationLayout);

        CallLayout.setOnClickListener(this);
        AddContactLayout.setOnClickListener(this);
        BlockContactLayout.setOnClickListener(this);
        UnBlockLayout.setOnClickListener(this);
        AddGroupLayout.setOnClickListener(this);
        ViewGroupLayout.setOnClickListener(this);
        LeaveGroupLayout.setOnClickListener(this);
        DeleteConversationLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {
        // Dispatches on the clicked row's ID. Most branches call hidePopups right after starting
        // their action, because the dialogs they open stand on their own.
        switch (v.getId()) {
            case R.id.CallLayout:
                CallOnPhone();
                messageSettingsListener.hidePopups();
                break;
            case R.id.AddContactLayout:
                UpdateContact(CommonEnum.ContactUpdateOptions.eAdd);
                messageSettingsListener.hidePopups();
                break;
            case R.id.BlockContactLayout:
                UpdateContact(CommonEnum.ContactUpdateOptions.eBlock);
                messageSettingsListener.hidePopups();
                break;
            case R.id.UnBlockLayout:
                UpdateContact(CommonEnum.ContactUpdateOptions.eUnBlock);
                messageSettingsListener.hidePopups();
                break;
            case R.id.AddGroupLayout:
                // Fetches the groups this contact can be added to, then appends a synthetic
                // "Create new" entry. Because that entry is added before the size check, the list
                // holds at least one item and the popup opens even when the user has no groups.
                ArrayList<GroupInfo> addGroupInfoList = messageModuleParser.getUserGroupsForAdd(appContact.csUserID, csChatOwnerID);
                // The ID "-1" marks the create-new row; showAddGroupView tests for it to choose
                // between opening AddGroup and adding to an existing group.
                addGroupInfoList.add(new GroupInfo("-1", myContext.getResources().getString(R.string.id_create_new), "", "", null, AppConstants.CONTACT_GROUP));
                if (addGroupInfoList.size() > 0) {
                    showAddGroupView(addGroupInfoList);
                }
                break;
            case R.id.ViewGroupLayout:
                // In a group chat, this builds the group-detail intent and hands it to the host
                // instead of starting it here. In a one-to-one chat, it lists the groups the
                // partner belongs to.
                if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {
                    AppContact groupOwner = messageModuleParser.getContactFromDB(conversation.csConversationCreatedBy, false);
                    Intent intent = new Intent(myContext, GroupDetailActivity.class);
                    intent.putExtra("appContacts", conversation.appContactList);
                    intent.putExtra("csChatID", conversation.csConversationID);
                    intent.putExtra("groupOwner", groupOwner);
                    // Without groupInfo, the name, ID and image extras are sent as empty strings,
                    // so the detail screen always receives all three keys.
                    if (conversation.groupInfo != null) {
                        intent.putExtra("csGroupName", conversation.groupInfo.csGroupName);
                        intent.putExtra("csGroupID", conversation.groupInfo.csGroupID);
                        // The image extra falls back to an empty string when the group has no
                        // media record.
                        intent.putExtra("csGroupImage", (conversation.groupInfo.mediaInfo != null ? conversation.groupInfo.mediaInfo.csMediumPath : ""));
                    } else {
                        intent.putExtra("csGroupName", "");
                        intent.putExtra("csGroupID", "");
                        intent.putExtra("csGroupImage", "");
                    }
                    // The state is sent as its getValue() form and the chat type as its string
                    // form, so the receiving activity must decode both the same way.
                    intent.putExtra("eConversationState", conversation.eState.getValue());
                    intent.putExtra("conversation_type", Conversation.ChatThreadType.toString(conversation.eChatType));
                    intent.putExtra("created_date", conversation.createdDate);

                    messageSettingsListener.OnOpenViewGroup(intent);
                    messageSettingsListener.hidePopups();
                } else {
                    // Shows the popup only when the partner has at least one group. With no
                    // groups, nothing happens and the drop-down stays open.
                    ArrayList<GroupInfo> groupInfoArrayList = messageModuleParser.getUserGroupsFromDB(appContact.csUserID, true, "");
                    if (groupInfoArrayList.size() > 0) {
                        showViewGroupPopup(groupInfoArrayList);
                    }
                }
                break;
            case R.id.LeaveGroupLayout:
                // No hidePopups call here: the host learns the outcome only through OnExit from
                // the GroupMembersManagement callbacks.
                ExitFromGroup();
                break;
            case R.id.DeleteConversationLayout:
                // Logs the delete action for analytics, then closes the drop-down before the
                // confirmation dialog appears.
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION", "DropDown_Functions", "Delete_Conversation");

                messageSettingsListener.hidePopups();

                removeConversation();
                break;

        }
    }

    /**
     * Runs the leave flow for the current user on this conversation's groupInfo. Either
     * onExitFromScreen or userHasLeft tells the host to exit, while rejoin and adapter-change
     * events are ignored because this menu shows no member list.
     */
    void ExitFromGroup() {

        GroupMembersManagement groupMembersManagement = new GroupMembersManagement(myContext, conversation.groupInfo, AppConstants.appContact, false);
        groupMembersManagement.setListener(new GroupMembersManagement.GroupMembersListener() {
            @Override
            public void onExitFromScreen() {
                messageSettingsListener.OnExit();
            }

            @Override
            public void userReJoin(int position) {

            }

            @Override
            public void userHasLeft(int position) {
                messageSettingsListener.OnExit();
            }

            @Override
            public void onAdapterDataChanged() {

            }
        });
        groupMembersManagement.ExitFromGroup(false);
    }


    /**
     * Creates an UpdateContact helper for the chosen option and registers the listener before
     * starting the action, so the result callback has somewhere to go. The three options call
     * addInContacts, blockMessage or UnBlockMessage. Any other option registers the listener but
     * starts nothing.
     */
    public void UpdateContact(final CommonEnum.ContactUpdateOptions eContactUpdateOptions) {
        final UpdateContact updateContact = new UpdateContact(myContext, appContact, eContactUpdateOptions);
        UpdateContact.UpdateContactListener updateContactListener = new UpdateContact.UpdateContactListener() {
            @Override
            public void OnContactUpdate(boolean success) {
                // The flags and visibility change only when success is true.
                if (!success) {
                    return;
                }
                // On success, updates the in-memory flags and the rows so the menu matches the new
                // state without rerunning updateUIForSingleChat. For example, a successful eBlock
                // sets isBlocked to true, hides Block and shows Unblock.
                if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eUnBlock) {
                    appContact.isBlocked = false;
                    BlockContactLayout.setVisibility(View.VISIBLE);
                    UnBlockLayout.setVisibility(View.GONE);
                } else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eBlock) {
                    appContact.isBlocked = true;
                    BlockContactLayout.setVisibility(View.GONE);
                    UnBlockLayout.setVisibility(View.VISIBLE);
                } else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eAdd) {
                    appContact.isContactAdded = true;
                    AddContactLayout.setVisibility(View.GONE);
                }
            }

            // A cancelled update leaves the flags and rows unchanged.
            @Override
            public void OnCancelUpdate() {

            }
        };
        updateContact.addListener(updateContactListener);

        if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eAdd) {
            updateContact.addInContacts();
        } else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eBlock) {
            updateContact.blockMessage();
        } else if (eContactUpdateOptions == CommonEnum.ContactUpdateOptions.eUnBlock) {
            updateContact.UnBlockMessage();
        }
    }


    /**
     * Continues only if CALL_PHONE is already granted. Otherwise the click does nothing visible
     * here, since no permission request is made.
     */
    public void CallOnPhone() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            confirmCallOnMobile();
        }
    }


    /**
     * Asks for confirmation and warns about charges. The call counts as local when the partner's
     * number starts with the current user's dial code. For example, with a dial code of +44, the
     * number +447700 counts as local and +1555 counts as international. Any exception, such as
     * missing contact info, is caught and printed, so no dialog appears.
     */
    public void confirmCallOnMobile() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            if (appContact.contactInfo.csPhoneNumber.startsWith(AppConstants.appContact.contactInfo.csDialCode)) {
                builder.setMessage(myContext.getResources().getString(R.string.id_local_call_mobile_charges));
            } else {
                builder.setMessage(myContext.getResources().getString(R.string.id_international_call_mobile_charges));
            }

            builder.setPositiveButton(myContext.getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Proceed places the call first, then closes the dialog.
                    callOnMobile();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(myContext.getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the call, then dials only a non-empty number. ACTION_CALL dials directly instead of
     * opening the dialer, so it relies on the permission checked in CallOnPhone. A
     * SecurityException or any other failure is shown as a long toast.
     */
    public void callOnMobile() {
        CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION", "Call", "Enquired");
        String phonenumber = appContact.contactInfo.csPhoneNumber;
        if (phonenumber.length() > 0) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phonenumber));
                myContext.startActivity(callIntent);
            } catch (SecurityException ex) {
                Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The tracking action is sent even when the number was empty or the call failed, because
        // it sits outside both the length check and the try block.
        new ActivityTracking(myContext).sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_Call, appContact.contactInfo.csPhoneNumber);
    }


    /**
     * Shows a yes/no dialog whose message is the delete-text template filled with the "messages"
     * string. Yes deletes only the current conversation, wrapped in a one-element list. Errors
     * while building the dialog are printed, and the dialog is not shown.
     */
    public void removeConversation() {
        try {
            String confirmMessage = String.format(myContext.getResources().getString(R.string.id_do_you_want_to_delete_text), myContext.getResources().getString(R.string.id_messages));
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(confirmMessage);
            builder.setTitle(myContext.getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<String> thread_ids = new ArrayList<String>();
                    thread_ids.add(conversation.csConversationID);
                    deleteConversation(thread_ids);
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the thread IDs to DeleteMessages. Only when it reports isRemoved is the local
     * conversation row deleted and the host told to exit. A false result changes nothing here.
     */
    public void deleteConversation(ArrayList<String> thread_ids) {

        DeleteMessages deleteMessages = new DeleteMessages(myContext, conversation.eChatType, conversation.csConversationID);
        DeleteMessages.DeleteMessagesListener deleteMessagesListener = new DeleteMessages.DeleteMessagesListener() {
            @Override
            public void OnMessageRemoved(boolean isRemoved) {
                if (isRemoved) {
                    messageModuleParser.deleteSelectedConversationFromDB(conversation.csConversationID);
                    messageSettingsListener.OnExit();
                }
            }
        };
        deleteMessages.addListener(deleteMessagesListener);

        deleteMessages.deleteMessages(thread_ids, true);
    }


    /**
     * Shows the group pick-list in an untitled Dialog. The window's soft-input mode is set after
     * show(). Cancel dismisses only this dialog and leaves the drop-down open, unlike the
     * view-group popup.
     */
    public void showAddGroupView(final ArrayList<GroupInfo> addGroupInfoList) {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.add_group_popup, null);
        final ListView lv_btn_group_list = (ListView) layout.findViewById(R.id.group_list);
        ImageView iv_btn_cancel = (ImageView) layout.findViewById(R.id.btn_popup_cancel);


        final addGroupAdapter addAdapter = new addGroupAdapter(myContext, addGroupInfoList);
        lv_btn_group_list.setAdapter(addAdapter);
        addAdapter.setNotifyOnChange(true);

        final Dialog groupDialog = new Dialog(myContext);

        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(layout);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        iv_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog.dismiss();
            }
        });


        lv_btn_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first in both branches. Picking the "-1" entry opens
                // AddGroup for this conversation, and picking a real group adds the contact to it
                // in the background.
                groupDialog.dismiss();
                GroupInfo groupInfo = addGroupInfoList.get(position);
                if (!groupInfo.csGroupID.equalsIgnoreCase("-1")) {
                    addContactInGroup(groupInfo.csGroupID);
                    messageSettingsListener.hidePopups();
                } else {
                    Intent addContact = new Intent(myContext, AddGroup.class);
                    addContact.putExtra("csChatID", conversation.csConversationID);
                    addContact.putExtra("isFromMessage", true);
                    addContact.putExtra("isMoveToContacts", false);
                    // These extras tell AddGroup that it was opened from a message thread, that it
                    // should not move to contacts, and that the caller owns the group.
                    addContact.putExtra("isGroupOwner", true);
                    messageSettingsListener.hidePopups();
                    myContext.startActivity(addContact);

                }

            }
        });

    }

    /**
     * Reuses the add-group popup layout to list the partner's groups. Picking one opens
     * ChatActivity with the group ID as chat_id. Cancel here also closes the drop-down.
     */
    public void showViewGroupPopup(final ArrayList<GroupInfo> groupInfoArrayList) {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.add_group_popup, null);
        final ListView lv_btn_group_list = (ListView) layout.findViewById(R.id.group_list);
        ImageView iv_btn_cancel = (ImageView) layout.findViewById(R.id.btn_popup_cancel);


        final ViewGroupAdapter viewGroupAdapter = new ViewGroupAdapter(myContext, groupInfoArrayList);
        lv_btn_group_list.setAdapter(viewGroupAdapter);
        viewGroupAdapter.setNotifyOnChange(true);

        final Dialog groupDialog = new Dialog(myContext);

        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(layout);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        iv_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog.dismiss();
                messageSettingsListener.hidePopups();
            }
        });


        lv_btn_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                groupDialog.dismiss();

                GroupInfo groupInfo = groupInfoArrayList.get(position);
                Intent intent = new Intent(myContext, ChatActivity.class);
                intent.putExtra("chat_id", groupInfo.csGroupID);
                messageSettingsListener.hidePopups();
                myContext.startActivity(intent);
            }
        });
    }

    /**
     * Runs on a new thread because it reads the database and calls the XMPP layer. The
     * conversation loaded here is a local copy for csThreadID and shadows the field, so the
     * field's member list is not touched. The database and the local member list are updated only
     * when addUserInGroup returns true.
     */
    public void addContactInGroup(final String csThreadID) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Conversation conversation = messageModuleParser.getConversationFromDB(csThreadID);
                if (conversation != null) {
                    //send message to all the group chat
                    String messageText = String.format(myContext.getResources().getString(R.string.id_owner_has_added_user_id), appContact.csFirstName);
                    // Seconds since the epoch, used both as the message ID string and as its time.
                    // For example, 1700000000123 ms gives 1700000000.
                    long timestamp = System.currentTimeMillis() / 1000;
                    AppMessage objMsg = new AppMessage(String.valueOf(timestamp), AppConstants.appContact.csUserID, messageText,
                            AppMessage.AppMessageType.eSystem, timestamp, AppMessage.AppMessageStatus.eSending, true, true, false);

                    objMsg.isSystemMsg = true;
                    objMsg.csItemID = "";
                    Intent xmppService = new Intent(myContext, XMPPMessageService.class);
                    // Asks Android to start the XMPP message service before the group-add call is
                    // made through the application's XMPP instance.
                    myContext.startService(xmppService);
                    if (WorkAppApplication.getInstance().newMyXMPP.addUserInGroup(conversation.csConversationID, appContact.csEJabberedId.toString(),
                            appContact.csUserID, appContact.csUserName, objMsg.nMessageDateTime, AppConstants.appContact.csUserID)) {

                        // Records the contact as a thread member in the database. The false
                        // argument is passed on unchanged to addUpdateThreadUserInDB.
                        messageModuleParser.addUpdateThreadUserInDB(conversation.csConversationID, appContact.csUserID, false);
                        conversation.appContactList.add(appContact);
                    }


                }
            }
        }).start();
    }


    /**
     * Lists group names for the add-group popup. Each getView inflates a fresh row and ignores
     * convertView, so rows are never recycled. It keeps its own reference to the same list passed
     * to ArrayAdapter, so both see the same items.
     */
    public class addGroupAdapter extends ArrayAdapter<GroupInfo> {
        Context myGroupsContext;
        ArrayList<GroupInfo> addGroupInfoList;

        public addGroupAdapter(Context context, ArrayList<GroupInfo> groupInfoArrayList) {
            super(context, 0, groupInfoArrayList);
            this.myGroupsContext = context;
            this.addGroupInfoList = groupInfoArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            GroupInfo groupInfo = addGroupInfoList.get(position);
            // Inflate a new row view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);
            // Lookup view for data population
            TextView txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);

            // Populate the data into the template view using the data object
            txt_group_name.setText(groupInfo.csGroupName);

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Same row rendering as addGroupAdapter, used by the view-group popup; each row shows only
     * csGroupName.
     */
    public class ViewGroupAdapter extends ArrayAdapter<GroupInfo> {
        Context myGroupsContext;
        ArrayList<GroupInfo> addGroupInfoList;

        public ViewGroupAdapter(Context context, ArrayList<GroupInfo> groupInfoArrayList) {
            super(context, 0, groupInfoArrayList);
            this.myGroupsContext = context;
            this.addGroupInfoList = groupInfoArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            GroupInfo groupInfo = addGroupInfoList.get(position);
            // Inflate a new row view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);
            // Lookup view for data population
            TextView txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);

            // Populate the data into the template view using the data object
            txt_group_name.setText(groupInfo.csGroupName);

            // Return the completed view to render on screen
            return convertView;
        }
    }

}
