/*
 * Lets the user pick device contacts and send them invitations through a server request. Once
 * READ_CONTACTS is granted, PhoneContact returns the contacts to onGetPhoneContacts, which sorts
 * them and fills the list through filterContactList; each edit of the search box runs that filter
 * again. On send, populateInviteList turns the checked rows into AppContact entries, first asking
 * for an email when a contact that is not an app user has none. populateSendJSON then splits those
 * entries into user ids and emails, and sendMessageToServer posts them on a worker thread.
 * sendMessageHandler receives the outcome on the main thread and either closes the screen or shows
 * an error.
 */
package com.ixsavel.workapp;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.PhoneContact;
import com.ixsavel.classes.PhoneEmail;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactActivity extends Activity implements PhoneContact.MyPhoneContactsListener
{
    /**
     * Set to this in init, so init must run before anything that uses it as the Context for
     * dialogs, permission calls or the adapter.
     */
    InviteContactActivity myContext;
    ProgressDialog progressDialog;
    LinearLayout layout_emails;
    TextView text_cancel,text_send;
    EditText edit_search_contact;
    ImageView img_clear;
    ListView invite_list;
    /**
     * Rebuilt from scratch by each populateInviteList pass and read by populateSendJSON.
     */
    ArrayList<AppContact> selectedContacts = new ArrayList<>();
    /**
     * Replaced by the list that onGetPhoneContacts receives; the same object is sorted in place.
     */
    ArrayList<PhoneEmail> phoneContacts = new ArrayList<>();
    /**
     * Only the rows shown under the current search. It is cleared and refilled in place, never
     * replaced, because the adapter reads rows from this field. populateInviteList also scans only
     * this list, so a checked contact that the search hides is not sent until the filter is
     * widened again.
     */
    ArrayList<PhoneEmail> filteredPhoneContacts = new ArrayList<>();
    PhoneContact phoneContact;
    EmailContactAdapter  emailContactAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setTheme comes before super.onCreate and setContentView so the Holo theme is in place
        // before the layout is inflated.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);
        Logger.writeErrorLog(this, getClass().getSimpleName()+": class started");
        // init has to come first: it creates phoneContact and sets myContext, and GetContactList
        // uses both.
        init();
        GetContactList();
    }

    public void GetContactList()
    {
        // Without the permission, the method asks for it with request code 100 and returns.
        // Loading then resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_CONTACTS}, 100);
            return;
        }
        else
        {
            // Results come back asynchronously through onGetPhoneContacts, because init registered
            // this activity as the listener.
            phoneContact.getContactsList(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only code 100, the one GetContactList uses, is handled; other request codes are ignored.
        switch (requestCode)
        {
            case 100:
            {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    phoneContact.getContactsList(true);
                else
                {
                    showPermissionPopup();
                }
                return;
            }
        }
    }

   /**
    * Shows a dialog only when the permission is still denied and the system no longer offers a
    * rationale. After an ordinary first denial the rationale flag is true, so nothing is shown.
    */
   public void showPermissionPopup()
   {
       int hasContactPermission = ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_CONTACTS);
       // Builds a comma-joined list of denied permission names and then strips the trailing ", ".
       // For example, "Contacts, " becomes "Contacts" before it is formatted into the message.
       String csPermissionsUsageText="";
       if ((hasContactPermission != PackageManager.PERMISSION_GRANTED) && (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_CONTACTS))) {
           csPermissionsUsageText+=getResources().getString(R.string.id_contacts)+", ";
       }
       // An empty list means no permission qualified, so no dialog appears.
       if (csPermissionsUsageText.length()>0) {
           csPermissionsUsageText = csPermissionsUsageText.substring(0, csPermissionsUsageText.length() - 2);
               csPermissionsUsageText = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissionsUsageText);
           AlertDialog.Builder builder;
           builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
           builder.setMessage(csPermissionsUsageText);
           builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.cancel();
               }
           });
           builder.show();
       }
   }

   public void init()
   {
       myContext = this;
       this.layout_emails=(LinearLayout)findViewById(R.id.layout_emails);
       text_send=(TextView)findViewById(R.id.text_send);
       text_cancel=(TextView)findViewById(R.id.text_cancel);
       text_cancel=(TextView)findViewById(R.id.text_cancel);
       edit_search_contact=(EditText)findViewById(R.id.edit_search_contact);
       img_clear=(ImageView) findViewById(R.id.img_clear);
       invite_list=(ListView)findViewById(R.id.invite_list);

       // Recases both labels to initial capital plus lowercase, so "SEND" becomes "Send".
       // substring(0, 1) requires each label to have at least one character.
       String cs_send_text=text_send.getText().toString();
       String cs_cancel_text=text_cancel.getText().toString();

       cs_send_text=cs_send_text.substring(0, 1).toUpperCase() + cs_send_text.substring(1).toLowerCase();
       cs_cancel_text=cs_cancel_text.substring(0, 1).toUpperCase() + cs_cancel_text.substring(1).toLowerCase();

       text_send.setText(cs_send_text);
       text_cancel.setText(cs_cancel_text);


       // The listener is set right after construction, so every contacts result is delivered to
       // onGetPhoneContacts.
       phoneContact = new PhoneContact (myContext);
       phoneContact.setListener(this);

       text_cancel.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v)
           {
               finish();
           }
       });

       text_send.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v)
           {
               populateInviteList();
           }
       });

       edit_search_contact.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after)
           {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count)
           {

           }

           @Override
           public void afterTextChanged(Editable s) {
               // A non-empty query narrows the list and shows the clear icon. An empty query hides
               // the icon and restores the full list.
               if(edit_search_contact.getText().toString().length()>0) {
                   filterContactList(edit_search_contact.getText().toString());
                   img_clear.setVisibility(View.VISIBLE);
               }
               else
               {
                   img_clear.setVisibility(View.GONE);
                   filterContactList("");
               }
           }
       });

       img_clear.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Setting empty text fires afterTextChanged, and that handler hides the icon and
               // restores the full list.
               edit_search_contact.setText("");
           }
       });
   }

    /**
     * Sorts by name ignoring case, so "bob" comes before "Carol". Each csName must be non-null, or
     * compareToIgnoreCase throws.
     */
    @Override
    public void onGetPhoneContacts(ArrayList<PhoneEmail> contactsList)
    {
        phoneContacts = contactsList;
        Collections.sort(phoneContacts, new Comparator<PhoneEmail>() {
            public int compare(PhoneEmail v1, PhoneEmail v2)
            {
                return v1.csName.compareToIgnoreCase(v2.csName);
            }
        });

        // With no contacts, no adapter is installed, so the list view stays empty.
        if(phoneContacts.size()>0)
        {
            filterContactList("");
        }
    }

    /**
     * An empty query keeps every contact. Otherwise a row matches on a case-insensitive substring
     * of the name or an exact substring of the phone number. For example, the query "55" matches
     * the number "+1 555 0100" whatever the name. Each call builds a new adapter over the same
     * filteredPhoneContacts object.
     */
    public void filterContactList(String cs_str)
    {
        filteredPhoneContacts.clear();
        for(int i=0; i<phoneContacts.size(); i++)
        {
            PhoneEmail phoneEmail = phoneContacts.get(i);
            if(cs_str.length()<=0)
                filteredPhoneContacts.add(phoneEmail);
            else if((phoneEmail.csName.toLowerCase().contains(cs_str.toLowerCase())) || (phoneEmail.csPhoneNumber.contains(cs_str)))
                filteredPhoneContacts.add(phoneEmail);
        }
        emailContactAdapter = new EmailContactAdapter(myContext, filteredPhoneContacts);
        invite_list.setAdapter(emailContactAdapter);
        emailContactAdapter.setNotifyOnChange(true);
    }

    /**
     * Scans the shown rows in order. It stops at the first checked contact that has no email and
     * is not an app user, and opens the email dialog for it. Once a valid address is entered, the
     * dialog calls this method again, and the scan restarts with selectedContacts cleared. So
     * missing emails are asked for one at a time, and nothing is sent until every checked contact
     * has one.
     */
    public void populateInviteList()
    {
        selectedContacts.clear();
         boolean is_email_required = false, is_contact_found = false;
        for(PhoneEmail phoneEmail:filteredPhoneContacts ) {
            if(phoneEmail.isSelected)
            {
                // A selected contact without an email and not on WorkApp needs an address first
                if (phoneEmail.csEmailAddress.length()<=0  && !phoneEmail.isWorkAppContact) {
                    is_email_required = true;
                    openContactEmailDialog(phoneEmail);
                    break;
                }
                // Apart from the id, the email and the contact type, every field gets a fixed
                // default; the phone number is left empty.
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.csPhoneNumber="";
                AppContact contact = new AppContact ();
                contact.csUserID=phoneEmail.csWorkAppUserID;
                contact.csEJabberedId = null;
                contact.csUserName = phoneEmail.csEmailAddress;
                contact.csEmail = phoneEmail.csEmailAddress;
                contact.csFirstName = "";
                contact.csLastName = "";
                contact.csNickName = "";
                contact.contactInfo =contactInfo;
                contact.mediaInfo = null;
                contact.nModifiedDate = 0;
                contact.isContactAdded = true;
                contact.isBlocked=false;
                contact.inGroups=false;
                contact.has_left=false;
                is_contact_found = true;
                // Both branches store the email as csUserName and differ only in eContactOptions.
                // populateSendJSON later sends app users by csUserID and the others by email.
                if(phoneEmail.isWorkAppContact)
                {
                    contact.eContactOptions=AppContact.ContactOptions.eContact;
                    contact.csUserName=phoneEmail.csEmailAddress;
                }
                else
                {
                    contact.eContactOptions=AppContact.ContactOptions.eEmail;
                    contact.csUserName=phoneEmail.csEmailAddress;
                }

                selectedContacts.add(contact);
            }
        }
        // There are three outcomes. If nothing is checked, a message is shown. If a dialog is
        // waiting for an email, nothing more happens here. Otherwise the send proceeds.
        if (!is_contact_found && !is_email_required) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_must_provide_atleast_one_email), myContext);
        }
        else if(!is_email_required)
        {
            populateSendJSON();
        }
    }

    public void populateSendJSON()
    {
        // The analytics event is recorded before any email is checked, so it is logged even when
        // the send is then aborted.
        CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_NEW", "Message", "Send_Attachments");
        ArrayList<String> idsList = new ArrayList<>();
        ArrayList<String>emailList = new  ArrayList<>();
        ArrayList<String> phonesList = new ArrayList<>();
        // An eContact entry adds its user id, and an eEmail entry adds its address. The first
        // address that fails isValidEmail shows a message and returns before any request is made,
        // so nothing at all is sent.
        for(int index=0; index<selectedContacts.size(); index++)
        {
            AppContact contact=selectedContacts.get(index);
            if(contact.eContactOptions== AppContact.ContactOptions.eContact) {
                idsList.add(contact.csUserID);
                Log.e(AppConstants.TAG, "Contacts = " + contact.csUserName);
            }
            else if(contact.eContactOptions== AppContact.ContactOptions.eEmail) {
               if (!CommonMethods.isValidEmail(contact.csUserName))
                {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                    return;
                }
                emailList.add(contact.csUserName);
                Log.e(AppConstants.TAG, "Email = " + contact.csUserName);
            }
        }
        sendMessageToServer(idsList, emailList, phonesList);
    }

    public void sendMessageToServer(final ArrayList idarray, final ArrayList emailArray, final ArrayList numberArray)
    {
        // The progress dialog cannot be cancelled or dismissed by an outside tap, so the screen
        // stays blocked until the handler dismisses it.
        progressDialog = ProgressDialog.show(InviteContactActivity.this, "", getResources().getString(
                R.string.id_sending_message), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The request runs on a separate thread because Android forbids network calls on the main
        // thread. Results return only through sendMessageHandler.
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try
                {
                    JSONObject msgobject = new JSONObject();
                    JSONArray contactsArray = new JSONArray();
                    JSONArray emailJsonArray = new JSONArray();
                    for (int i = 0; i < idarray.size(); i++)
                    {
                        JSONObject contactIdOBj = new JSONObject();
                        contactIdOBj.put("id", idarray.get(i));
                        contactsArray.put(contactIdOBj);
                    }

                    for (int i = 0; i < emailArray.size(); i++)
                    {
                        JSONObject contactIdOBj = new JSONObject();
                        contactIdOBj.put("email", emailArray.get(i));
                        emailJsonArray.put(contactIdOBj);
                    }
                    msgobject.put("users_to_send", contactsArray);
                    msgobject.put("emails_to_send", emailJsonArray);
                    msgobject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Send Invite Message Param =  " + msgobject.toString());

                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/invite";
                    AppResponse response = request.putJSONData(url, msgobject.toString(), true);

                    // Only HTTP 200 reads the body. Any other status is reported as what -1 with
                    // no details.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        // Reads the body line by line, re-adding a line separator after each line,
                        // and the finally block closes the reader even if a read fails. A body
                        // that is not a JSON object throws from the JSONObject constructor and
                        // ends up in the catch below.
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                stringBuffer.append(line + lineSeparator);
                            }
                        } finally {
                            rd.close();
                        }
                        String receivedMsg = stringBuffer.toString();
                        Log.e(AppConstants.TAG, receivedMsg );
                        JSONObject response_obj = new JSONObject(receivedMsg);
                        Message msg = sendMessageHandler.obtainMessage(1,response_obj);
                        msg.sendToTarget();
                    } else sendMessageHandler.sendEmptyMessage(-1);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);
                    Message msg = sendMessageHandler.obtainMessage(0, error);
                    msg.sendToTarget();
                }
            }
        }).start();
    }
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. The what codes are 1 for a parsed JSON reply, 0 for an error string and -1
     * for a status other than 200.
     */
    Handler sendMessageHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // Dismissed first, so the progress dialog closes for every what code.
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject response_obj = (JSONObject) msg.obj;
                    // The screen closes only when "status" equals "success", ignoring case. Any
                    // other status value leaves the screen open with no message. A reply with
                    // "code" shows its "Error" text; if "Error" is absent, getString throws and
                    // the exception message is shown instead.
                    if (response_obj.has("status"))
                    {
                        String str_status = response_obj.getString("status");
                        if (str_status.equalsIgnoreCase("success"))
                        {
                            finish();
                        }
                    } else if (response_obj.has("code"))
                    {
                        response_obj.getString("code");
                        String error = response_obj.getString("Error");
                        CommonMethods.showMessageBox("", error, myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String receivedMsg = (String) msg.obj;
                CommonMethods.showMessageBox("",receivedMsg, myContext);
            } else if (msg.what == -1) {
                String receivedMsg = getResources().getString(R.string.id_network_response_failure);
                CommonMethods.showMessageBox("", receivedMsg, myContext);
            }
        }
    };
    /**
     * Asks for the email of one contact. A valid address is written onto that PhoneEmail, so the
     * row keeps it and later scans no longer stop there, and then the invite pass is run again. An
     * invalid address shows a message and leaves the contact without an email, so the next Send
     * asks again. Cancel leaves nothing sent.
     */
    public void openContactEmailDialog(PhoneEmail phoneEmail) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            AlertDialog.Builder alert;
            alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            String cs_msg = String.format(getResources().getString(R.string.id_email_address_required_invite), phoneEmail.csName);
            alert.setTitle(getResources().getString(R.string.id_email_address));
            alert.setMessage(cs_msg);
            final EditText input = new EditText(this);
            input.setSingleLine(true);
            alert.setView(input);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    String cs_email_address=input.getText().toString();
                    if (CommonMethods.isValidEmail(cs_email_address))
                    {
                        phoneEmail.csEmailAddress = cs_email_address;
                        populateInviteList();
                    } else {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                    }
                    dialog.cancel();
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception exp) {
            CommonMethods.showMessageBox("", exp.getMessage(), myContext);
        }
    }

    /**
     * Builds each row from filteredPhoneContacts by position, the same list object handed to the
     * constructor.
     */
    public class EmailContactAdapter extends ArrayAdapter<PhoneEmail> {
        Context myGroupsContext;

        public EmailContactAdapter(Context ctx, ArrayList<PhoneEmail> list)
        {
            super(ctx,0, list);
            myGroupsContext=ctx;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final PhoneEmail contact = filteredPhoneContacts.get(position);
            // A fresh row is inflated on every call and the recycled view is ignored, so the
            // listeners below never fire for a contact other than the one bound here.
            view = LayoutInflater.from(getContext()).inflate(R.layout.phone_contact_row, parent, false);
            final CheckBox chk_contact = (CheckBox) view.findViewById(R.id.chk_contact);
            TextView text_contact_name = (TextView) view.findViewById(R.id.text_contact_name);
            final TextView text_workapp_user = (TextView) view.findViewById(R.id.text_workapp_user);
            TextView text_contact_phone = (TextView) view.findViewById(R.id.text_contact_phone);
            TextView text_contact_email = (TextView) view.findViewById(R.id.text_contact_email);

            // The status label starts hidden on each bind and is shown only by the flags below.
            text_workapp_user.setVisibility(View.GONE);
            text_contact_name.setText(contact.csName);
            if (contact.csPhoneNumber.length() > 0)
                text_contact_phone.setText(getResources().getString(R.string.id_ph) + ": " + contact.csPhoneNumber);
            else
                text_contact_phone.setText("");
            if (contact.csEmailAddress.length() <= 0)
                text_contact_email.setText(getResources().getString(R.string.id_no_email_address));
            else
                text_contact_email.setText(contact.csEmailAddress);
            if (contact.isWorkAppContact) {
                text_workapp_user.setTextColor(CommonMethods.getAppColor(R.color.royal_blue, myContext));
                text_workapp_user.setVisibility(View.VISIBLE);
            }
            // This check runs after the isWorkAppContact one, so when both flags are set, its
            // color and text win. It also disables the checkbox, which blocks selection both here
            // and by tapping the row.
            if (contact.is_contact)
            {
                text_workapp_user.setVisibility(View.VISIBLE);
                text_workapp_user.setTextColor(CommonMethods.getAppColor(R.color.workapp_contact,myContext));
                text_workapp_user.setText(getResources().getString(R.string.id_connected_on_workApp));
                chk_contact.setEnabled(false);
            }
            // A fresh row starts unchecked, so only selected contacts need setting. The listener
            // is attached afterwards, so restoring this state does not feed back into isSelected.
            if (contact.isSelected)
                chk_contact.setChecked(true);

            chk_contact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    contact.isSelected = isChecked;
                }
            });
            // Tapping anywhere on the row toggles the checkbox, but only while it is enabled. The
            // toggle fires the change listener, which updates isSelected.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chk_contact.isEnabled())
                        chk_contact.setChecked(!chk_contact.isChecked());
                }
            });
            return view;
        }
    }
}
