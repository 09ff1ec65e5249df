/*
 * Collects one or more email addresses in stacked entry rows and sends them as invitations to the
 * server's /invite endpoint. onCreate adds the first row, the invite-other button adds more, and
 * deleting the last row closes the screen. Next validates every row and, only if all of them pass,
 * PUTs the list as JSON on a worker thread; the result comes back to the main thread through
 * sendMessageHandler, which closes the progress dialog. On a success response, each returned
 * contact other than the current user gets an XMPP text invitation sent from its own thread, and
 * the screen closes.
 */
package com.ixsavel.workapp_v2.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.CommonViews.AddEmailAddressView;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteByEmailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btnBack;
    private TextView btnNext;
    private RelativeLayout btnInviteOther;
    private Context myContext;
    private View layoutEmailAddress;
    private LinearLayout layoutEmailsContainer;
    private ProgressDialog progressDialog;

    /**
     * Set by sendInvitation when any row fails validation and reset at the end of each call, so
     * one bad attempt does not block the next.
     */
    private boolean isInvalidEmailFound = false;

    /**
     * Next ID for a new email row; it only grows, so the ID of a deleted row is never reused.
     */
    private int newViewId = 0;

    AddEmailAddressView addEmailAddressView = null;
    /**
     * IDs of the rows still on screen; when it becomes empty the activity finishes.
     */
    private HashSet<Integer> listEmailViews = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_by_email_v2);

        init();
    }

    // Init
    private void init() {
        myContext = InviteByEmailActivity.this;
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.textNext);
        layoutEmailsContainer = findViewById(R.id.layoutEmailsContainer);

        btnInviteOther = findViewById(R.id.btnInviteOther);
        btnInviteOther.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // The screen always starts with one entry row.
        addNewEmailView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.textNext:
                sendInvitation();
                break;
            case R.id.btnInviteOther:
                inviteOther();
                break;
        }
    }

    // Send Invitation
    private void sendInvitation() {
        View view = null;
        ArrayList<String> selectedEmailsList = new ArrayList<>();
        // Rows are inserted at index 0, so this loop walks them newest first and the emails are
        // sent in that order.
        for (int i = 0; i < layoutEmailsContainer.getChildCount(); i++) {
            view = layoutEmailsContainer.getChildAt(i);
            try {
                if (view instanceof AddEmailAddressView) {
                    String email = ((AddEmailAddressView) view).getEmail();
                    // A single invalid row blocks the whole send; for example, three rows with one
                    // bad address show the message box and send nothing.
                    if (CommonMethods.isValidEmail(email)) {
                        selectedEmailsList.add(email);
                    } else {
                        isInvalidEmailFound = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (!isInvalidEmailFound) {
            // Only emails are sent from this screen; the contact and extra lists passed here are
            // empty.
            sendMessageToServer(new ArrayList<>(), selectedEmailsList, new ArrayList<>());
        } else {
            CommonMethods.showMessageBox("", "Some Email's are Invalid", myContext);
        }
        isInvalidEmailFound = false;
    }

    // Invite Other
    private void inviteOther() {
        addNewEmailView();
    }

    // Add New Email View
    private void addNewEmailView() {
        addEmailAddressView = new AddEmailAddressView(myContext);
        // The row's view ID and its layout index are both the counter value, so onDeleteClicked
        // can find the row again with findViewById on the index the row reports.
        addEmailAddressView.setId(newViewId);
        addEmailAddressView.setLayoutIndex(newViewId);
        addEmailAddressView.setEmailListener(new AddEmailAddressView.EmailListener() {
            @Override
            public void onDeleteClicked(int layoutIndex) {
                View emailView = layoutEmailsContainer.findViewById(layoutIndex);
                listEmailViews.remove(emailView.getId());
                layoutEmailsContainer.removeView(emailView);

                // Removing the last remaining row closes the screen instead of leaving it with no
                // rows.
                if(listEmailViews.size() == 0){
                    finish();
                }
            }
        });

        listEmailViews.add(newViewId);

        newViewId++;
        // Index 0 puts the new row at the top of the container.
        layoutEmailsContainer.addView(addEmailAddressView, 0);
    }

    // Send Message To Server
    public void sendMessageToServer(final ArrayList contactArray, final ArrayList emailArray, final ArrayList extraArray) {
        progressDialog = ProgressDialog.show(InviteByEmailActivity.this, "", getResources().getString(R.string.id_sending_message), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest handler = new HttpAppRequest(myContext);
                String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/invite";
                try {

                    JSONObject jsonObjectParams = new JSONObject();

                    JSONArray usersToSend = new JSONArray();
                    JSONArray emailsToSend = new JSONArray();

                    for (int nCount = 0; nCount < contactArray.size(); nCount++) {
                        JSONObject jsonIndividualObject = new JSONObject();
                        // Each contact becomes an object with an id key and each email an object
                        // with an email key; for example, two valid rows give emails_to_send with
                        // two such objects and users_to_send as an empty array.
                        jsonIndividualObject.put("id", contactArray.get(nCount));
                        usersToSend.put(jsonIndividualObject);
                    }

                    for (int nCount = 0; nCount < emailArray.size(); nCount++) {
                        JSONObject jsonIndividualObject = new JSONObject();
                        jsonIndividualObject.put("email", emailArray.get(nCount));
                        emailsToSend.put(jsonIndividualObject);
                    }

                    jsonObjectParams.put("users_to_send", usersToSend);
                    jsonObjectParams.put("emails_to_send", emailsToSend);

                    jsonObjectParams.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Send Invite Message Param =  " + jsonObjectParams.toString());

                    AppResponse appResponse = handler.putJSONData(csURL, jsonObjectParams.toString(), true);


                    // Any status other than 200 is reported as what = -1, which shows the network
                    // failure text.
                    if (appResponse.getStatusCode() == 200) {

                        // The body is read line by line, each line followed by the system line
                        // separator, and the whole text is parsed as one JSON object; a parse
                        // error lands in the catch below.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer response = new StringBuffer("");
                        String line = "";

                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                response.append(line + lineSeparator);
                            }
                        } finally {
                            reader.close();
                        }
                        String csJSONString = response.toString();
                        Log.e(AppConstants.TAG, csJSONString);
                        JSONObject jsondata = new JSONObject(csJSONString);

                        // The handler's what codes are 1 for a parsed JSONObject, 0 for a failure
                        // message string and -1 with no payload.
                        sendMessageHandler.obtainMessage(1, jsondata).sendToTarget();

                    } else {
                        sendMessageHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including an unreadable or non-JSON body, is shown to the
                    // user as the network failure text.
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    sendMessageHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch the UI; it dismisses the dialog first for every outcome.
     */
    Handler sendMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    Log.e("Debug Trace", jsonObject.toString());
                    if (jsonObject.has("status")) {
                        String csStatus = jsonObject.getString("status");
                        // Any other status value only closes the dialog and leaves the screen
                        // open.
                        if (csStatus.equalsIgnoreCase("success")) {

                            // getJSONArray throws if the contact key is missing; the JSONException
                            // catch below turns that into a message box, and the screen stays
                            // open.
                            JSONArray jsonArray = jsonObject.getJSONArray("contact");

                            if (jsonArray != null)
                                for (int nCount = 0; nCount < jsonArray.length(); nCount++) {

                                    JSONObject jsonIndividualObject = jsonArray.getJSONObject(nCount);
                                    final AppContact appcontact = new AppContact();

                                    // Each of these keys is required; a missing key ends the loop
                                    // through JSONException, after the earlier contacts have
                                    // already been handed to their threads.
                                    appcontact.csUserName = jsonIndividualObject.getString("username");
                                    appcontact.csUserID = jsonIndividualObject.getString("UserId");
                                    appcontact.csFirstName = jsonIndividualObject.getString("UserFirstName");
                                    appcontact.csLastName = jsonIndividualObject.getString("UserLastName");
                                    appcontact.nModifiedDate = jsonIndividualObject.getLong("RecModDate");
                                    appcontact.mediaInfo = new MediaInfo(jsonIndividualObject.getString("UserPhoto"));
                                    appcontact.csEJabberedId = MyXMPP.createEntityBareJID(jsonIndividualObject.getString("ejabberd_id"));

                                    // The current user is skipped by a case-insensitive user ID
                                    // comparison, so no invitation goes to the sender.
                                    if(! appcontact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                                        // Each invitation goes out on its own thread, so the toast
                                        // and finish below run without waiting for any of them; an
                                        // exception on such a thread is only printed.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    SendXMPPMessage(appcontact);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }



                                Toast.makeText(myContext, "Invitation Sent Successfully!", Toast.LENGTH_SHORT).show();
                                finish();
                        }
                    } else if (jsonObject.has("code")) {

                        // An error response is recognised by its code key, and the text shown
                        // comes from its Error key.
                        String csCode = jsonObject.getString("code");
                        CommonMethods.showMessageBox("", jsonObject.getString("Error"), myContext);

                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String)msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_response_failure), myContext);
            }
        }
    };

    /**
     * Builds one text message and sends it to a single contact over XMPP; it is called from a
     * worker thread.
     */
    public void SendXMPPMessage(AppContact appContact) {

        ArrayList<AppContact> arrMessageReceivers = new ArrayList<>();
        arrMessageReceivers.add(appContact);

        long nMessageRecTime = System.currentTimeMillis();
        // The ID joins the sender's user ID and the send time in milliseconds, while the message
        // itself stores the time in seconds.
        String messageID = AppConstants.appContact.csUserID + "_" + nMessageRecTime;


        String myName = AppConstants.appContact.csFirstName +  " " + AppConstants.appContact.csLastName;
        // The invitation text is a string resource filled in with the sender's first and last
        // name.
        String message = myContext.getResources().getString(R.string.id_invitation_message, myName);

        AppMessage appMessage = new AppMessage(
                messageID,
                AppConstants.appContact.csUserID,
                message,
                AppMessage.AppMessageType.eText,
                nMessageRecTime / 1000L,
                AppMessage.AppMessageStatus.eSending,
                true,
                true, false);

        // A connection is requested before the message is sent.
        WorkAppApplication.getInstance().ConnectXMPP();

        // Both IDs must parse as integers; a non-numeric ID throws NumberFormatException, which
        // the calling thread catches and prints, so that contact gets no message.
        int nNewFriendUserID = Integer.valueOf(arrMessageReceivers.get(0).csUserID);
        int nMyUserID = Integer.valueOf(AppConstants.appContact.csUserID);

        // Thread ID puts the smaller user ID first
        arrMessageReceivers.get(0).csThreadID = arrMessageReceivers.get(0).csUserID + "_" + AppConstants.appContact.csUserID;
        // For example, friend 42 and me 17: the default 42_17 is replaced by 17_42, while friend 5
        // and me 17 keeps 5_17.
        if(nNewFriendUserID > nMyUserID){
            arrMessageReceivers.get(0).csThreadID = AppConstants.appContact.csUserID + "_" + arrMessageReceivers.get(0).csUserID;
        }

        // The sender is appended after the thread ID is set, so the list passed on is recipient
        // first and sender second, while the target JID and the thread ID come from the recipient.
        arrMessageReceivers.add(AppConstants.appContact);

        WorkAppApplication.getInstance().newMyXMPP.sendMessage(appMessage, arrMessageReceivers, arrMessageReceivers.get(0).csEJabberedId, arrMessageReceivers.get(0).csThreadID);

    }
}
