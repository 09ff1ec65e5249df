/*
 * Loads the device's contacts once READ_CONTACTS is granted, shows them in a searchable and
 * selectable list, and sends the chosen people as invites to the server's /invite endpoint. Data
 * flows from the PhoneContact callback into phoneContacts, then through filterContactList into
 * filteredPhoneContacts, which backs the adapter. It then goes through populateInviteList into
 * selectedContacts and through populateSendJSON into two string lists that a background thread
 * posts. init must run before GetContactList because it sets myContext and phoneContact. The
 * server result returns to the UI thread through sendMessageHandler.
 */
package com.ixsavel.workapp_v2.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.PhoneContact;
import com.ixsavel.classes.PhoneEmail;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.adapter.EmailContactAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactActivity extends Activity implements PhoneContact.MyPhoneContactsListener {

    /**
     * Set to this in init; it stays null until init runs, so nothing that reads it may run before
     * init.
     */
    InviteContactActivity myContext;
    ProgressDialog progressDialog;

    LinearLayout layout_emails;
    ImageView btnBack;
    TextView btnNext;
    EditText editSearchContact;
    ImageView img_clear;
    RecyclerView recyclerInviteContacts;

    PhoneContact phoneContact;

    /**
     * Rebuilt from scratch on every populateInviteList call, so repeated calls never duplicate
     * entries.
     */
    ArrayList<AppContact> selectedContacts = new ArrayList<AppContact>();
    ArrayList<PhoneEmail> phoneContacts = new ArrayList<PhoneEmail>();
    /**
     * Holds the same PhoneEmail objects as phoneContacts, so an isSelected flag set here is also
     * visible on the full list.
     */
    ArrayList<PhoneEmail> filteredPhoneContacts = new ArrayList<PhoneEmail>();
    EmailContactAdapter emailContactAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //----Set Theme------
        if (CommonMethods.isBuildBelowLollipop()) {
            // The theme must be applied before super.onCreate and setContentView, or the inflated
            // views would not use it.
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_contact_v2);
        init();
        // Contacts arrive later through onGetPhoneContacts, because init registers this activity
        // as the PhoneContact listener.
        GetContactList();
    }

    public void GetContactList() {

        // Contacts load immediately only when permission is already granted; otherwise loading
        // waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            //Requesting READ_CONTACT Permission
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_CONTACTS},
                    100);
        } else {
            phoneContact.getContactsList(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100: {
                // grantResults can be empty when the permission request is interrupted, so the
                // length is checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneContact.getContactsList(true);
                } else {
                    showPermissionPopup();
                }
            }
        }
    }

    public void showPermissionPopup() {
        String deniedPermissions = "";

        //Check for READ_CONTACTS Permission
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // A name is added only when the rationale check returns false, so the popup appears
            // only in that case and never after an ordinary first denial.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_CONTACTS)) {
                deniedPermissions = deniedPermissions + getResources().getString(R.string.id_contacts) + ", ";
            }
        }

        if (deniedPermissions.length() > 0) {

            // Drops the trailing ", " separator. For example, "Contacts, " becomes "Contacts"
            // before it is formatted into the message.
            deniedPermissions = deniedPermissions.substring(0, deniedPermissions.length() - 2);

            String message = String.format(getResources().getString(R.string.id_permission_denied_msg), deniedPermissions);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            // set dialog message
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void init() {

        myContext = this;

        layout_emails = (LinearLayout) findViewById(R.id.layout_emails);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnNext = (TextView) findViewById(R.id.textNext);
        editSearchContact = (EditText) findViewById(R.id.editSearchContact);
        recyclerInviteContacts = (RecyclerView) findViewById(R.id.recylerInviteContacts);

        // The listener must be set before GetContactList runs, or the loaded contacts would have
        // nowhere to go.
        phoneContact = new PhoneContact(myContext);
        phoneContact.setListener(this);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateInviteList();
            }
        });

        editSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query goes to filterContactList(""), which lists every contact.
                if (editSearchContact.getText().toString().length() > 0) {
                    filterContactList(editSearchContact.getText().toString());
                } else {
                    filterContactList("");
                }
            }
        });

    }

    @Override
    public void onGetPhoneContacts(ArrayList<PhoneEmail> phoneContacts1) {

        // Replaces the list reference with the one supplied by the callback, then sorts it in
        // place by name, ignoring case, so "bob" sorts before "Carl".
        phoneContacts = phoneContacts1;
        //----Sorting PhoneContacts Arraylist----
        Collections.sort(phoneContacts, new Comparator<PhoneEmail>() {
            @Override
            public int compare(PhoneEmail lhs, PhoneEmail rhs) {
                return (lhs.csName.compareToIgnoreCase(rhs.csName));
            }
        });

        // When no contacts come back, no adapter is built and the list stays empty.
        if (phoneContacts.size() > 0) {
            filterContactList("");
        }

    }

    /**
     * Matches the query against the name, ignoring case, or against the phone number as typed. For
     * example, "55" matches the number "555-1234" and "ann" matches "Joanne". Every call rebuilds
     * the adapter.
     */
    public void filterContactList(String nameInitials) {

        // This clears the same list the current adapter holds, and the list is refilled before a
        // new adapter is attached.
        filteredPhoneContacts.clear();
        for (int i = 0; i < phoneContacts.size(); i++) {
            PhoneEmail phoneEmail = phoneContacts.get(i);
            if (nameInitials.length() > 0) {
                if (phoneEmail.csName.toLowerCase().contains(nameInitials.toLowerCase()) || phoneEmail.csPhoneNumber.contains(nameInitials)) {
                    filteredPhoneContacts.add(phoneEmail);
                }
            } else {
                filteredPhoneContacts.add(phoneEmail);
            }
        }
        initContactsListAdapter();
    }

    //------Adapter for the contacts list----
    void initContactsListAdapter() {
        // A new adapter is created on every filter change. Its pos values index into
        // filteredPhoneContacts as it stands at that moment.
        emailContactAdapter = new EmailContactAdapter(myContext, filteredPhoneContacts);
        emailContactAdapter.addListener(new EmailContactAdapter.EmailContactListener() {
            @Override
            public void onContactSelected(int pos) {
                // The flag lives on the shared PhoneEmail object, so the selection survives later
                // filtering.
                filteredPhoneContacts.get(pos).isSelected = true;
            }

            @Override
            public void onContactDeselcted(int pos) {
                filteredPhoneContacts.get(pos).isSelected = false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(myContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerInviteContacts.setLayoutManager(new LinearLayoutManager(myContext));
        recyclerInviteContacts.setAdapter(emailContactAdapter);
        emailContactAdapter.notifyDataSetChanged();
    }

    /**
     * Scans only the currently filtered contacts, so a selected contact hidden by the search text
     * is not sent. The first selected contact that has neither an email address nor the
     * isWorkAppContact flag stops the scan and opens the email dialog. A valid entry there calls
     * this method again from the start. For example, if A has an email and B has none, the first
     * pass stops at B; after an email is entered for B, the second pass adds both.
     */
    public void populateInviteList() {

        selectedContacts.clear();

        boolean isAnyContactSelected = false;

        boolean emailCheckPending = false;

        for (PhoneEmail item : filteredPhoneContacts) {

            if (item.isSelected) {

                // csEmailAddress must not be null here, because its length is read directly.
                if (item.csEmailAddress.length() > 0 || item.isWorkAppContact) {
                    isAnyContactSelected = true;
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.csPhoneNumber = "";

                    AppContact selectedContact = new AppContact();
                    selectedContact.csUserID = item.csWorkAppUserID;
                    selectedContact.csEJabberedId = null;
                    // For invitees, csUserName carries the email address, and populateSendJSON
                    // validates and sends that value.
                    selectedContact.csUserName = item.csEmailAddress;
                    selectedContact.csFirstName = "";
                    selectedContact.csLastName = "";
                    selectedContact.csNickName = "";
                    selectedContact.contactInfo = contactInfo;
                    selectedContact.mediaInfo = null;
                    selectedContact.nModifiedDate = 0;
                    selectedContact.isContactAdded = true;

                    selectedContact.isBlocked = false;
                    selectedContact.inGroups = false;
                    selectedContact.has_left = false;
                    // The option chosen here decides the route in populateSendJSON: eContact sends
                    // csUserID, and eEmail sends the email address.
                    if (item.isWorkAppContact) {
                        selectedContact.eContactOptions = AppContact.ContactOptions.eContact;
                    } else {
                        selectedContact.eContactOptions = AppContact.ContactOptions.eEmail;
                    }

                    selectedContacts.add(selectedContact);

                } else {
                    emailCheckPending = true;
                    openContactEmailDialog(item);
                    break;
                }

            }
        }

        // The "at least one email" message appears only when nothing usable was selected and no
        // email dialog is open; while a dialog is pending, sending waits for the rerun.
        if (!isAnyContactSelected && !emailCheckPending) {
            CommonMethods.showMessageBox("", this.getResources().getString(R.string.id_must_provide_atleast_one_email), myContext);
        } else {
            if (!emailCheckPending) {
                populateSendJSON();
            }
        }
    }

    /**
     * Splits selectedContacts into user IDs and email addresses. The first invalid email shows an
     * error and cancels the whole send, including contacts that are already valid. deletingMsgs is
     * passed along empty.
     */
    public void populateSendJSON() {

        CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_NEW", "Message", "Send_Attachments");

        ArrayList<String> updatedContacts = new ArrayList<String>();
        ArrayList<String> emailList = new ArrayList<String>();
        ArrayList<String> deletingMsgs = new ArrayList<String>();

        boolean emailValid = true;
        AppContact contact = null;

        for (int i = 0; i < selectedContacts.size(); i++) {
            contact = selectedContacts.get(i);
            if (contact.eContactOptions == AppContact.ContactOptions.eContact) {
                updatedContacts.add(contact.csUserID);
                Log.e(AppConstants.TAG, "Contacts = " + contact.csUserName);
            } else if (contact.eContactOptions == AppContact.ContactOptions.eEmail) {
                if (CommonMethods.isValidEmail(contact.csUserName)) {
                    emailList.add(contact.csUserName);
                    Log.e(AppConstants.TAG, "Email = " + contact.csUserName);
                } else {
                    emailValid = false;
                    CommonMethods.showMessageBox("", this.getResources().getString(R.string.id_email_address_not_valid), myContext);
                    break;
                }
            }
        }
        if (emailValid) {
            sendMessageToServer(updatedContacts, emailList, deletingMsgs);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, which is the UI thread
     * for an activity field. The what codes are 1 for a parsed JSON reply, 0 for an error string,
     * and -1 for a non-200 status.
     */
    Handler sendMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The progress dialog opened in sendMessageToServer is dismissed before any branch
            // runs, so every outcome closes it.
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        // Only a "success" status closes the screen; any other status value leaves
                        // it open with no message.
                        if (status.equalsIgnoreCase("success")) {
                            finish();
                        }
                    } else if (jsonObject.has("code")) {
                        jsonObject.getString("code");
                        // If the "Error" key is missing, getString throws JSONException, and the
                        // catch below shows that exception's message instead.
                        CommonMethods.showMessageBox("", jsonObject.getString("Error"), myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_response_failure), myContext);
            }
        }
    };

    public void sendMessageToServer(final ArrayList<String> contactArray, final ArrayList<String> emailArray, final ArrayList<String> deletingMsgs) {

        // The dialog cannot be dismissed by the user; only sendMessageHandler closes it once the
        // thread reports back.
        progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.id_sending_message), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParams = new JSONObject();

                    JSONArray jsonArrayContacts = new JSONArray();
                    JSONArray jsonArrayEmails = new JSONArray();

                    for (int i = 0; i < contactArray.size(); i++) {

                        String content = contactArray.get(i);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", content);
                        jsonArrayContacts.put(jsonObject);
                    }

                    for (int i = 0; i < emailArray.size(); i++) {

                        String content = emailArray.get(i);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("email", content);
                        jsonArrayEmails.put(jsonObject);
                    }

                    // The resulting body has the shape
                    // {"users_to_send":[{"id":...}],"emails_to_send":[{"email":...}],"lang":...}.
                    jsonParams.put("users_to_send", jsonArrayContacts);
                    jsonParams.put("emails_to_send", jsonArrayEmails);
                    jsonParams.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Send Invite Message Param =  " + jsonParams.toString());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/invite", jsonParams.toString(), true);
                    // Only status 200 leads to reading and parsing the body; any other status
                    // posts -1.
                    if (response.getStatusCode() == 200) {

                        // Reads the entire body line by line, re-adding the system line separator,
                        // and closes the reader in finally even if a read fails.
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer responseStrBuilder = new StringBuffer("");

                        String lineSeparator = System.getProperty("line.separator");

                        String inputStr;
                        try {
                            while ((inputStr = streamReader.readLine()) != null)
                                responseStrBuilder.append(inputStr + lineSeparator);
                        } finally {
                            streamReader.close();
                        }

                        String finalStr = responseStrBuilder.toString();

                        Log.e(AppConstants.TAG, finalStr);

                        // A body that is not a JSON object throws here, and the outer catch turns
                        // that into a what-0 message.
                        JSONObject jSonObj = new JSONObject(finalStr);
                        sendMessageHandler.obtainMessage(1, jSonObj).sendToTarget();

                    } else {
                        sendMessageHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Any failure, from building the JSON to the request or parsing, reaches the
                    // UI as the generic network-failure text with code 0.
                    e.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    sendMessageHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });

        thread.start();
    }

    /**
     * The prompt text is formatted with the contact's name. On OK, a valid address is written onto
     * the shared PhoneEmail object and populateInviteList reruns. An invalid address only shows an
     * error, so the user has to press Next again.
     */
    public void openContactEmailDialog(final PhoneEmail phoneEmail) {

        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            String title = getResources().getString(R.string.id_email_address_required_invite);

            String msg = String.format(title, phoneEmail.csName);

            builder.setTitle(getResources().getString(R.string.id_email_address));
            builder.setMessage(msg);

            // Set up the input
            final EditText input = new EditText(this);
            input.setSingleLine(true);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String m_Text = input.getText().toString();
                    if (CommonMethods.isValidEmail(m_Text)) {
                        // Storing the address on the contact means the rerun treats this contact
                        // as complete and moves on to the next selected one without an email.
                        phoneEmail.csEmailAddress = m_Text;
                        populateInviteList();
                    } else {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                    }

                    // The dialog is closed on both the valid and the invalid path; Cancel closes
                    // it without sending anything.
                    dialog.cancel();

                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

}
