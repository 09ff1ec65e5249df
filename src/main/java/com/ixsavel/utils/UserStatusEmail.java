package com.ixsavel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.dialogs.SendEmailDialog;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User defined Class follow the UserStatusEmail Popup and calling the service for EmailInActiveUser().
 * Web service will call with parameters (Email and Message).
 */
public class UserStatusEmail {
	
	/**
	 * Must be set through setListener before a success or failure reply arrives, because the
	 * handler calls it directly.
	 */
	UserStatusEmailListener userStatusEmailListener;
	ProgressDialog progressDialog;
	Context myContext;		
	
	public UserStatusEmail(Context context){
		this.myContext = context;		
	}
	
	/**
	 * PopupSendStatusEmail(String).
	 * 
	 * @param csEmailAddress
	 */
	public void popupSendStatusEmail(final String csEmailAddress){
		// The dialog callback sends the request only when the typed text is non-empty. Otherwise
		// nothing happens.
		SendEmailDialog sendMail = new SendEmailDialog(myContext);
		sendMail.setName("info@mail.example", myContext.getString(R.string.id_workapp_suspended_account_msg));
		sendMail.setOnChangeListener(new SendEmailDialog.OnChangeListener() {
			
			public void onSendEmail(String text) {
				
				if(text.length()>0) {
					EmailInActiveUser(text, csEmailAddress);
				}
			}
		});		
		sendMail.show();		
	}
	
	/**
	 * Service Call: EmailInActiveUser.
	 * 
	 * @param csMessage
	 * @param csEmailAddress 
	 */
	public void EmailInActiveUser(final String csMessage, final String csEmailAddress){
		
		// The dialog cannot be cancelled by the user. It closes only in emailUserHandler, which
		// dismisses it for every message code, including -1.
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_send_email), true);
		progressDialog.setCancelable(false);  // don't want it to be cancelable. so only server response arrived
		progressDialog.setCanceledOnTouchOutside(false);// want to disable outside touchable
		
		new Thread(new Runnable() { // new instance creation for thread
				public void run() {
					HttpAppRequest appRequest = new HttpAppRequest(myContext);
					try {
						JSONObject jsonParams = new JSONObject();
						JSONObject jsonParamsData = new JSONObject();
						jsonParamsData.put("email", csEmailAddress);
						jsonParamsData.put("comments", csMessage);
						jsonParams.put("data", jsonParamsData);
						jsonParams.put("lang", CommonMethods.getLangCode());
						Log.e(AppConstants.TAG, "Email User Param = "+ jsonParams.toString());
						
						AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/inactiveaccountemail", 
																			jsonParams.toString(), true);
						if (appResponse.getStatusCode() == 200) {
							// Server response data get
							String content = appResponse.getContentData();	
							Log.e(AppConstants.TAG, content);
							JSONObject jsonObject = new JSONObject(content);
							emailUserHandler.obtainMessage(1, jsonObject).sendToTarget();
						} else {		
							// For -1 the handler only dismisses the dialog. No message is shown
							// and the listener is not called.
							emailUserHandler.sendEmptyMessage(-1); // from server if not come 200 status 
						}
					} catch (Exception e) {
						e.printStackTrace();
						String responseErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);					
						emailUserHandler.obtainMessage(0, responseErrorMsg).sendToTarget(); //from server if come internet issue and excepted error
					}
				}
		}).start();		
	}
	
	/**
	 * Email User Handler.
	 */
	Handler emailUserHandler = new Handler(){
		// Runs on the looper of the thread that built this object. The dialogs and message boxes
		// it shows need that to be the UI thread.
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A "data" object with status "success" reports success. A "data" object with
					// any other status shows nothing and does not call the listener. Only
					// "message" without "data" reports failure.
					if(jsonObject.has("data")){ // Condition check email send successfully using this
						JSONObject jsonObjectData = jsonObject.getJSONObject("data");
						if(jsonObjectData.getString("status").equalsIgnoreCase("success")){
							CommonMethods.showMessageBox("", jsonObject.getString("message"), myContext);
							userStatusEmailListener.onSendEmail(true);
						}
					} else if(jsonObject.has("message")){ // Condition check email send failure using this
						CommonMethods.showMessageBox("", jsonObject.getString("message"), myContext);
						userStatusEmailListener.onSendEmail(false);
					}					
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext); // Parsing error purpose using this
				} 
			} else if (msg.what == 0) {
				String csErrorHandling = (String) msg.obj;
				CommonMethods.showMessageBox("", csErrorHandling, myContext); // Network issue or exception error
			}
		};
	};
	
	/**
	 * Sets the listener notified about the result of the email request.
	 * 
	 * @param listener
	 */
	public void setListener(UserStatusEmailListener listener) {
		this.userStatusEmailListener = listener;
	}	
	
	/**
	 * Listener for the result of the email request.
	 */
	public interface UserStatusEmailListener extends EventListener {
		
		/**
		 * Called when the server has answered the email request.
		 * 
		 * @param isUpdated whether the email was sent successfully
		 */
		public void onSendEmail(boolean isUpdated);
	}
}
