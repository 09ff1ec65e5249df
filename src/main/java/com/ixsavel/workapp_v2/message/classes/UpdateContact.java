/*
 * Carries out one change to one contact (add, remove, block or unblock) in two stages: a block or
 * unblock over XMPP through BlockUnBlockContact, then a PUT to the server's /cbu endpoint, after
 * which the local contact and the database are updated. The XMPP result arrives in
 * onBlockUnBlockResult, which posts addInContacts to updateContactHandler. addInContacts shows a
 * progress dialog and sends the request on a worker thread, and the outcome returns as a Message
 * to the same handler. eContactUpdateOption is the shared state that picks the dialog text, the
 * request mode and the local update, and the unblock dialogs can change it between stages. Results
 * reach the caller through UpdateContactListener.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xmpp.BlockUnBlockContact;

import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener of its own BlockUnBlockContact, which the constructor sets up, so XMPP
 * results come back into this object.
 */
public class UpdateContact implements BlockUnBlockContact.BlockUnBlockListener {
    Context myContext;
    AppContact selectedAppContact;
    /**
     * Read on the worker thread for the mode and on the handler's thread for the local update.
     * Written by the constructor, unBlockContact and the unblock dialogs.
     */
    CommonEnum.ContactUpdateOptions eContactUpdateOption = CommonEnum.ContactUpdateOptions.eNone;
    /**
     * Holds a dialog only while a request is in flight; the handler dismisses and clears it on
     * every message it gets.
     */
    ProgressDialog progressDialog = null;
    MessageModuleParser messageModuleParser;
    BlockUnBlockContact blockUnBlockContact = null;
    /**
     * Stays null until addListener runs and is called without a null check, so it must be set
     * before a failed XMPP result or a successful server reply can arrive.
     */
    UpdateContactListener updateContactListener = null;

    public UpdateContact(Context context,
                         AppContact _AppContact,
                         CommonEnum.ContactUpdateOptions _eContactUpdateOption) {
        myContext = context;
        selectedAppContact = _AppContact;
        eContactUpdateOption = _eContactUpdateOption;
        messageModuleParser = new MessageModuleParser(myContext);
        blockUnBlockContact = new BlockUnBlockContact(myContext);
        // From here on, every XMPP result from this BlockUnBlockContact reaches
        // onBlockUnBlockResult.
        blockUnBlockContact.setListener(this);
    }

    public interface UpdateContactListener extends EventListener {
        public void OnContactUpdate(boolean bFlag);
        public void OnCancelUpdate();
    }

    public void addListener(UpdateContactListener listener) {
        // Holds one listener; a later call replaces the earlier one.
        updateContactListener = listener;
    }

    @Override
    public void onBlockUnBlockResult(boolean result, boolean blockflag, String mUserId, String firstName, String mEJabberId) {
        // Results are matched on user ID ignoring case, and a result for any other user is
        // dropped. blockflag is not read, so the current eContactUpdateOption decides the server
        // mode, not the XMPP action.
        if(mUserId.equalsIgnoreCase(selectedAppContact.csUserID)) {
            if(result) {
                // The server request runs only after the XMPP step succeeds. It uses the current
                // option as its mode, and runs on the handler's thread, as it shows a dialog.
                updateContactHandler.post(new Runnable() {
                    public void run() {
                        addInContacts();
                    }
                });
            } else {
                // A failed XMPP step reports false at once, and no server request is made.
                updateContactListener.OnContactUpdate(false);
            }
        }
    }

    @Override
    public void onBlockListUpdate(boolean mbFlag) {
    }

    public void blockMessage() {
        // The block is sent before the dialog is built and outside the try, so it goes out even if
        // the dialog cannot be shown.
        blockUnBlockContact.blockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());

        try {
            String strMsg;
            String strTitle = CommonMethods.getContactName(selectedAppContact);

            strMsg = String.format(myContext.getResources().getString(R.string.id_unblock_and_proceed), strTitle);
            // Offers to undo the block. Unblock sets eUnBlock and sends the XMPP unblock; if that
            // succeeds, addInContacts later runs in unblock mode. No only closes the dialog.
            AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertbox.setMessage(strMsg);
            alertbox.setPositiveButton(myContext.getResources().getString(R.string.id_unblock),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Set before the unblock call, so that the addInContacts posted on
                            // success sends and stores an unblock.
                            eContactUpdateOption = CommonEnum.ContactUpdateOptions.eUnBlock;
                            blockUnBlockContact.unblockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());
                            arg0.cancel();
                        }
                    });

            alertbox.setNegativeButton(myContext.getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
            alertbox.show();
        } catch (Exception e) {
            // An exception while building or showing the dialog is only printed, and no listener
            // call follows.
            e.printStackTrace();
        }
    }

    public void blockContact() {
        // Leaves eContactUpdateOption as given to the constructor, so after a successful block the
        // server is sent the option the object was built with.
        blockUnBlockContact.blockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());
    }

    /**
     * Shows the same dialog as blockMessage but sends no block first; nothing goes out unless the
     * user picks unblock.
     */
    public void UnBlockMessage() {
        try {
            String strMsg;
            String strTitle = CommonMethods.getContactName(selectedAppContact);

            strMsg = String.format(myContext.getResources().getString(R.string.id_unblock_and_proceed), strTitle);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertbox.setMessage(strMsg);
            alertbox.setPositiveButton(myContext.getResources().getString(R.string.id_unblock),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            eContactUpdateOption = CommonEnum.ContactUpdateOptions.eUnBlock;
                            blockUnBlockContact.unblockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());
                            arg0.cancel();
                        }
                    });

            alertbox.setNegativeButton(myContext.getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
            alertbox.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unBlockContact() {
        // Set before the XMPP call, so the server mode and the database update that follow a
        // success both use unblock.
        eContactUpdateOption = CommonEnum.ContactUpdateOptions.eUnBlock;
        blockUnBlockContact.unblockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());
    }

    /**
     * The caller's thread must be able to show a dialog; onBlockUnBlockResult makes sure of this
     * by posting the call to the handler.
     */
    public void addInContacts() {
        if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eAdd) {
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_adding_contact),
                    true);
        } else if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eBlock) {
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_block_contact),
                    true);
        } else if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eUnBlock) {
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_unblock_contact),
                    true);
        } else {
            // Any other option, eRemove and eNone included, shows the remove text.
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_remove_contact),
                    true);
        }

        if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eAdd) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // The network request runs off the dialog's thread; results go back only through
        // updateContactHandler messages.
        new Thread(new Runnable() {
            public void run() {
                String result = "";
                HttpAppRequest httpClient = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonobj = new JSONObject();
                    JSONObject jsonResultVal = new JSONObject();
                    JSONObject jsonResult = new JSONObject();
                    JSONArray jsonarr = new JSONArray();
                    JSONObject mainobj = new JSONObject();

                    // Builds a body of the form
                    // {"data":[{"id":<csUserID>}],"lang":<code>,"mode":<mode>}, with one contact
                    // per request.
                    mainobj.put("id", selectedAppContact.csUserID);

                    jsonarr.put(mainobj);
                    jsonobj.put("data", jsonarr);
                    jsonobj.put("lang", CommonMethods.getLangCode());

                    String strMode = CommonEnum.ContactUpdateOptions.toString(eContactUpdateOption);

                    // An option without a mode name is sent as an unblock request
                    if (strMode.length() <= 0) {
                        strMode = CommonEnum.ContactUpdateOptions.toString(CommonEnum.ContactUpdateOptions.eUnBlock);
                    }
                    jsonobj.put("mode", strMode);

                    String strUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cbu";
                    Log.e(AppConstants.TAG, "Update Contact Param =  " + jsonobj.toString());
                    AppResponse mResponse = httpClient.putJSONData(strUrl, jsonobj.toString(), true);
                    // Only status 200 is parsed. Any other status posts -1, which the handler
                    // answers only by closing the progress dialog, with no message box and no
                    // listener call.
                    if (mResponse.getStatusCode() == 200) {
                        result = mResponse.getContentData();
                        // A 200 body that is not a JSON object throws here and ends in the catch,
                        // so it is shown as the network failure text.
                        jsonResult = new JSONObject(result);
                        Log.e(AppConstants.TAG, result);
                        updateContactHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        updateContactHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String strError = myContext.getResources().getString(R.string.id_network_response_failure);

                    // Message code 0 carries a ready error string for the handler to show.
                    updateContactHandler.obtainMessage(0, strError).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created by the no-argument constructor while UpdateContact is being built, so it is bound to
     * the Looper of the thread that builds the object. That thread must have a Looper, and all
     * dialogs and listener calls run on it.
     */
    Handler updateContactHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message code (1, 0 and -1), so the progress dialog never
            // outlives a request.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (msg.what == 1) {
                try {
                    JSONObject jsonResult = (JSONObject) msg.obj;
                    if (jsonResult.has("contacts")) {
                        JSONObject jsonContact = jsonResult.getJSONObject("contacts");
                        if (jsonContact.has("status")) {
                            String status = jsonContact.getString("status");
                            // Compared ignoring case, so "SUCCESS" also counts. Any other status,
                            // or a missing status, ends the flow without a message box or a
                            // listener call.
                            if (status.equalsIgnoreCase("success")) {
                                // The in-memory flag and the database row change together. For
                                // eNone neither changes, yet success is still reported.
                                if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eAdd) {
                                    selectedAppContact.isContactAdded = true;
                                    messageModuleParser.addUpdateContactInDB(selectedAppContact, true);
                                } else if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eRemove) {
                                    selectedAppContact.isContactAdded = false;
                                    messageModuleParser.updateUserContactInDB(selectedAppContact.csUserID, false);
                                } else if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eBlock) {
                                    selectedAppContact.isBlocked = true;
                                    messageModuleParser.updateUserBlockInDB(selectedAppContact.csUserID, true);
                                } else if (eContactUpdateOption == CommonEnum.ContactUpdateOptions.eUnBlock) {
                                    selectedAppContact.isBlocked = false;
                                    messageModuleParser.updateUserBlockInDB(selectedAppContact.csUserID, false);
                                }

                                updateContactListener.OnContactUpdate(true);
                            }
                        }
                    } else if (jsonResult.has("code")) {
                        String code = jsonResult.getString("code");
                        // getString throws JSONException when "Error" is missing, and the catch
                        // below then shows that exception's message instead.
                        String error = jsonResult.getString("Error");
                        CommonMethods.showMessageBox("", error, myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // Code 0 comes only from the worker's catch, so msg.obj is always the failure
                // string it put there.
                String strError = (String) msg.obj;
                CommonMethods.showMessageBox("", strError, myContext);
            } else if (msg.what == 0) {
                String strError = (String) msg.obj;
                CommonMethods.showMessageBox("", strError, myContext);
            }
        }
    };
}
