/*
 * Handles membership changes for one group conversation: removing a member, leaving the group, and
 * adding a former member back. The dialogs in removeContact and ReJoiningContact store the chosen
 * contact and list position in shared fields, then call ExitFromGroup or ReJoinGroup. Those
 * methods show a progress dialog that can't be cancelled and do the XMPP work on a background
 * thread. The thread reports to one of two Handlers with a code of 1, 0 or -1, and the handler
 * dismisses the dialog, updates the stored has_left flag through MessageModuleParser and calls the
 * GroupMembersListener. The handlers call the listener without a null check, so setListener must
 * run before any result arrives.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xmpp.XMPPMessageService;

import java.util.EventListener;
import java.util.List;

public class GroupMembersManagement {
    Context myContext;
    ProgressDialog progressDialog;
    MessageModuleParser messageModuleParser;
    GroupInfo groupInfo;
    /**
     * The contact being removed or re-added. When it is null, ExitFromGroup shows the leaving text
     * and acts on the logged-in user (AppConstants.appContact).
     */
    private AppContact selectedAppContact;
    /**
     * List position reported back to the listener. It stays -1 unless a dialog's Yes button set it
     * before the request started.
     */
    private int selectedPosition = -1;
    /**
     * When false, every successful exit or rejoin ends with onExitFromScreen. An exit by a
     * non-owner also marks the logged-in user as left in the database.
     */
    private boolean isGroupOwner;
    /**
     * Set to true by either handler after a successful change.
     */
    private boolean isUpdated = false;
    private GroupMembersListener mListener;

    public void setListener(GroupMembersListener listener) {
        mListener = listener;
    }

    /**
     * Class Constructor
     *
     * @param context       Context
     * @param _groupInfo    GroupInfo
     * @param appContact    AppContact selected App Contact
     * @param _isGroupOwner boolean true if logged in user is group owner
     */
    public GroupMembersManagement(Context context, GroupInfo _groupInfo, AppContact appContact, boolean _isGroupOwner) {
        myContext = context;
        messageModuleParser = new MessageModuleParser(context);
        groupInfo = _groupInfo;
        selectedAppContact = appContact;
        isGroupOwner = _isGroupOwner;
    }

    /**
     * isKicked true removes selectedAppContact, and false makes the logged-in user leave. The
     * progress text depends only on whether selectedAppContact is set, not on isKicked.
     */
    public void ExitFromGroup(final boolean isKicked) {
        if (selectedAppContact != null)
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_deleting), true);
        else
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_leaving_group), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The default notice names the logged-in user. A removal replaces it with the
                    // removed member's first name.
                    String messageBody = String.format(myContext.getResources().getString(R.string.id_user_has_left_with_user_id), AppConstants.appContact.csFirstName);
                    if (isKicked) {
                        messageBody = String.format(myContext.getResources().getString(R.string.id_owner_has_removed_user_id), selectedAppContact.csFirstName);
                    }
                    // Whole seconds since the epoch, for example 12345678 ms becomes 12345. The
                    // same value is the message id (as a string) and the time passed to
                    // ExitUserFromGroup.
                    long messageTime = System.currentTimeMillis() / 1000;
                    AppMessage message = new AppMessage(String.valueOf(messageTime), AppConstants.appContact.csUserID, messageBody,
                            AppMessage.AppMessageType.eSystem, messageTime, AppMessage.AppMessageStatus.eSending, true, true,
                            false);
                    message.isSystemMsg = true;
                    message.csItemID = "";
                    message.listingType = null;
                    WorkAppApplication.getInstance().ConnectXMPP();
                    // The stored conversation supplies the recipient list for the notice. The
                    // has_left changes below touch only this in-memory list; the database is
                    // updated later by the handler, and only on success.
                    Conversation conversation = messageModuleParser.getConversationFromDB(groupInfo.csGroupID);
                    List<AppContact> appContacts = conversation.appContactList;
                    // User ids are compared without regard to case. A removal marks every matching
                    // entry, while a member who leaves stops at the first match on their own id.
                    for (AppContact contact : appContacts) {
                        if (isKicked && contact.csUserID.equalsIgnoreCase(selectedAppContact.csUserID)) {
                            contact.has_left = true;
                        }
                        if (!isKicked && contact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                            contact.has_left = true;
                            break;
                        }
                    }

                    // A member who leaves must still be in the room to post the notice, so it goes
                    // out before the exit request.
                    if (!isKicked)
                        WorkAppApplication.getInstance().newMyXMPP.sendGroupMessage(message, appContacts, conversation.csConversationID);
                    // Sends the removed member's identity only when a contact is selected and
                    // isKicked is true; every other case sends the logged-in user's own ids.
                    boolean success = (selectedAppContact != null && isKicked) ? WorkAppApplication.getInstance().newMyXMPP.ExitUserFromGroup(groupInfo.csGroupID, selectedAppContact.csEJabberedId.toString(),
                            selectedAppContact.csUserID, selectedAppContact.csUserName, message.nMessageDateTime, isKicked) :
                            WorkAppApplication.getInstance().newMyXMPP.ExitUserFromGroup(groupInfo.csGroupID, AppConstants.appContact.csEJabberedId.toString(),
                                    AppConstants.appContact.csUserID, AppConstants.appContact.csUserName, message.nMessageDateTime, isKicked);
                    // 1 means success and 0 means failure. The handler dismisses the progress
                    // dialog for every code.
                    // arg1 is 1 when a member is being removed. A removal notice goes out only
                    // after the exit request succeeds.
                    if (success) {
                        if (isKicked)
                            WorkAppApplication.getInstance().newMyXMPP.sendGroupMessage(message, appContacts, conversation.csConversationID);
                        // what carries the outcome and arg1 carries the removal flag, so the
                        // handler can tell a removal from a leave.
                        getExitGroupHandler.obtainMessage(1, isKicked ? 1 : 0, 0).sendToTarget();
                    } else
                        getExitGroupHandler.obtainMessage(0, isKicked ? 1 : 0, 0).sendToTarget();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String responseMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Any exception, including a null selectedAppContact during a removal, ends
                    // here with code -1 and the failure text, which the handler shows in a message
                    // box.
                    getExitGroupHandler.obtainMessage(-1, isKicked ? 1 : 0, 0, responseMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Call User Add alert dialog for user re join
     *
     * @param appContact AppContact selected contact for rejoining
     * @param position   int position of arraylist
     */
    public void ReJoiningContact(final AppContact appContact, final int position) {
        // Only the Yes button stores the contact and position and starts ReJoinGroup; No just
        // closes the dialog. Errors while building the dialog are printed and otherwise ignored.
        try {
            // The theme wrapper gives the dialog the device's default light dialog style whatever
            // the host context's theme is.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            final String message = String.format(myContext.getResources().getString(R.string.id_do_you_want_to_add_in_group), appContact.csUserName);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_confirm));
            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    selectedAppContact = appContact;
                    selectedPosition = position;
                    ReJoinGroup();
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Add user again in group
     */
    public void ReJoinGroup() {
        // Needs selectedAppContact to be set. If it is null, the format call below throws inside
        // the try and the handler receives code -1.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_joining), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The conversation is read before the add request so its contact list can
                    // serve as recipients once the member is back.
                    Conversation conversation = messageModuleParser.getConversationFromDB(groupInfo.csGroupID);
                    String messageBody = String.format(myContext.getResources().getString(R.string.id_owner_has_added_user_id), selectedAppContact.csFirstName);
                    long messageTime = System.currentTimeMillis() / 1000;
                    AppMessage message = new AppMessage(String.valueOf(messageTime), AppConstants.appContact.csUserID, messageBody,
                            AppMessage.AppMessageType.eSystem, messageTime, AppMessage.AppMessageStatus.eSending, true, true,
                            false);
                    message.isSystemMsg = true;
                    message.csItemID = "";
                    message.listingType = null;
                    // Starts XMPPMessageService before the add request.
                    Intent i = new Intent(myContext, XMPPMessageService.class);
                    myContext.startService(i);
                    // Passes the logged-in user's id as the one adding the member.
                    boolean success = WorkAppApplication.getInstance().newMyXMPP.addUserInGroup(groupInfo.csGroupID, selectedAppContact.csEJabberedId.toString(),
                            selectedAppContact.csUserID, selectedAppContact.csUserName, message.nMessageDateTime, AppConstants.appContact.csUserID);
                    if (success) {
                        List<AppContact> appContacts = conversation.appContactList;
                        boolean addNewUserInList = false;
                        // If the member is already listed, their entry is cleared. Otherwise they
                        // are appended, so the notice sent next also reaches them.
                        for (AppContact contact : appContacts) {
                            if (contact.csUserID.equalsIgnoreCase(selectedAppContact.csUserID)) {
                                contact.has_left = false;
                                selectedAppContact.has_left = false;
                                addNewUserInList = true;
                                break;
                            }
                        }
                        if (!addNewUserInList) {
                            selectedAppContact.has_left = false;
                            appContacts.add(selectedAppContact);
                        }
                        WorkAppApplication.getInstance().newMyXMPP.sendGroupMessage(message, appContacts, conversation.csConversationID);
                        // 1 means success and 0 means failure. For code 0 the handler only
                        // dismisses the progress dialog.
                        rejoinGroupHandler.sendEmptyMessage(1);
                    } else
                        rejoinGroupHandler.sendEmptyMessage(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String responseMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    rejoinGroupHandler.obtainMessage(-1, responseMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Show confirmation dialog for removing a user from group
     *
     * @param appContact AppContact selected contact for removing
     * @param position   int position of arraylist
     */
    public void removeContact(final AppContact appContact, final int position) {
        // Yes marks the contact as left at once, before the request runs. getExitGroupHandler sets
        // it back to false if the removal doesn't succeed.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            final String message = String.format(myContext.getResources().getString(R.string.id_do_you_want_to_delete_from_group), appContact.csUserName, myContext.getResources().getString(R.string.id_group));
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    appContact.has_left = true;
                    selectedPosition = position;
                    selectedAppContact = appContact;
                    ExitFromGroup(true);
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built this
     * object, which must have a Looper for the dialogs and listener calls to work.
     */
    Handler rejoinGroupHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // On success it notifies the listener with the stored position before writing has_left
            // = false to the database. Any exception on this path is shown in a message box.
            if (msg.what == 1) {
                try {
                    if (selectedAppContact != null) {
                        isUpdated = true;
                        selectedAppContact.has_left = false;
                        mListener.userReJoin(selectedPosition);
                        messageModuleParser.updateUserHasLeft(groupInfo.csGroupID, selectedAppContact.csUserID, false);
                    }
                    mListener.onAdapterDataChanged();
                    if (!isGroupOwner) {
                        mListener.onExitFromScreen();
                    }
                } catch (Exception ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };
    Handler getExitGroupHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // Undoes the early has_left = true from removeContact when a removal fails with code 0
            // or -1.
            if (msg.what != 1 && msg.arg1 == 1 && selectedAppContact != null) {
                selectedAppContact.has_left = false;
            }
            if (msg.what == 1) {
                isUpdated = true;
                // A removal reports the stored position and saves the member as left. Otherwise
                // this is the logged-in user leaving.
                if (selectedAppContact != null && msg.arg1 == 1) {
                    selectedAppContact.has_left = true;
                    mListener.userHasLeft(selectedPosition);
                    messageModuleParser.updateUserHasLeft(groupInfo.csGroupID, selectedAppContact.csUserID, true);
                } else {
                    // When the owner leaves, the database is not updated
                    // here.
                    if (!isGroupOwner) {
                        messageModuleParser.updateUserHasLeft(groupInfo.csGroupID, AppConstants.appContact.csUserID, true);
                    }
                }
                mListener.onAdapterDataChanged();
                // Every success, whether a removal or a leave, closes the screen for a user who is
                // not the owner.
                if (!isGroupOwner) {
                    mListener.onExitFromScreen();
                }
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    public interface GroupMembersListener extends EventListener {
        void userHasLeft(int position);

        void userReJoin(int position);

        void onAdapterDataChanged();

        void onExitFromScreen();
    }
}
