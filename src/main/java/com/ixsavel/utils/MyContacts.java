/*
 * Fetches a contact list from the server and stores it in the local database, and sends group
 * membership add or delete requests. Each request can show a progress dialog, does its HTTP work
 * on a new thread and posts the outcome as a Message to a Handler, which dismisses the dialog and
 * reports through the listener or a message box. getContactsList fills contactList and the
 * database inside addContactInDB before posting success, so the listener receives an already
 * filled list. Both requests share the progressDialog field, and both Handlers are bound when the
 * object is constructed.
 */
package com.ixsavel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContacts {

    /**
     * One field holds the dialog for both requests; each Handler dismisses whatever dialog it
     * holds when its reply arrives.
     */
    ProgressDialog progressDialog = null;
    /**
     * When null, contact failures fall back to a message box, and only while isShowLoading is
     * true.
     */
    MyContactsListener myContactsListener = null;

    Context myContext;
    MessageModuleParser messageModuleParser = null;
    /**
     * Cleared and refilled by each addContactInDB; the listener receives this same list object, so
     * a later fetch changes a list a caller still holds.
     */
    ArrayList<AppContact> contactList = new ArrayList<>();
    private boolean isAdded = true;
    /**
     * Read both when the dialog is shown and when the reply is handled, so it must not change
     * while a fetch is in flight.
     */
    private boolean isShowLoading = true;

    /**
     * Field initializers create both Handlers here with new Handler(), binding them to this
     * thread's Looper; construct on a thread that has one, such as the main thread, where all
     * replies then run.
     */
    public MyContacts(Context context) {
        myContext = context;

        messageModuleParser = new MessageModuleParser(myContext);
    }

    // This method is used to set true/false value if the loading dialog should be shown or not.
    public void setIsShowLoading(boolean isLoading) {
        isShowLoading = isLoading;
    }

    // This method is used to get Contact List.
    public void getContactsList() {
        // if the flag is true loading dialog will be shown.
        if (isShowLoading) {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Network and JSON work run off the calling thread; results come back only through
        // getContactsListHandler messages.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest req = new HttpAppRequest(myContext);

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("lang", CommonMethods.getLangCode());

                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/con", obj.toString(), true);

                    // Any other status posts what -1, which handleMessage matches to no branch:
                    // the dialog is dismissed and no listener is called.
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        String line;
                        StringBuffer strBuffer = new StringBuffer("");
                        String seperator = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                strBuffer.append(line + seperator);
                            }
                        } finally {
                            reader.close();
                        }
                        String responseLine = strBuffer.toString();
                        Log.e(AppConstants.TAG, responseLine);

                        JSONObject jsonResObj = new JSONObject(responseLine);

                        // On false, addContactInDB has already posted a what 0 message with the
                        // JSON error, so nothing more is sent here.
                        if (addContactInDB(jsonResObj)) {
                            getContactsListHandler.obtainMessage(1, jsonResObj).sendToTarget();
                        }
                    } else {
                        getContactsListHandler.sendEmptyMessage(-1);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getContactsListHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });

        thread.start();
    }

    Handler getContactsListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Rechecks the flag at reply time; the dialog was created only if the flag was true
            // when the fetch started.
            if (isShowLoading) {
                progressDialog.dismiss();
            }

            if (msg.what == 1) {
                try {
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    // A reply with "contacts" reports the filled list; one with "code" reports a
                    // failure using its "Error" text; a reply with neither only dismisses the
                    // dialog.
                    if (jsonObj.has("contacts")) {
                        if (myContactsListener != null) {
                            myContactsListener.onGetContacts(contactList);
                        }
                    } else if (jsonObj.has("code")) {
                        String code = jsonObj.getString("code");

                        String Error = jsonObj.getString("Error");

                        if (myContactsListener != null) {
                            myContactsListener.onGetContactsFailed(code, Error);
                        }
                    }
                } catch (JSONException e) {
                    if (isShowLoading) {
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }

                }
            } else if (msg.what == 0) {
                String errorMessage = (String) msg.obj;
                // Every listener shows the error itself, so the box here is only for callers without one.
                if (myContactsListener != null) {
                    myContactsListener.onGetContactsFailed("", errorMessage);
                } else if (isShowLoading) {
                    CommonMethods.showMessageBox("", errorMessage, myContext);
                }

            }
        }
    };

    /**
     * Runs on the worker thread; builds one AppContact per array element, appends it to
     * contactList and writes it to the database, returning false after a JSONException.
     */
    public boolean addContactInDB(JSONObject jsonResObj) {
        boolean isContactInsertSuccess = true;
        contactList.clear();
        try {
            if (jsonResObj.has("contacts")) {
                JSONArray contactsObj = jsonResObj.getJSONArray("contacts");

                for (int i = 0; i < contactsObj.length(); i++) {
                    JSONObject jsoObj = contactsObj.getJSONObject(i);

                    // Every getString and getInt here throws JSONException when its key is
                    // missing, ending the loop for the remaining contacts.
                    String csUserID = jsoObj.getString("userid");
                    String csUserName = jsoObj.getString("username");
                    String csFirstname = jsoObj.getString("firstname");
                    String csLastname = jsoObj.getString("lastname");
                    String csNickname = jsoObj.getString("nickname");
                    String csMobileNo = jsoObj.getString("mobilenumber");
                    String csThreadID = jsoObj.getString("thread_id");

                    String csEjabberdID = "";

                    // ejabberd_id and contact_modified are optional, defaulting to empty and 0.
                    if (jsoObj.has("ejabberd_id")) {
                        csEjabberdID = jsoObj.getString("ejabberd_id");
                    }

                    long nModifiedDate = 0;
                    if (jsoObj.has("contact_modified")) {
                        nModifiedDate = jsoObj.getLong("contact_modified");
                    }
                    if (csMobileNo == null)
                        csMobileNo = "";

                    // Spaces and dashes are removed, so "12 34-56" is stored as "123456".
                    csMobileNo = csMobileNo.replace(" ", "");
                    csMobileNo = csMobileNo.replace("-", "");
                    String strBlocked = jsoObj.getString("blocked");
                    int isSameCountryContact = jsoObj.getInt("isSameCountry");

                    boolean isBlocked = false;

                    // Only "1", in any case, marks the contact blocked; any other value leaves it
                    // unblocked.
                    if (strBlocked.equalsIgnoreCase("1")) {
                        isBlocked = true;
                    }

                    JSONObject avatarObj = jsoObj.getJSONObject("avatar");
                    MediaInfo mediaInfo = null;

                    // With "small" present, "medium" and "large" are required too; without it
                    // mediaInfo stays null.
                    if (avatarObj.has("small")) {
                        String downloadFileName = avatarObj.getString("small");
                        String mediumIMGUrl = avatarObj.getString("medium");
                        String largeIMGUrl = avatarObj.getString("large");

                        mediaInfo = new MediaInfo(-1, "", downloadFileName, mediumIMGUrl, largeIMGUrl);
                    }

                    // A non-numeric id throws NumberFormatException, which this method's catch
                    // does not handle; it reaches the worker's catch instead.
                    int nToUserID = Integer.valueOf(csUserID);
                    int nFromUserID = Integer.valueOf(AppConstants.appContact.csUserID);

                    // The server's thread_id is replaced by the two ids with the smaller first:
                    // with own id 7, contact 12 gives "7_12" and contact 3 gives "3_7".
                    csThreadID = csUserID + "_" + AppConstants.appContact.csUserID;
                    if (nToUserID > nFromUserID)
                        csThreadID = AppConstants.appContact.csUserID + "_" + csUserID;

                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.csPhoneNumber = csMobileNo;

                    AppContact appContact = new AppContact();
                    appContact.csUserID = csUserID;
                    if (csEjabberdID != null && csEjabberdID.length() > 0)
                        appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEjabberdID);
                    else
                        appContact.csEJabberedId = null;
                    appContact.csUserName = csUserName;

                    appContact.csFirstName = csFirstname;
                    appContact.csLastName = csLastname;
                    appContact.csNickName = csNickname;
                    appContact.contactInfo = contactInfo;
                    appContact.mediaInfo = mediaInfo;
                    appContact.nModifiedDate = nModifiedDate;
                    appContact.isContactAdded = true;
                    appContact.isBlocked = isBlocked;
                    appContact.csThreadID = csThreadID;
                    appContact.csEmail = csUserName;

                    // Each contact joins the list before its database write, so after a failure
                    // the earlier contacts stay in both list and database.
                    contactList.add(appContact);
                    // ConnectXMPP is called for each contact with an ejabberd id while the status
                    // is not yet eLoggedIn, so it can run several times in one response.
                    if (appContact.csEJabberedId != null && appContact.csEJabberedId.length() > 0 && WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
                        WorkAppApplication.getInstance().ConnectXMPP();
                    }

                    messageModuleParser.addUpdateContactInDB(appContact, true);

                }
            }
        } catch (JSONException e) {
            isContactInsertSuccess = false;
            getContactsListHandler.obtainMessage(0, e.getMessage()).sendToTarget();
        }

        return isContactInsertSuccess;
    }

    /**
     * Unlike getContactsList, the dialog is shown whatever isShowLoading says, and the result goes
     * to message boxes, not the listener.
     */
    public void addRemoveContacts(final String csGroupID, final String csEntityID, final String csEntityType, final boolean isAdded) {
        this.isAdded = isAdded;
        if (isAdded) {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_adding_to_group), true);
        } else {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_deleting), true);
        }

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest req = new HttpAppRequest(myContext);

                try {
                    JSONObject obj = new JSONObject();
                    JSONObject jsonfiles = new JSONObject();
                    JSONObject filesobj = new JSONObject();
                    jsonfiles.put("group_id", csGroupID);
                    jsonfiles.put("entity_id", csEntityID);
                    jsonfiles.put("entity_type", csEntityType);
                    // Request body is {"data": {group_id, entity_id, entity_type}, "lang": ...,
                    // "mode": "add" or "delete"}.
                    obj.put("data", jsonfiles);
                    obj.put("lang", CommonMethods.getLangCode());

                    if (isAdded) {
                        obj.put("mode", "add");
                    } else {
                        obj.put("mode", "delete");
                    }

                    Log.e(AppConstants.TAG, "Add/Remove from WA_Thread_Group_Info Param = " + obj.toString());

                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/ge", obj.toString(), true);

                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        String line;
                        StringBuffer strBuffer = new StringBuffer("");
                        String seperator = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                strBuffer.append(line + seperator);
                            }
                        } finally {
                            reader.close();
                        }
                        String responseLine = strBuffer.toString();
                        Log.e(AppConstants.TAG, responseLine);

                        JSONObject jsonResObj = new JSONObject(responseLine);
                        // No database step here; the parsed reply goes straight to the Handler.
                        addGroupEntityHandler.obtainMessage(1, jsonResObj).sendToTarget();

                    } else {
                        addGroupEntityHandler.sendEmptyMessage(-1);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    addGroupEntityHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });

        thread.start();
    }

    Handler addGroupEntityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Dismissed unconditionally because addRemoveContacts always creates the dialog; a
            // what -1 reply does nothing else.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jsonObj = (JSONObject) msg.obj;

                    // A "success" status has no visible result beyond the dismissal; a "code"
                    // reply shows its "Error" text in a message box.
                    if (jsonObj.has("status")) {
                        String status = jsonObj.getString("status");

                        if (status.equalsIgnoreCase("success")) {

                        }
                    } else if (jsonObj.has("code")) {
                        String code = jsonObj.getString("code");
                        String Error = jsonObj.getString("Error");
                        CommonMethods.showMessageBox("", Error, myContext);
                    }

                } catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String errorMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMessage, myContext);
            } else if (msg.what == 0) {
                String errorMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMessage, myContext);
            }
        }
    };

    /**
     * The listener is read when the reply is handled, so setting it after getContactsList starts
     * still takes effect.
     */
    public void setListener(MyContactsListener myContactsListener) {
        this.myContactsListener = myContactsListener;
    }

    /**
     * Callbacks run on the Handler's thread; onGetContacts receives the contactList field itself.
     */
    public interface MyContactsListener extends EventListener {
        public void onGetContacts(ArrayList<AppContact> listContacts);

        public void onGetContactsFailed(String code, String errorMsg);

        public void onUpdateMyContacts(boolean isUpdated);
    }
}
