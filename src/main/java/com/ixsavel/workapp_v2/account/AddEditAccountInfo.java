/*
 * Loads and saves a user's account settings against a server, for a screen that supplies a Context
 * and an AccountSettingInfo that it shares with this object. Each public operation shows a
 * non-cancelable progress dialog, sends a JSON PUT on a background thread, and posts the outcome
 * to a Handler. In that message, what 1 carries the parsed body and what 0 carries a failure
 * string. The handlers dismiss the dialog, copy results into the shared AccountSettingInfo or into
 * local preferences and the app-wide contact, and report through the listener, which must be set
 * before a response arrives. The three Update methods each build the data for one step and pass it
 * to UpdateAccountSettings, which remembers the step so its handler knows which local save to run.
 */
package com.ixsavel.workapp_v2.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditAccountInfo {
	
	Context myContext;
    
	/**
	 * Kept by reference and shared with the caller. GetAccountDetail fills it in place, and the
	 * Update methods read from it, so the caller's edits to this same object are what gets sent.
	 */
	AccountSettingInfo accountSettingInfo;
    /**
     * Holds the avatar parsed by the last load. It keeps its earlier value (null at first) when
     * the avatar has no "small" key, and that value still becomes profileImage.
     */
    MediaInfo mediaInfo;
    
	/**
	 * One dialog slot reused by every request. Each handler dismisses whatever dialog is held here
	 * when its message arrives.
	 */
	ProgressDialog progressDialog; 
	/**
	 * The handlers call this without a null check, so setListener must run before any response is
	 * handled.
	 */
	AddEditAccountInfoListener addEditAccountInfoListener = null;
	
	/**
	 * Set from "paypal_enabled" when account details load. It is true only for the string "1",
	 * with case ignored.
	 */
	boolean paypal_enabled =false;	
	/**
	 * Coordinates are kept as the server's strings, not parsed into numbers, and are copied into
	 * the address built on load.
	 */
	String csLatitude = "", csLongitude = "";
	/**
	 * Step name of the latest UpdateAccountSettings call. updateAccountDetailHandler reads it to
	 * choose which local save runs after a confirmed update.
	 */
	private String csStep;
	
	public AddEditAccountInfo(Context context,AccountSettingInfo accountSettingInfo){		
		myContext=context;		
		this.accountSettingInfo=accountSettingInfo;		
	}
	
	public void setListener(AddEditAccountInfoListener myAddVideoListener) {		
		addEditAccountInfoListener = myAddVideoListener;
	}
	
	/**
	 * Callbacks run on the handlers' thread. onGetAccountInfo follows a full account load, and
	 * onUpdate follows an update or an email change.
	 */
	public interface AddEditAccountInfoListener extends EventListener {	
		void onGetAccountInfo(AccountSettingInfo addEditAccountInfo);		
		void onGetPaymentGatewayList(ArrayList<AccountSettingInfo> accInfoList);
		void onUpdate(boolean isUpdated);
		 
	}
	
	/**
	 * Requests the account from "/acc" with only the language code in the body. The result arrives
	 * later at getAccountDetailHandler, so accountSettingInfo is not filled when this method
	 * returns.
	 */
	public void GetAccountDetail(){

		// The dialog is created on the calling thread, so this must be called from a thread that
		// can show UI. It stays up until the handler dismisses it.
		progressDialog = ProgressDialog.show(myContext, "",myContext.getResources().getString(R.string.id_account_settings), true);
		progressDialog.setCancelable(false);		
		progressDialog.setCanceledOnTouchOutside(false);		
		// The network call runs on its own thread because Android does not allow network I/O on
		// the main thread.
		Thread t = new Thread(new Runnable() {
			public void run() {

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {

					JSONObject requestJsonObject = new JSONObject();
					requestJsonObject.put("lang", CommonMethods.getLangCode());

					AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/acc", requestJsonObject.toString(),
							true);
					// Only status 200 counts as success. Any other status, even another 2xx code,
					// is reported with the generic network failure text.
					if (response.getStatusCode() == 200) {

						String responseText = response.getContentData();

						JSONObject responseJsonObject = new JSONObject(responseText);

						getAccountDetailHandler.obtainMessage(1, responseJsonObject).sendToTarget();

					} else {
					
					    getAccountDetailHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();

					}

				} catch (Exception e) {
					e.printStackTrace();
					String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					getAccountDetailHandler.obtainMessage(0, errorMessage).sendToTarget();
				}

			}

		});
		t.start();
	}
	
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and handleMessage runs on that thread.
	 */
	Handler getAccountDetailHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			// The dialog is dismissed first, so it closes on every outcome.
			progressDialog.dismiss();
											
			if (msg.what == 1) {
				
				try{
					
					OptionType optionType;
					
					JSONObject responseJsonObject = (JSONObject) msg.obj;
					// A body without "result" is the account record itself. A "result" object
					// means the server sent a status instead.
					if(!responseJsonObject.has("result")){
						
						// getString throws JSONException when a key is absent, so every field read
						// below must be present. Otherwise the whole load stops and the exception
						// text is shown.
						String cs_first_name = responseJsonObject.getString("firstname");
						String cs_last_name = responseJsonObject.getString("lastname");
						String cs_user_name = responseJsonObject.getString("username");
						String cs_email = responseJsonObject.getString("email");
						String cs_address = responseJsonObject.getString("address");
						String cs_mobile_number = responseJsonObject.getString("mobilenumber");
						String cs_dialing_code = responseJsonObject.getString("dialing_code");
						String cs_language = responseJsonObject.getString("langpref");
						String cs_city = responseJsonObject.getString("city");
						String cs_state = responseJsonObject.getString("state");
						String cs_area = responseJsonObject.getString("area");					
						String cs_country = responseJsonObject.getString("country");
						String cs_post_code = responseJsonObject.getString("postcode");
						String csBio = responseJsonObject.getString("UserDescription");
						JSONObject grandImage =responseJsonObject.getJSONObject("avatar");	
						
						String cs_gender = responseJsonObject.getString("gender");
						String cs_year_of_birth = responseJsonObject.getString("dob");
						
						String cs_terms_agree= responseJsonObject.getString("tcagree");
						String cs_time_zone=  responseJsonObject.getString("UserTimeZone");
						String cs_public_key=  responseJsonObject.getString("PublicKey");
						String cs_private_key=  responseJsonObject.getString("PrivateKey");
						String cs_street_address= responseJsonObject.getString("street_address");
						
						String cs_paypal_enabled = responseJsonObject.getString("paypal_enabled");
						// "1" or "1" in any case gives true. "0", "" and "true" give false.
						paypal_enabled = cs_paypal_enabled.equalsIgnoreCase("1");
						
						csLatitude = responseJsonObject.getString("latitude");
						csLongitude = responseJsonObject.getString("longitude");
						
						String csMsgNotify =  responseJsonObject.getString("msgnotify");
						String csPrfnotify =  responseJsonObject.getString("prfnotify");
						String csCountryId = responseJsonObject.getString("PaypalCurrencyCountryId");
						String csUserprofileVisibilityInd =  responseJsonObject.getString("UserProfileVisibilityInd");
						
						
										
						// Only an avatar with "small" replaces mediaInfo, and it then also needs
						// "medium" and "large". "order" is optional and defaults to -1, so
						// {"small":"a","medium":"b","large":"c"} yields order -1.
						if (grandImage.has("small"))
						{
							String small = grandImage.getString( "small" );
							String medium = grandImage.getString( "medium" );
							String large = grandImage.getString( "large" );
							int order =  -1;
							if ( grandImage.has( "order" ) )
								order = grandImage.getInt( "order" );
							mediaInfo = new MediaInfo( order, small, medium, large );
						}
						
						// Fresh contact and address objects replace the ones on accountSettingInfo
						// rather than being merged into them.
						ContactInfo myContact=new ContactInfo();
						myContact.csPhoneNumber=cs_mobile_number;
						myContact.csEmailAddress=cs_email;
						myContact.csDialCode=cs_dialing_code;						

						AddressInfo addInfo = new AddressInfo();
						addInfo.csLocation=cs_address;
						addInfo.csStreetAddress = cs_street_address;
						addInfo.csLatitude = csLatitude;
						addInfo.csLongitude = csLongitude;						
						addInfo.csPostalCode = cs_post_code;
						addInfo.csCity = cs_city;
						addInfo.csArea = cs_area;
						addInfo.csState = cs_state;
						addInfo.csCountry = cs_country;
						
						
						accountSettingInfo.csFirstName = cs_first_name;
						accountSettingInfo.csLastName = cs_last_name;							
						accountSettingInfo.csBirthYear = cs_year_of_birth;
						accountSettingInfo.csBiography = csBio;
						accountSettingInfo.csGender = cs_gender;
						// True only when "prfnotify" is "2". UpdateOtherDetail writes the flag
						// back as "2" or "1".
						accountSettingInfo.isNotificationEmail = csPrfnotify.equalsIgnoreCase("2");						
						accountSettingInfo.contactInfo = myContact;
						accountSettingInfo.addressInfo = addInfo;
						
						// The raw visibility and currency country ids are mapped to option objects
						// through the helper lookups before they are stored.
						optionType = CommonXRefMethods.getProfileVisibilityList(csUserprofileVisibilityInd,myContext);
						accountSettingInfo.currencyCountry = CommonMethods.getSelectedCountry(csCountryId,myContext);
						accountSettingInfo.visibilityOption = optionType;
						accountSettingInfo.profileImage= mediaInfo;
						
						// Fires only for a full record. The status branch below never calls the
						// listener, so the caller gets no callback on that path.
						addEditAccountInfoListener.onGetAccountInfo( accountSettingInfo);	
													 
					}else{		
								
							JSONObject responseInnerObject = responseJsonObject.getJSONObject("result");
						
							String cs_status = responseInnerObject.getString("status");
							
								 // A non-success status is shown only when the result also has
								 // "code", and then its "reason" is displayed. A "success" status,
								 // or a failure without "code", shows nothing.
								 if ( !cs_status.equalsIgnoreCase("success") )
							     {
							     	if ( responseInnerObject.has("code") )
							         {
							     		String cs_code = responseInnerObject.getString("code");
							             String failureMessage  = responseInnerObject.getString("reason");										
										 CommonMethods.showMessageBox("",failureMessage, myContext);
							     		
							     		
							     	 }
							     }
						}
					
				} catch (JSONException e) {
					String failureMessage = e.getMessage();
					CommonMethods.showMessageBox("",failureMessage, myContext);
				} catch (Exception e) {
					  String failureMessage = e.getMessage();
				CommonMethods.showMessageBox("",failureMessage, myContext);
				}		
						
				}
				else if ( msg.what == 0 )
				{
					String failureMessage = (String) msg.obj;
					CommonMethods.showMessageBox("",failureMessage, myContext);
				}
			
			
		}
	};

	
	/**
	 * Sends first name, last name, description, birth year, avatar and gender as the "personal"
	 * step.
	 */
	public void UpdatePersonalDetail(){		
				
		try {
			JSONObject jsonObjectAccount = new JSONObject();
				
			    jsonObjectAccount.put( "firstname", accountSettingInfo.csFirstName );
				jsonObjectAccount.put( "lastname", accountSettingInfo.csLastName );
				jsonObjectAccount.put( "description", accountSettingInfo.csBiography );
				jsonObjectAccount.put( "dob", accountSettingInfo.csBirthYear );
				
				// The image key is always present. It carries the avatar's csMediaFull value, or
				// an empty string when no avatar is set.
				if (accountSettingInfo.profileImage !=null)
				{
					jsonObjectAccount.put("image", accountSettingInfo.profileImage.csMediaFull);										
				}
				else{
					
					jsonObjectAccount.put("image", "");
				}				
				
				jsonObjectAccount.put("gender", accountSettingInfo.csGender );
							
				UpdateAccountSettings(jsonObjectAccount,"personal");
				
			
			} catch (JSONException e) {
				// A failure while building the body goes to the same handler as a network failure,
				// so the user sees the generic message.
				e.printStackTrace();
				String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
				updateAccountDetailHandler.obtainMessage(0, errorMessage).sendToTarget();
			}	
	    }
	
	/**
	 * Sends address, coordinates, contact details, default currency country and the notification
	 * choice as the "detail" step. addressInfo, contactInfo and currencyCountry are dereferenced,
	 * so they must be non-null, as they are after a successful load.
	 */
	public void UpdateOtherDetail(){		
		
		try {
			JSONObject jsonObjectAccount = new JSONObject();
			jsonObjectAccount.put("address", accountSettingInfo.addressInfo.csLocation);
			jsonObjectAccount.put("street_address",accountSettingInfo.addressInfo.csStreetAddress);
			jsonObjectAccount.put("latitude", accountSettingInfo.addressInfo.csLatitude);
			jsonObjectAccount.put("longitude", accountSettingInfo.addressInfo.csLongitude);
			jsonObjectAccount.put("area", accountSettingInfo.addressInfo.csArea);
			jsonObjectAccount.put("country", accountSettingInfo.addressInfo.csCountry);
			jsonObjectAccount.put("city", accountSettingInfo.addressInfo.csCity);
			jsonObjectAccount.put("state",accountSettingInfo.addressInfo.csState);
			jsonObjectAccount.put("postal_code", accountSettingInfo.addressInfo.csPostalCode);
			// The currency country read from "PaypalCurrencyCountryId" on load is sent back under
			// the key "DefaultCurrencyCountryId".
			jsonObjectAccount.put("DefaultCurrencyCountryId", accountSettingInfo.currencyCountry.csCountryID);			
			
			jsonObjectAccount.put("dialing_code", accountSettingInfo.contactInfo.csDialCode);
			jsonObjectAccount.put("mobilenumber", accountSettingInfo.contactInfo.csPhoneNumber);		
			jsonObjectAccount.put("email", accountSettingInfo.contactInfo.csEmailAddress);
			
			// true gives "2" and false gives "1", matching how "prfnotify" is read on load.
			jsonObjectAccount.put("notify", accountSettingInfo.isNotificationEmail?"2":"1");
						
			UpdateAccountSettings(jsonObjectAccount,"detail");
				
			} catch (JSONException e) {
				e.printStackTrace();
				String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
				updateAccountDetailHandler.obtainMessage(0, errorMessage).sendToTarget();
			}	
	    }
	
	
	/**
	 * Sends the visibility choice together with the current, new and confirmation passwords as the
	 * "privacy" step. visibilityOption must be non-null.
	 */
	public void UpdatePrivacyDetail(){		
		
		try {
			JSONObject jsonObjectAccount = new JSONObject();			
			jsonObjectAccount.put("UserProfileVisibilityInd", accountSettingInfo.visibilityOption.csOptionID);			
		    jsonObjectAccount.put("pwcurrent", accountSettingInfo.csCurrentPassword);		     
		    jsonObjectAccount.put("password", accountSettingInfo.csNewPassword);
		    jsonObjectAccount.put("pwverify", accountSettingInfo.csConfirmPassword);				
			
		   UpdateAccountSettings(jsonObjectAccount,"privacy");
			} catch (JSONException e) {
				e.printStackTrace();
				String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
				updateAccountDetailHandler.obtainMessage(0, errorMessage).sendToTarget();
			}	
	    }
	
			
	/**
	 * Wraps a step's data as {"data":…, "lang":…, "step":…} and PUTs it to "/updateacc".
	 * updateAccountDetailHandler handles the answer.
	 */
	public void UpdateAccountSettings( final JSONObject dataObject, final String csStep){
		
		// Stored before the thread starts, so the handler, which runs later, knows which step the
		// response belongs to.
		this.csStep = csStep;
		
		progressDialog = ProgressDialog.show(myContext, "",myContext.getResources().getString(R.string.id_account_settings), true);		
		progressDialog.setCancelable(false);		
		progressDialog.setCanceledOnTouchOutside(false);
		
		Thread t = new Thread(new Runnable() {
			public void run() {

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					
					String lang = CommonMethods.getLangCode();
					
					JSONObject requestJsonObject = new JSONObject();					
					// The data is nested as a JSON object, not as a string.
					requestJsonObject.put("data", dataObject);				 
					requestJsonObject.put("lang",lang);
					requestJsonObject.put("step",csStep);
								
					AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateacc", requestJsonObject.toString(),true);
					if (response.getStatusCode() == 200) {
						
						String responseString = response.getContentData();						
						Logger.errorLog(responseString);

						JSONObject responseJsonObject = new JSONObject(responseString);
						updateAccountDetailHandler.obtainMessage(1, responseJsonObject).sendToTarget();
					} else {
										
						updateAccountDetailHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					updateAccountDetailHandler.obtainMessage(0, errorMessage).sendToTarget();
				}

			}

		});
		t.start();

	}
	
	Handler updateAccountDetailHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			progressDialog.dismiss();
			
		if (msg.what == 1) {
			
			try{
				
				JSONObject responseJsonObject = (JSONObject) msg.obj;				
				// A body without "result" produces no callback and no message. Only the dialog is
				// closed.
				if(responseJsonObject.has("result")){
					
				JSONObject responseInnerObject = responseJsonObject.getJSONObject("result");
				
				if (responseInnerObject.has("message")) {					
					
					// Only "Yes", with case ignored, counts as success. Any other message calls
					// onUpdate(false). A result with neither "message" nor "reason" produces
					// nothing.
					if (responseInnerObject.getString("message").equalsIgnoreCase("Yes")) {	
														
						// Any step other than "personal" or "detail" falls through to the privacy
						// save. A new step name therefore needs its own branch here.
						if(csStep.equalsIgnoreCase("personal")){
							
							// Local copies change only after the server confirms, so values the
							// server rejected are never written to preferences.
							savePersonalInfoInPreferences(accountSettingInfo);
							
						}else if (csStep.equalsIgnoreCase("detail")){
														
							saveContactDetailInfoInPreferences(accountSettingInfo);
							
						}else{
							
							savePrivacyInfoInPreferences(accountSettingInfo);
							
						}			
						 
						addEditAccountInfoListener.onUpdate(true);
					} else {
						addEditAccountInfoListener.onUpdate(false);
					}
				}else if (responseInnerObject.has("reason")){
					
					String failureMessage = responseInnerObject.getString("reason");
					CommonMethods.showMessageBox("",failureMessage,myContext);	
					
				}
				
			}				
				
			} catch (JSONException e) {
				String failureMessage = e.getMessage();
				CommonMethods.showMessageBox("",failureMessage, myContext);
			}
					
			}
			else if ( msg.what == 0 )
			{
				String failureMessage = (String) msg.obj;
				CommonMethods.showMessageBox("",failureMessage, myContext);
			}
		
		
	}
	};
	
	/**
	 * Asks "/changeemail" to move the account from csMerchantEmail to csNewEmail, with
	 * csCurrentPassword as proof. Unlike the Update methods, the body is built inside the
	 * background thread.
	 */
	public void ChangeEmail(){

		progressDialog = ProgressDialog.show(myContext, "",myContext.getResources().getString(R.string.id_change_email), true);		
		progressDialog.setCancelable(false);		
		progressDialog.setCanceledOnTouchOutside(false);		
		Thread t = new Thread(new Runnable() {
			public void run() {

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
						
					    JSONObject requestJsonObject = new JSONObject();
					    JSONObject jsonObject = new JSONObject();
					    
						jsonObject.put("current_email", accountSettingInfo.csMerchantEmail);
						jsonObject.put("new_email", accountSettingInfo.csNewEmail);
						jsonObject.put("password", accountSettingInfo.csCurrentPassword);
						requestJsonObject.put("data", jsonObject);							
				    	requestJsonObject.put("lang",  CommonMethods.getLangCode());
					  
					
					AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/changeemail",requestJsonObject.toString(), true);
					if (response.getStatusCode() == 200) {
						
						String responseString = response.getContentData();
						Logger.errorLog(responseString);
						JSONObject responseJsonObject = new JSONObject(responseString);

						changeEmailAddressHandler.obtainMessage(1, responseJsonObject).sendToTarget();

					} else {

						changeEmailAddressHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();

				    }

				} catch (Exception e) {
					e.printStackTrace();
					String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					changeEmailAddressHandler.obtainMessage(0, errorMessage).sendToTarget();
				}

			}

		});
		t.start();

	}
	 
	Handler changeEmailAddressHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			progressDialog.dismiss();
											
			if (msg.what == 1) {
				
				try{
					JSONObject responseJsonObject = (JSONObject) msg.obj;
					if(responseJsonObject.has("result")){
								
					
					JSONObject responseInnerObject = responseJsonObject.getJSONObject("result");
						
						String cs_status = responseInnerObject.getString("status");
																			 
							 // Success calls onUpdate(true). On failure, "reason" is shown only
							 // when "code" is present, and onUpdate is not called.
							 if ( cs_status.equalsIgnoreCase("success") ){

								 addEditAccountInfoListener.onUpdate(true);
						     }else{
							 		if ( responseInnerObject.has("code") )
							         {
							         	String cs_code = responseInnerObject.getString("code");
							         
							         	String failureMessage = responseInnerObject.getString("reason");										
							         		CommonMethods.showMessageBox("",failureMessage, myContext);
							         }									        									     	
							}									   
							}
					
				} catch (JSONException e) {
					String failureMessage = e.getMessage();
					CommonMethods.showMessageBox("",failureMessage, myContext);
				}	
			}
				else if ( msg.what == 0 ){
				String failureMessage = (String) msg.obj;
				CommonMethods.showMessageBox("",failureMessage, myContext);
				
			}	
		 }
	  };
	  
	  /**
	   * Copies the confirmed names into preferences and into the app-wide contact held in
	   * AppConstants.appContact.
	   */
	  private void savePersonalInfoInPreferences(AccountSettingInfo accountSettingInfo){
		 	  
			MyPreferences myPreferences = new MyPreferences(myContext);
			myPreferences.updateFirstName(accountSettingInfo.csFirstName);
			myPreferences.updateLastName(accountSettingInfo.csLastName); 	
			myPreferences.updateIsDetailAdded(true);
			
			AppConstants.appContact.csFirstName = accountSettingInfo.csFirstName;
			AppConstants.appContact.csLastName = accountSettingInfo.csLastName;	
		}
	  
	  private void saveContactDetailInfoInPreferences(AccountSettingInfo accountSettingInfo){
			 	  
			MyPreferences myPreferences = new MyPreferences(myContext);
			// The email is stored as the user name, both in preferences and on appContact.
			myPreferences.updateUserName(accountSettingInfo.contactInfo.csEmailAddress);
			myPreferences.updateDialCode(accountSettingInfo.contactInfo.csDialCode);
			myPreferences.updateMobileNumber(accountSettingInfo.contactInfo.csPhoneNumber); 
			myPreferences.updateIsDetailAdded(true);
			
			
			AppConstants.appContact.csUserName = accountSettingInfo.contactInfo.csEmailAddress;
		    // A new AddressInfo carrying only latitude, longitude and location replaces
		    // appContact's address. Its other address fields keep whatever AddressInfo's
		    // constructor sets.
		    AddressInfo addressInfo = new AddressInfo();		
		    addressInfo.csLatitude = accountSettingInfo.addressInfo.csLatitude;
			addressInfo.csLongitude = accountSettingInfo.addressInfo.csLongitude;
			addressInfo.csLocation=accountSettingInfo.addressInfo.csLocation;
			
			AppConstants.appContact.addressInfo = addressInfo;
			
			// A separate ContactInfo copy is used, so later edits to
			// accountSettingInfo.contactInfo do not reach appContact.
			ContactInfo myContact=new ContactInfo();
			myContact.csEmailAddress = accountSettingInfo.contactInfo.csEmailAddress;
			myContact.csDialCode = accountSettingInfo.contactInfo.csDialCode;
			myContact.csPhoneNumber = accountSettingInfo.contactInfo.csPhoneNumber;
			
			AppConstants.appContact.contactInfo = myContact;			
		}
	  
	    private void savePrivacyInfoInPreferences(AccountSettingInfo accountSettingInfo){
		 	  
			MyPreferences myPreferences = new MyPreferences(myContext);
			// The password is stored only when both the new and the confirmation values are
			// non-empty. A privacy update that changes only visibility leaves the stored password
			// unchanged. A null value in either field throws here.
			if(accountSettingInfo.csConfirmPassword.length() > 0 && accountSettingInfo.csNewPassword.length() > 0){
			
				myPreferences.updatePassword(accountSettingInfo.csConfirmPassword);
				myPreferences.updateIsDetailAdded(true);
				AppConstants.appContact.csPassword = accountSettingInfo.csConfirmPassword;
			}  	
					
		}
	    
  }
