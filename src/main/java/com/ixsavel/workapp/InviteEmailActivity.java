/*
 * Collects email addresses in rows the user can add and remove, checks them, and sends them to the
 * server's invite endpoint. When the server answers, it sends an XMPP chat invitation to each
 * contact it returns, other than the signed-in user. The send button runs populateSendJSON and
 * then sendMessageToServer, which does the network call on a worker thread and passes the result
 * to sendMessageHandler on the main thread. The handler closes the progress dialog, starts one
 * thread per contact to call SendXMPPMessage, and then finishes the activity. The addEmails list
 * and the on-screen rows stay in the same order.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AddEmail;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows report their remove button through onEditButtonClick, which this class gets by implementing
 * AddEmail.editClickListener.
 */
public class InviteEmailActivity extends Activity implements AddEmail.editClickListener {
	LinearLayout layout_emails, btn_add;
	TextView text_send, text_cancel;
	InviteEmailActivity myContext;
	ProgressDialog progressDialog;
	
	/**
	 * Rows are kept in screen order, so an index found while checking addresses also identifies
	 * the row to focus.
	 */
	ArrayList<AddEmail> addEmails = new ArrayList<AddEmail>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window is first
		// built.
		if(CommonMethods.isBuildBelowLollipop()){
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_invite_email);
		Logger.writeErrorLog(this, getClass().getSimpleName()+": class started");
		init();
	}



	public void init(){
		// The activity is kept here so that the anonymous listeners and the worker thread can
		// reach it.
		myContext = this;
		layout_emails = (LinearLayout) findViewById(R.id.layout_emails);
		btn_add = (LinearLayout) findViewById(R.id.btn_add);

		text_send = (TextView) findViewById(R.id.text_send);
		text_cancel = (TextView) findViewById(R.id.text_cancel);

		// Capitalize only the first letter of the button labels
		String str_send = text_send.getText().toString();
		String str_cancel = text_cancel.getText().toString();
		// For example, "SEND" becomes "Send". Both labels must be non-empty for substring(0, 1) to
		// work.
		str_send = str_send.substring(0, 1).toUpperCase() + str_send.substring(1).toLowerCase();
		str_cancel = str_cancel.substring(0, 1).toUpperCase() + str_cancel.substring(1).toLowerCase();

		text_send.setText(str_send);
		text_cancel.setText(str_cancel);

		AddEmail addEmail;

		// The screen always starts with one empty row.
		addEmail=new AddEmail(myContext);
		addEmail.addEmailRow(layout_emails);
		addEmail.setListener(this);
		addEmails.add(addEmail);

		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonMethods.hideSoftKeyboard(myContext);
				finish();
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddEmail addEmail;
				// Each click on add appends one more row and registers this activity as its
				// listener.
				addEmail=new AddEmail(myContext);
				addEmail.addEmailRow(layout_emails);
				addEmail.setListener(myContext);
				addEmails.add(addEmail);
			}
		});

		text_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> email_addresses = new ArrayList<String>();
				AddEmail addEmail;
				// Holds the index of the last row that failed the check, or -1 if every row
				// passed. For rows valid, invalid, valid, it ends at 1.
				int isEmailValid=-1;
				for(int i = 0; i<addEmails.size();i++){
					addEmail = addEmails.get(i);
					String recipientEmailAddress = addEmail.getEmailAddress().trim().toLowerCase();
					if(CommonMethods.isValidEmail(recipientEmailAddress)){
						addEmail.setTextValidColor();
						email_addresses.add(recipientEmailAddress);
					}else{
						isEmailValid=i;
						addEmail.setTextColorGray();
					}
				}

				// There are three outcomes. With no valid address, the "must provide" message
				// shows, even if some rows are invalid. With some valid and any invalid, the last
				// invalid row gets focus, the "not valid" message shows, and nothing is sent. With
				// all rows valid, the addresses are sent.
				if (email_addresses.size()>0){
					if(isEmailValid>=0){
						addEmails.get(isEmailValid).requestFocus();
						CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
					}else{
						populateSendJSON(email_addresses);
					}
				}else{					
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_must_provide_atleast_one_email), myContext);					
				}
			}
		});
	}


	@Override
	public void onEditButtonClick(long uniqueKey) {
		// Removing the only row closes the screen rather than leaving it with no rows.
		if(addEmails.size()==1){
			CommonMethods.hideSoftKeyboard(myContext);
			finish();
			return;
		}
		// The key must belong to a row in addEmails, because a result of -1 cannot be used as an
		// index.
		int editPosition = getEmailPosition(uniqueKey);
		AddEmail addEmail=addEmails.get(editPosition);
		addEmail.removeFromView();
		addEmails.remove(editPosition);
	}

	/**
	 * Scans every row and returns the index of the last one whose key matches, or -1 if none does.
	 */
	public int getEmailPosition(long uniqueKey) {
		AddEmail addEmail;
		int editPosition = -1;
		for(int i=0;i<addEmails.size();i++){
			addEmail = addEmails.get(i);
			addEmail.getEmailAddress();
			if(uniqueKey==addEmail.getUniqueKey()){
				editPosition = i;
			}
		}
		return editPosition;
	}


	public void populateSendJSON(ArrayList<String> email_addresses){
		CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_NEW", "Message", "Send_Attachments");

		// toContactUserID stays empty, so users_to_send goes out as an empty array.
		final ArrayList toContactUserID = new ArrayList();		
		final ArrayList emailIDForPOP3_IMAP_Accounts=new ArrayList();

		if(email_addresses.size()>0){
			sendMessageToServer(toContactUserID, email_addresses, emailIDForPOP3_IMAP_Accounts);
		}
	}

	public void sendMessageToServer(ArrayList toList, ArrayList email_addresses, ArrayList emailIDForPOP3_IMAP_Accounts ){
		// The dialog cannot be cancelled and stays up until sendMessageHandler dismisses it. Every
		// run of the thread that ends normally or with an Exception posts exactly one message.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_sending_message), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);	

		// Android does not allow network calls on the main thread, so the request runs on a new
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {				
				HttpAppRequest request = new HttpAppRequest(myContext);
				try {
					JSONObject JSONObjectToParse = new JSONObject();
					JSONArray array = new JSONArray();
					JSONArray array_email_address = new JSONArray();

					for (int i = 0; i < toList.size(); i++) {
						JSONObject userObject = new JSONObject();
						userObject.put("id", toList.get(i));
						array.put(userObject);
					}
					
					for (int i = 0; i < email_addresses.size(); i++) {
						JSONObject userObject = new JSONObject();
						userObject.put("email", email_addresses.get(i));
						array_email_address.put(userObject);
					}

					JSONObjectToParse.put("users_to_send", array);
					JSONObjectToParse.put("emails_to_send", array_email_address);
					
					JSONObjectToParse.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Send Invite Message Param =  "+ JSONObjectToParse.toString());
										
					AppResponse  mResponse = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/invite", JSONObjectToParse.toString(), true);

					// Only HTTP 200 is read. Any other status posts what = -1.
					if(mResponse.getStatusCode() == HttpURLConnection.HTTP_OK){

						BufferedReader rd = null;
						StringBuffer sb = null;
						String line = "";
						rd = new BufferedReader(new InputStreamReader(
								mResponse.getContent()));
						sb = new StringBuffer("");
						String systemLineSeparator = System
								.getProperty("line.separator");
						// while loop using to get whole response (For Response of
						// Http post)...
						try {
							// readLine drops line endings, so a separator is added back. A body
							// that is not a JSON object throws at the parse below and ends up as
							// what = 0.
							while ((line = rd.readLine()) != null) {

								sb.append(line + systemLineSeparator);
							}
						} finally {
							rd.close();
						}
						String responseString = sb.toString();
						Log.e(AppConstants.TAG,responseString);					
						JSONObject mainObjectResponse = new JSONObject(responseString);			
						// The message codes are: 1 carries the parsed response, 0 carries an error
						// string, and -1 means a status other than 200.
						sendMessageHandler.obtainMessage(1, mainObjectResponse).sendToTarget();
					}else{
						sendMessageHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String msg = myContext.getResources().getString(R.string.id_network_response_failure);					
					sendMessageHandler.obtainMessage(0, msg).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, the
	 * main thread, so handleMessage can safely update the UI.
	 */
	Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, whatever the outcome.
			progressDialog.dismiss();
			if(msg.what==1){
				try {
					JSONObject mResponseObject = (JSONObject)msg.obj;
					Log.e("Invite Log",mResponseObject.toString());
					if(mResponseObject.has("status")){
						// Each entry in "contact" becomes an AppContact, with username used for
						// both name and email. A missing key throws JSONException, which shows the
						// exception text and leaves the screen open. A status other than "success"
						// shows nothing.
						if(mResponseObject.getString("status").equalsIgnoreCase("success")){
							JSONArray mJSONArray = mResponseObject.getJSONArray("contact");
							
							if(mJSONArray!=null){
								for(int i=0;i<mJSONArray.length();i++){
									JSONObject mObject = mJSONArray.getJSONObject(i);
									final AppContact appcontact = new AppContact();
									appcontact.csUserName = mObject.getString("username");
									appcontact.csEmail = mObject.getString("username");
									appcontact.csUserID = mObject.getString("UserId");
									appcontact.csFirstName = mObject.getString("UserFirstName");
									appcontact.csLastName = mObject.getString("UserLastName");
									appcontact.nModifiedDate = mObject.getLong("RecModDate");
									appcontact.mediaInfo = new MediaInfo(mObject.getString("UserPhoto"));
									
									appcontact.csEJabberedId = MyXMPP.createEntityBareJID(mObject.getString("ejabberd_id"));
									
									// The signed-in user is skipped, and every other contact gets
									// its own thread, so one failed send does not stop the others.
									if(!appcontact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){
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
							}							
							// The activity closes without waiting for the XMPP threads, which keep
							// running.
							finish();
						}
					}else if(mResponseObject.has("code")){
						mResponseObject.getString("code");
						CommonMethods.showMessageBox("", mResponseObject.getString("Error"),myContext);
					}
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(),myContext);
				}
			}else if(msg.what==0){
				CommonMethods.showMessageBox("", (String)msg.obj,myContext);
			}else if(msg.what==-1){
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_response_failure),myContext);
			}
		}
	};

	
	public void SendXMPPMessage(AppContact appcontact){
		
		ArrayList<AppContact> arrayContact = new ArrayList<AppContact>();
		arrayContact.add(appcontact);
		
		long messageIdTS=System.currentTimeMillis();
		// The ID is the sender's user ID plus the send time in milliseconds, such as "42_1234567".
		// The message timestamp below uses the same time in seconds.
		String messageId=AppConstants.appContact.csUserID+"_"+messageIdTS;

		String lName=AppConstants.appContact.csFirstName+" "+AppConstants.appContact.csLastName;
		String message_body = myContext.getResources().getString(R.string.id_invitation_message,lName);
		
		AppMessage appMessage= new AppMessage(messageId, AppConstants.appContact.csUserID, message_body, AppMessage.AppMessageType.eText, messageIdTS/1000, AppMessage.AppMessageStatus.eSending, true, true, false);

		// The XMPP connection is requested before sending.
		WorkAppApplication.getInstance().ConnectXMPP();	

		// User IDs are parsed as integers. A non-numeric ID throws NumberFormatException, which
		// the calling thread catches.
		int threadIDCheckInt = Integer.valueOf(arrayContact.get(0).csUserID);
		int MyUserIDInt = Integer.valueOf(AppConstants.appContact.csUserID);					

		// Thread ID puts the smaller user ID first
		arrayContact.get(0).csThreadID = arrayContact.get(0).csUserID+"_"+AppConstants.appContact.csUserID;
		if(threadIDCheckInt > MyUserIDInt)
			arrayContact.get(0).csThreadID = AppConstants.appContact.csUserID+"_"+arrayContact.get(0).csUserID;

		// The list becomes [contact, self]. The recipient JID and the thread ID both come from
		// element 0.
		arrayContact.add(AppConstants.appContact);
		WorkAppApplication.getInstance().newMyXMPP.sendMessage(appMessage, arrayContact, arrayContact.get(0).csEJabberedId, arrayContact.get(0).csThreadID);
	}
}
