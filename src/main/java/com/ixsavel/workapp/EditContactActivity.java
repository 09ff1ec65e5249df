/*
 * Shows one chat contact and lets the user save it, edit its nickname, remove it, block or unblock
 * it, call its number, or open its shared media. onCreate reads the contact and chat ID from the
 * intent, then wires the views and fills them from appContact. Network calls run on worker
 * threads: getUpdateContactInfo posts its reply to ContactInfoHandler, and updateContactList posts
 * to EditHandler. Both handlers run on the UI thread, where they dismiss the shared progressDialog
 * and update the views and the local store through MessageModuleParser. eContactUpdateOption and
 * isBlocked are set before a block, unblock or remove request and read again when its reply
 * arrives.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.xmpp.MyXMPP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class EditContactActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in init and used by the handlers, dialogs and onBackPressed, so init must run
	 * before any of them.
	 */
	EditContactActivity myContext;

	ImageView img_remove, img_block_unblock;

	TextView text_user_name, text_save, text_cancel, text_save_delete, text_block_unblock, text_media_count;
	EditText edit_nick_name;
	/**
	 * The block state the screen shows. A tap flips it before the request is sent, and EditHandler
	 * flips it back if the request fails.
	 */
	boolean isBlocked = false;
	ProgressDialog progressDialog;
	RelativeLayout layout_media_attachment;
	LinearLayout bottom_layout;
	/**
	 * Set to true after a successful server change; exitFromScreen returns it to the caller as the
	 * "isUpdated" extra.
	 */
	boolean isUpdated = false;
	/**
	 * Chooses between the "update" and "get" modes in getUpdateContactInfo. Both save paths set it
	 * to true before they call that method.
	 */
	boolean isUpdateInfo = false;
	ImageView profile_image;
	LinearLayout layout_call, layout_block_unblock, layout_remove;
	/**
	 * Used to count this chat's attachments and passed on to the media screen.
	 */
	String csChatID = "";
	MessageModuleParser messageModuleParser;
	View navigation;

	AppContact appContact = null;


	/**
	 * Which /cbu operation the pending request performs; eNone is the value before any action is
	 * chosen.
	 */
	public enum ContactUpdateOptions {
		eRemove,
		eBlock,
		eUnBlock,
		eNone
	}

	/**
	 * Written before updateContactList and read again by EditHandler when the reply arrives, so it
	 * must not change while a request is in flight.
	 */
	public ContactUpdateOptions eContactUpdateOption = ContactUpdateOptions.eNone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or it does not apply to
		// the inflated layout.
		if(CommonMethods.isBuildBelowLollipop()){
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contact);
		Logger.writeErrorLog(this,this.getClass().getSimpleName()+": class started");
		// The extras must be read before init, which counts attachments for csChatID, and before
		// populateContactInfo, which dereferences appContact.
		appContact = (AppContact) getIntent().getSerializableExtra("appContact");
		csChatID = getIntent().getStringExtra("csChatID");
		init();
		navigationBarInit();
		populateContactInfo();

	}

	@Override
	public void onBackPressed() {
		// On the last screen of the task, back asks whether to leave the app; otherwise it returns
		// a result to the previous screen.
		if(myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG,"This is root activity");
			exitMessage();
		}else{
			exitFromScreen();
		}

	}



	public void exitMessage() {
		try {

			final AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));

			dialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			dialog.setTitle(getResources().getString(R.string.id_confirm_exit));
			dialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.cancel();
				}
			});

			dialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public void exitFromScreen() {
		// The previous screen gets RESULT_OK in every case and decides from isUpdated whether it
		// needs to refresh.
		Intent intent = new Intent();
		intent.putExtra("isUpdated",isUpdated);
		setResult(RESULT_OK,intent);
		finish();
	}

	public void init() {


		// Set first, because the parser and the navigation bar both take this context.
		myContext = this;
		messageModuleParser = new MessageModuleParser(myContext);
		img_remove = (ImageView) findViewById(R.id.img_remove);
		img_block_unblock = (ImageView) findViewById(R.id.img_block_unblock);
		profile_image = (ImageView) findViewById(R.id.profile_image_group_member);
		text_save = (TextView) findViewById(R.id.text_save);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_user_name = (TextView) findViewById(R.id.textUserName);
		text_save_delete = (TextView) findViewById(R.id.text_save_delete);
		text_block_unblock = (TextView) findViewById(R.id.text_block_unblock);
		text_media_count = (TextView) findViewById(R.id.text_media_count);
		edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);
		layout_media_attachment = (RelativeLayout) findViewById(R.id.layout_media_attachment);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		layout_call = (LinearLayout) findViewById(R.id.layout_call);
		layout_remove = (LinearLayout) findViewById(R.id.layout_remove);
		layout_block_unblock = (LinearLayout) findViewById(R.id.layout_block_unblock);
		// The badge shows how many attachment messages the parser returns for this chat.
		text_media_count.setText(String.valueOf(messageModuleParser.getAllAttachmentMessage(csChatID).size()));



		layout_media_attachment.setOnClickListener(this);
		text_save.setOnClickListener(this);
		text_cancel.setOnClickListener(this);
		layout_call.setOnClickListener(this);
		layout_remove.setOnClickListener(this);
		layout_block_unblock.setOnClickListener(this);

	}

	public void navigationBarInit(){
		navigation = (View)findViewById(R.id.navigation);
		// The navigation bar instance is taken from the application rather than built here; this
		// screen only points it at its own view and marks the message tab.
		BottomNavigationBar navBar = BottomNavigationBar.get(this.getApplication());
		navBar.navigationBarInit(myContext,navigation);
		navBar.setEventName("SELECT_CONTACT");
		navBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
		navBar.setRequiredSave(false);

	}

	@Override
	public void onClick(View button) {
		int id = button.getId();

		// The keyboard is hidden before any action, so that dialogs and the next screen are not
		// covered by it.
		CommonMethods.hideSoftKeyboard(myContext);

		switch (id) {
		case R.id.text_cancel:{

			CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Header_Tab_Bar","Close");
			exitFromScreen();

		} break;

		case R.id.text_save:{
			edit_nick_name.getText().toString().trim();
			// Header save always sends an "update" request carrying the current nickname field.
			isUpdateInfo = true;
			getUpdateContactInfo();

		} break;

		case R.id.layout_media_attachment:{
			Intent mediaIntent = new Intent(myContext,MediaControllerActivity.class);
			mediaIntent.putExtra("csChatID",csChatID);
			startActivity(mediaIntent);

		} break;

		case R.id.layout_remove:{

			// This button has two roles: for a contact that is not added it offers to save it; for
			// an added contact it offers to delete it.
			if(appContact.isContactAdded == false) {
				AddContactMessage();
			}else {
				RemoveContactMessage();
			}
		} break;


		case R.id.layout_block_unblock:{

			// The toggle happens before the server answers. Example: false becomes true, the
			// option becomes eBlock, and "block" is sent; if that request fails, EditHandler
			// restores false.
			isBlocked = !isBlocked;

			if(isBlocked == true){
				eContactUpdateOption = ContactUpdateOptions.eBlock;

				CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts","Block");
			}else{
				eContactUpdateOption = ContactUpdateOptions.eUnBlock;
			}

			updateContactList();

		} break;

		case R.id.layout_call:{

			try {

				CallOnPhone();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} break;

		default:
			break;
		}
	}

////////////////////////////////Call Module//////////////////////////////////////

	public void CallOnPhone() {

		// Request code 500 is matched again in onRequestPermissionsResult, which continues to the
		// confirmation once the permission is granted.
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 500);
		} else {
			confirmCallOnMobile();
		}
	}

	public void confirmCallOnMobile() {
		try {

			final AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
			// Compares the start of the contact's number with the user's own dial code to choose
			// the charges warning. Example: own code "+44" and number "+447..." get the local
			// message; any other prefix gets the international one.
			if (appContact.contactInfo.csPhoneNumber.startsWith(AppConstants.appContact.contactInfo.csDialCode)) {
				dialog.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
			} else {
				dialog.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
			}

			dialog.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					callOnMobile();
					dialog.cancel();

				}
			});

			dialog.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			});
			dialog.show();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public void callOnMobile(){

		CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Call", "Enquired");

		// An empty number does nothing, apart from the analytics event already sent.
		if (appContact.contactInfo.csPhoneNumber.length() > 0) {
			try {
				// ACTION_CALL dials straight away without the dialer's confirmation and needs
				// CALL_PHONE. If the permission was withdrawn in the meantime, the
				// SecurityException text is shown as a toast.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + appContact.contactInfo.csPhoneNumber));
				startActivity(intent);
			} catch (SecurityException se) {
				Toast.makeText(myContext, se.getMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception er) {
				Toast.makeText(myContext, er.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 500:
			// grantResults can be empty when the permission request is interrupted, so its length
			// is checked before index 0 is read.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				confirmCallOnMobile();
			} else {
				showPermissionPopup();
			}

			break;

		default:
			break;
		}
	}

	public void showPermissionPopup()
	{

		// Builds the list of permissions that are denied and for which the system will no longer
		// show a rationale; only RECORD_AUDIO is checked here.
		int permission_audio = ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO);

		String showRationalePermission = "";

		if (permission_audio != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.RECORD_AUDIO)) {
			showRationalePermission = showRationalePermission+getResources().getString(R.string.id_msg_audio)+", ";
		}

		//remove the trailing ", " from the permission list
		if (showRationalePermission.length() > 0)
			showRationalePermission = showRationalePermission.substring(0, showRationalePermission.length() - 2);

		// When the list is empty, no dialog is shown and the refusal stays silent.
		if(showRationalePermission.length() > 0)
		{
			String errorMessage = String.format(getResources().getString(R.string.id_permission_denied_msg),showRationalePermission);

			final AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
			dialog.setMessage(errorMessage);
			dialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			});
			dialog.show();


		}
	}



	/**
	 * The label and icon show the action still available: a blocked contact shows "unblock". The
	 * same call writes the state to the local database, so the UI and the store change together.
	 */
	public void updatedBlockUnBlock(){
		if(isBlocked == true) {
			text_block_unblock.setText(getResources().getString(R.string.id_unblock));
			messageModuleParser.updateUserBlockInDB(appContact.csUserID, true);
			img_block_unblock.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.img_unblock,myContext));

		}else{
			text_block_unblock.setText(getResources().getString(R.string.id_block));
			messageModuleParser.updateUserBlockInDB(appContact.csUserID,false);
			img_block_unblock.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.img_block_large,myContext));
		}
	}

	public void populateContactInfo(){

		String name = appContact.csFirstName + " " + appContact.csLastName;
		// A null nickname is shown as an empty field instead of the text "null".
		String nickname = appContact.csNickName == null ? "" : appContact.csNickName;
		text_user_name.setText(name);
		edit_nick_name.setText(nickname);

		// Uses the medium avatar only when media info exists and its path is not empty; otherwise
		// a placeholder image is shown.
		if(appContact.mediaInfo != null && appContact.mediaInfo.csMediumPath.length() > 0){
			CommonMethods.ShowImage(myContext, profile_image, appContact.mediaInfo.csMediumPath);

		}else{
			profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder,myContext));
		}

		// A contact that is not added gets a save action in place of remove, and both header save
		// and block are hidden. An added contact takes its block state from the stored value.
		if(appContact.isContactAdded == false){
			text_save_delete.setText(getResources().getString(R.string.id_save_to_contacts));
			img_remove.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.save_as_contact,myContext));
			text_save.setVisibility(View.GONE);
			layout_block_unblock.setVisibility(View.GONE);
		}else{

			isBlocked = appContact.isBlocked;
			updatedBlockUnBlock();
		}
	}




	/**
	 * The progress dialog cannot be cancelled, so the screen is blocked until one of the handler's
	 * messages dismisses it.
	 */
	public void getUpdateContactInfo() {

		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {

			public void run() {

				HttpAppRequest jsoNetworkRequest = new HttpAppRequest(myContext);

				try {

					JSONObject jsonRequest = new JSONObject();
					JSONObject params = new JSONObject();
					// Body sent: {"mode":"update"|"get","data":{"contactuserid":id,"nickname":text
					// or ""},"lang":code}.
					String ServerURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatecontact";


					params.put("contactuserid",appContact.csUserID);

					if(isUpdateInfo == true){

						params.put("nickname",edit_nick_name.getText().toString().trim());
						jsonRequest.put("mode", "update");

					}else{
						params.put("nickname","");
						jsonRequest.put("mode", "get");
					}


					jsonRequest.put("data",params);
					jsonRequest.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG,"Contact Param =  " + jsonRequest.toString());

					// HTTP 200 posts the parsed JSON as what=1. Any other status posts -1, which
					// only dismisses the dialog. An exception, including unparseable JSON, posts
					// what=0 with the network-failure text.
					AppResponse volleyServerResponse = jsoNetworkRequest.putJSONData(ServerURL, jsonRequest.toString(), true);

					if (volleyServerResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						JSONObject jsonObject = null;
						String responseString = volleyServerResponse.getContentData();
						jsonObject = new JSONObject(responseString);
						Log.e(AppConstants.TAG, responseString);
						ContactInfoHandler.obtainMessage(1, jsonObject).sendToTarget();
					} else {
						ContactInfoHandler.sendEmptyMessage(-1);
					}

				}

				catch (Exception e) {

					e.printStackTrace();
					String errorMessage = EditContactActivity.this.getResources().getString(R.string.id_network_response_failure);
					ContactInfoHandler.obtainMessage(0, errorMessage).sendToTarget();
				}
			}
		}).start();

	}


	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. The dialog is dismissed first for every message code.
	 */
	Handler ContactInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1) {
				JSONObject jsonResponse;
				try {
					jsonResponse = (JSONObject) msg.obj;

					// Three reply shapes are handled: a "contacts" array from "get", a "status"
					// from "update", and "code" with "Error" on failure.
					if(jsonResponse.has("contacts")){

						JSONArray jsonMediaArray = jsonResponse.getJSONArray("contacts");

						// Each entry replaces appContact, so the last entry in the array wins; the
						// views are refreshed once after the loop.
						for (int i=0; i< jsonMediaArray.length();i++) {

							JSONObject jsonObject = jsonMediaArray.getJSONObject(i);
							String id = jsonObject.getString("userid");
							String username = jsonObject.getString("username");
							String firstname = jsonObject.getString("firstname");
							String lastname = jsonObject.getString("lastname");
							String nickname = jsonObject.getString("nickname");
							String mobilenumber = jsonObject.getString("mobilenumber");
							// Optional fields fall back to empty or 0, while the other fields are
							// required, and a missing one throws JSONException, which ends in a
							// message box.
							String ejabberd_id = jsonObject.has("ejabberd_id") ? jsonObject.getString("ejabberd_id") : "";
							long nModifiedDate = jsonObject.has("contact_modified") ? jsonObject.getLong("contact_modified") : 0;

							if(mobilenumber == null){
								mobilenumber = "";
							}

							// Spaces and dashes are stripped from the number, so "+1 555-123 4567"
							// becomes "+15551234567".
							mobilenumber = mobilenumber.replace(" ","").replace("-", "");
							// Only "1", ignoring case, means blocked; any other string means not
							// blocked.
							boolean isBlocked = jsonObject.getString("blocked").equalsIgnoreCase("1") ? true : false;


							JSONObject objAvatar = jsonObject.getJSONObject("avatar");

							MediaInfo mediaInfo = null;
							// Media info is built only when "small" exists, and then "medium" and
							// "large" are required as well.
							if(objAvatar.has("small")){
								String small = objAvatar.getString("small");
								String medium = objAvatar.getString("medium");
								String large = objAvatar.getString("large");
								mediaInfo = new MediaInfo(-1,"",small,medium,large);
							}


							ContactInfo contactInfo = new ContactInfo();
							contactInfo.csPhoneNumber = mobilenumber;
							contactInfo.csEmailAddress = username;



							appContact = new AppContact();
							appContact.csUserID = id;
							// An empty ejabberd_id leaves the XMPP address null rather than
							// building one from an empty string.
							appContact.csEJabberedId = ejabberd_id != null && ejabberd_id.length() > 0 ? MyXMPP.createEntityBareJID(ejabberd_id) : null;
							appContact.csUserName = username;
							appContact.csEmail = username;
							appContact.csFirstName = firstname;
							appContact.csLastName = lastname;
							appContact.csNickName = nickname;
							appContact.contactInfo = contactInfo;
							appContact.mediaInfo = mediaInfo;
							appContact.nModifiedDate = nModifiedDate;
							// A contact returned by the server is treated as added, which switches
							// the remove button back to delete in populateContactInfo.
							appContact.isContactAdded = true;
							appContact.isBlocked = isBlocked;
							appContact.inGroups = false;
							appContact.has_left = false;

						}
						populateContactInfo();
					}else if(jsonResponse.has("status")){
						String status = jsonResponse.getString("status");
						// A status other than "success" only dismisses the dialog.
						if(status.equalsIgnoreCase("success")){
							isUpdated = true;
							String message = "";
							// Reads isContactAdded before anything changes it: an unsaved contact
							// gets the saved-contact message with its name, and an added one gets
							// the nickname message.
							if(appContact.isContactAdded == false){
								String name = appContact.csFirstName +" "+ appContact.csLastName;
								message = String.format(getResources().getString(R.string.id_contact_has_been_saved),name);
							}else
								message = getResources().getString(R.string.id_nickname_has_been_saved);

							// The local store gets the trimmed text from the field as it is now,
							// not a value echoed back by the server.
							messageModuleParser.updateUserNickNameInDB(appContact.csUserID, edit_nick_name.getText().toString().trim());

							// Pressing OK in this dialog leaves the screen with isUpdated already
							// set to true.
							showSaveNickNameMessageBox("",message, myContext);
						}
					}else if(jsonResponse.has("code")){
						jsonResponse.getString("code");
						String errorMsg = jsonResponse.getString("Error");
						CommonMethods.showMessageBox("", errorMsg, myContext);
					}

				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
		}
	};

	/**
	 * The only button is OK, and it closes the screen. The title may be empty, as the callers here
	 * pass "".
	 */
	public void showSaveNickNameMessageBox(String title, String message, Context context) {
		new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(title)
				.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						exitFromScreen();

					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Saving a contact reuses the "update" request, which sends the nickname field together with
	 * the contact ID.
	 */
	public void AddContactMessage() {

		try {
			String name = appContact.csFirstName + " " + appContact.csLastName;
			String message = String.format(getResources().getString(R.string.id_do_you_want_to_save_contact),name);

			final AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
			dialog.setMessage(message);

			dialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isUpdateInfo = true;
					getUpdateContactInfo();
					dialog.cancel();
				}
			});



			dialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logs the cancel under the delete-alert event, the same as in
					// RemoveContactMessage.
					CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request","Cancel");
					dialog.cancel();
				}
			});

			dialog.show();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public void RemoveContactMessage() {

		try {
			String name = appContact.csFirstName +" "+ appContact.csLastName;
            String message = String.format(getResources().getString(R.string.id_do_you_want_to_delete_contact),name);

			final AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
			dialog.setMessage(message);
			dialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			dialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The option must be set before updateContactList, because both its progress
					// text and the request mode come from it.
					eContactUpdateOption = ContactUpdateOptions.eRemove;
					CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts","Delete");
					updateContactList();
					dialog.cancel();
				}
			});



			dialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request","Cancel");
					dialog.cancel();
				}
			});

			dialog.show();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public void updateContactList() {

		// Chooses the progress text from the option. Example: eUnBlock gets the unblock text, and
		// eNone would give an empty string.
		String msg = eContactUpdateOption == ContactUpdateOptions.eRemove ? getResources().getString(R.string.id_delete_contacts):
			eContactUpdateOption == ContactUpdateOptions.eUnBlock ? getResources().getString(R.string.id_unblock_contacts):
				eContactUpdateOption == ContactUpdateOptions.eBlock ? getResources().getString(R.string.id_block_contacts): "";


		progressDialog = ProgressDialog.show(this, "", msg, true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {

			public void run() {

				HttpAppRequest jsoNetworkRequest = new HttpAppRequest(myContext);

				try {

					JSONObject jsonRequest = new JSONObject();
					JSONObject data = new JSONObject();
					JSONObject dataObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					// Body sent:
					// {"data":[{"id":id}],"lang":code,"mode":"delete"|"block"|"unblock"}. With
					// eNone, no mode key is added.
					String ServerURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cbu";


					JSONObject obj = new JSONObject();
					obj.put("id",appContact.csUserID);
					jsonArray.put(obj);
					jsonRequest.put("data",jsonArray);
					jsonRequest.put("lang", CommonMethods.getLangCode());


					if(eContactUpdateOption == ContactUpdateOptions.eRemove){
						jsonRequest.put("mode", "delete");
					}else if(eContactUpdateOption == ContactUpdateOptions.eBlock){
						jsonRequest.put("mode", "block");
					}else if(eContactUpdateOption == ContactUpdateOptions.eUnBlock){
						jsonRequest.put("mode", "unblock");
					}


					Log.e(AppConstants.TAG,"Remove Block/Unblock Param =  " + jsonRequest.toString());

					// Same routing as getUpdateContactInfo: 200 gives what=1, another status gives
					// -1, and an exception gives 0 with the failure text.
					AppResponse volleyServerResponse = jsoNetworkRequest.putJSONData(ServerURL, jsonRequest.toString(), true);

					if (volleyServerResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						JSONObject jsonObject = null;
						String responseString = volleyServerResponse.getContentData();
						jsonObject = new JSONObject(responseString);
						Log.e(AppConstants.TAG, responseString);
						EditHandler.obtainMessage(1, jsonObject).sendToTarget();
					} else {
						EditHandler.sendEmptyMessage(-1);
					}

				}

				catch (Exception e) {

					e.printStackTrace();
					String errorMessage = EditContactActivity.this.getResources().getString(R.string.id_network_response_failure);
					EditHandler.obtainMessage(0, errorMessage).sendToTarget();
				}
			}
		}).start();


	}


	/**
	 * Runs on the UI thread for the same reason as ContactInfoHandler. It treats a reply as
	 * successful only when contacts.status equals "success".
	 */
	Handler EditHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1) {
				JSONObject jsonResponse;
				try {
					jsonResponse = (JSONObject) msg.obj;

					if(jsonResponse.has("contacts")){

						JSONObject object = jsonResponse.getJSONObject("contacts");
						if(object.has("status")){
							String status = object.getString("status");
							if(status.equalsIgnoreCase("success")){
								isUpdated = true;
								// On a successful remove, the local store marks the contact as not
								// added and the screen closes, returning isUpdated as true.
								if(eContactUpdateOption == ContactUpdateOptions.eRemove){
									messageModuleParser.updateUserContactInDB(appContact.csUserID, false);
									exitFromScreen();
								}

								// On a successful block or unblock, the UI and the store take the
								// value that was already toggled on tap.
								if(eContactUpdateOption == ContactUpdateOptions.eUnBlock || eContactUpdateOption == ContactUpdateOptions.eBlock){
									updatedBlockUnBlock();
								}
							}

						}

					}else{
						// the request failed, so undo the local block/unblock toggle
						if(eContactUpdateOption == ContactUpdateOptions.eUnBlock || eContactUpdateOption == ContactUpdateOptions.eBlock) {

							isBlocked = !isBlocked ? true : false;
						}

						if(jsonResponse.has("code")){
							jsonResponse.getString("code");
							String errorMsg = jsonResponse.getString("Error");
							CommonMethods.showMessageBox("", errorMsg, myContext);
						}
					}
				} catch (JSONException e) {
					// A reply that cannot be read as expected also restores the block state before
					// the error is shown.
					if(eContactUpdateOption == ContactUpdateOptions.eUnBlock || eContactUpdateOption == ContactUpdateOptions.eBlock)
						isBlocked = !isBlocked;
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				// A failure on the worker thread restores the toggled state and shows the
				// network-failure text.
				if(eContactUpdateOption == ContactUpdateOptions.eUnBlock || eContactUpdateOption == ContactUpdateOptions.eBlock)
					isBlocked = !isBlocked;
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}else{
				// A non-200 status restores the state without showing any message.
				if(eContactUpdateOption == ContactUpdateOptions.eUnBlock || eContactUpdateOption == ContactUpdateOptions.eBlock) {

					isBlocked = !isBlocked;
				}
			}
		}
	};




}
