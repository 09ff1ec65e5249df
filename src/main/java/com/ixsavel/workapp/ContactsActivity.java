/*
 * Shows the user's contacts in a three-column grid where they can search, limit the view to
 * blocked contacts, tick contacts, and then delete, block, unblock or share them. MyContacts loads
 * the list asynchronously and returns it through onGetContacts, which stores it in
 * allContactsList. Every search or filter change rebuilds filteredContactList from that master
 * list and sets a fresh ContactsGridAdapter on the grid. Delete, block and unblock set
 * eContactUpdateOption and call updateContactList, which sends the ticked ids on a background
 * thread. It reports back through sendMessageHandler on the UI thread, and a successful reply
 * reloads the contacts.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyContacts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends Activity implements View.OnClickListener, MyContacts.MyContactsListener {

	ImageView btn_cancel, img_clear, img_block_filter;
	LinearLayout layout_remove, layout_unblock, layout_block, layout_share;
	EditText edit_search_contact;
	GridView grid_Contacts;
	MyContacts myContacts;
	ProgressDialog progressDialog;
	View navigation;
	ContactsActivity myContext;
	/**
	 * When true, the grid shows only contacts whose isBlocked is set, combined with any search
	 * text.
	 */
	boolean enableBlockFilter = false;
	/**
	 * Master list, replaced whenever onGetContacts delivers a new list; the filters read it but
	 * never modify it.
	 */
	ArrayList<AppContact> allContactsList = new ArrayList<AppContact>();
	/**
	 * The list the grid is showing; filterContactList and blockOnlyFilter clear and refill it in
	 * place, so it must never be the same object as allContactsList.
	 */
	ArrayList<AppContact> filteredContactList = new ArrayList<AppContact>();
	/**
	 * Ticked contacts, matched by csUserID ignoring case; they persist across filter changes and
	 * reloads, so a cell stays ticked when it is shown again.
	 */
	ArrayList<AppContact> selectedContacts = new ArrayList<AppContact>();
	ArrayList<AppContact> phoneContacts = new ArrayList<AppContact>();
	/**
	 * Names here are appended after the selected contacts' names in the share message.
	 */
	ArrayList<AppContact> otherContacts = new ArrayList<AppContact>();
	/**
	 * Must be set before updateContactList runs, because both the progress text and the request's
	 * "mode" value are chosen from it.
	 */
	public ContactUpdateOptions eContactUpdateOption = ContactUpdateOptions.eNone;

	public enum ContactUpdateOptions {
		eRemove, eBlock, eUnBlock, eNone
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so the views are
		// inflated with it.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		Logger.writeErrorLog(ContactsActivity.this, getClass().getSimpleName() + ": class started");
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When no other activity of the task sits below this one, Back asks for confirmation
		// instead of closing straight away.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();

		} else
			super.onBackPressed();

	}

	/**
	 * Yes finishes the activity and No only closes the dialog; any exception while building the
	 * dialog is printed and the dialog is not shown.
	 */
	public void exitMessage() {
		try {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		myContext = ContactsActivity.this;
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		img_clear = (ImageView) findViewById(R.id.img_clear);
		img_block_filter = (ImageView) findViewById(R.id.img_block_filter);

		layout_remove = (LinearLayout) findViewById(R.id.layout_remove);
		layout_unblock = (LinearLayout) findViewById(R.id.layout_unblock);
		layout_block = (LinearLayout) findViewById(R.id.layout_block);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		edit_search_contact = (EditText) findViewById(R.id.edit_search_contact);
		grid_Contacts = (GridView) findViewById(R.id.grid_Contacts);

		btn_cancel.setOnClickListener(this);
		img_clear.setOnClickListener(this);
		img_block_filter.setOnClickListener(this);
		layout_remove.setOnClickListener(this);
		layout_unblock.setOnClickListener(this);
		layout_block.setOnClickListener(this);
		layout_share.setOnClickListener(this);

		img_clear.setVisibility(View.GONE);
		myContacts = new MyContacts(myContext);
		myContacts.setListener(this);
		// The grid stays empty until the listener's onGetContacts callback delivers the list.
		myContacts.getContactsList();

		// This listener replaces the activity's own listener set a few lines above; emptying the
		// text fires afterTextChanged, which rebuilds the grid from the full or blocked-only list.
		img_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonMethods.hideSoftKeyboard(myContext);
				edit_search_contact.setText("");
			}
		});

		edit_search_contact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is hidden first and shown again only when there is text, so it
				// tracks whether the field is empty.
				img_clear.setVisibility(View.GONE);
				if (edit_search_contact.getText().toString().length() > 0) {
					filterContactList(edit_search_contact.getText().toString());
					img_clear.setVisibility(View.VISIBLE);
					CommonMethods.addActionPerformedEventOnFlurry("SELECT_CONTACT", "Search_Message");

				} else {
					if (enableBlockFilter) {
						blockOnlyFilter();
					} else {
						// A shallow copy is used because the filter methods clear
						// filteredContactList; sharing the same object would wipe allContactsList.
						filteredContactList = (ArrayList<AppContact>) allContactsList.clone();
						grid_Contacts.setAdapter(new ContactsGridAdapter(filteredContactList));
					}
				}
			}
		});
	}

	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);
		BottomNavigationBar BNBar = BottomNavigationBar.get(getApplication());
		BNBar.navigationBarInit(myContext, navigation);
		BNBar.setEventName("SELECT_CONTACT");
		BNBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
		BNBar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The keyboard is hidden before handling any click in this listener.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (id) {
		case R.id.btnCancel:
			CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Header_Tab_Bar", "Close");
			finish();
			break;
		case R.id.img_block_filter:
			CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts", "Filtered");
			// Toggling swaps the filter icon and then reapplies the current search text, or with
			// empty text shows either the blocked-only list or a copy of all contacts.
			enableBlockFilter = !enableBlockFilter;
			if (enableBlockFilter) {
				img_block_filter
						.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.block_filter, myContext));
				if (edit_search_contact.getText().toString().length() > 0) {
					filterContactList(edit_search_contact.getText().toString());
				} else {
					blockOnlyFilter();
				}
			} else {
				img_block_filter
						.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unblock_filter, myContext));
				if (edit_search_contact.getText().toString().length() > 0) {
					filterContactList(edit_search_contact.getText().toString());
				} else {
					filteredContactList = (ArrayList<AppContact>) allContactsList.clone();
					grid_Contacts.setAdapter(new ContactsGridAdapter(filteredContactList));
				}
			}
			break;
		case R.id.img_clear:
			if (enableBlockFilter) {
				blockOnlyFilter();
			} else {
				filteredContactList = (ArrayList<AppContact>) allContactsList.clone();
				grid_Contacts.setAdapter(new ContactsGridAdapter(filteredContactList));
			}
			break;
		case R.id.layout_block:
			CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts", "Block");
			eContactUpdateOption = ContactUpdateOptions.eBlock;
			updateContactList();
			break;
		case R.id.layout_remove:
			eContactUpdateOption = ContactUpdateOptions.eRemove;
			CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts", "Delete");
			updateContactList();
			break;
		case R.id.layout_share:
			CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts", "Shared");
			// The message is the comma-joined names, and the contacts extra is an empty list.
			String shareMessage = createMessageFromContacts();
			ArrayList<AppContact> contacts = new ArrayList<AppContact>();
			Intent mesIntent = new Intent(myContext, NewMessageActivity.class);
			mesIntent.putExtra("message", shareMessage);
			mesIntent.putExtra("appContacts", contacts);
			startActivity(mesIntent);
			break;
		case R.id.layout_unblock:
			eContactUpdateOption = ContactUpdateOptions.eUnBlock;
			updateContactList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetContacts(ArrayList<AppContact> contactsList) {
		allContactsList = contactsList;
		filteredContactList = (ArrayList<AppContact>) contactsList.clone();
		if (filteredContactList.size() > 0) {
			grid_Contacts.setAdapter(new ContactsGridAdapter(filteredContactList));
		}
	}

	@Override
	public void onGetContactsFailed(String title, String message) {
		CommonMethods.showMessageBox("", message, myContext);
	}

	@Override
	public void onUpdateMyContacts(boolean status) {

	}

	/**
	 * Shows a blocking progress dialog and then does the network work off the UI thread, because
	 * sendMessageHandler dismisses the dialog when the result comes back.
	 */
	public void updateContactList() {
		String progressMessage = "";
		switch (eContactUpdateOption) {
		case eRemove:
			progressMessage = getResources().getString(R.string.id_delete_contacts);
			break;
		case eUnBlock:
			progressMessage = getResources().getString(R.string.id_unblock_contacts);
			break;
		case eBlock:
			progressMessage = getResources().getString(R.string.id_block_contacts);
			break;
		default:
			break;
		}
		progressDialog = ProgressDialog.show(ContactsActivity.this, "", progressMessage, true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject param = new JSONObject();
					JSONObject objReq = new JSONObject();
					JSONObject objMessage = new JSONObject();
					JSONArray contactsArray = new JSONArray();

					// The payload looks like
					// {"data":[{"id":"u1"},{"id":"u2"}],"lang":...,"mode":"block"}, with one entry
					// per selected contact.
					for (int i = 0; i < selectedContacts.size(); i++) {
						JSONObject objTemp = new JSONObject();
						objTemp.put("id", selectedContacts.get(i).csUserID);
						contactsArray.put(objTemp);
					}
					param.put("data", contactsArray);
					param.put("lang", CommonMethods.getLangCode());

					// With eNone no "mode" key is added, and the earlier switch leaves the
					// progress text empty.
					if (eContactUpdateOption == ContactUpdateOptions.eRemove) {
						param.put("mode", "delete");
					} else if (eContactUpdateOption == ContactUpdateOptions.eBlock) {
						param.put("mode", "block");
					} else if (eContactUpdateOption == ContactUpdateOptions.eUnBlock) {
						param.put("mode", "unblock");
					}
					Log.e(AppConstants.TAG, "Send AppMessage Param =  " + param.toString());
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cbu";
					AppResponse appResponse = httpAppRequest.putJSONData(url, param.toString(), true);

					// Only HTTP 200 has its body read and parsed; any other status posts what = -1
					// with no payload.
					if (appResponse.getStatusCode() == 200) {
						BufferedReader in = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer response = new StringBuffer("");
						String line = "";
						// Lines are rejoined with the platform separator before the whole body is
						// parsed as one JSON object.
						String NL = System.getProperty("line.separator");
						try {
							while ((line = in.readLine()) != null) {
								response.append(line + NL);
							}
						} finally {
							in.close();
						}
						String responseData = response.toString();
						JSONObject jObj = new JSONObject(responseData);
						Log.e(AppConstants.TAG, responseData);
						sendMessageHandler.obtainMessage(1, jObj).sendToTarget();
					} else {
						sendMessageHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String failMsg = myContext.getResources().getString(R.string.id_network_response_failure);
					// Any failure while building, sending or parsing posts what = 0 with a
					// localized message string as obj.
					sendMessageHandler.obtainMessage(0, failMsg).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Created as a field of the activity, so handleMessage runs on the thread that built the
	 * activity, where dialogs and views may be touched.
	 */
	Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before anything else for every message code, so it never
			// stays up after a reply.
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.has("contacts")) {
						JSONObject objLogin = jsonObject.getJSONObject("contacts");
						// A reply like {"contacts":{"status":"success"}} triggers a reload, which
						// arrives again through onGetContacts.
						if (objLogin.has("status") && objLogin.getString("status").equalsIgnoreCase("success")) {
							myContacts.getContactsList();
						}
					} else if (jsonObject.has("code")) {
						String code = jsonObject.getString("code");
						CommonMethods.showMessageBox("", jsonObject.getString("Error"), myContext);
					}
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				String errorMsg = (String) msg.obj;
				CommonMethods.showMessageBox("", errorMsg, myContext);
			} else if (msg.what == 0) {
				String errorMsg = (String) msg.obj;
				CommonMethods.showMessageBox("", errorMsg, myContext);
			}
		}
	};

	/**
	 * Holds a reference to the list it is given, not a copy, and always lays cells out in the
	 * activity's grid.
	 */
	public class ContactsGridAdapter extends BaseAdapter {
		ArrayList<AppContact> appContacts = new ArrayList<AppContact>();

		public ContactsGridAdapter(ArrayList<AppContact> contacts) {
			appContacts = contacts;
		}

		@Override
		public int getCount() {
			return appContacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the contact.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View recycledView, ViewGroup parent) {
			final AppContact appContact = appContacts.get(position);
			Log.e(AppConstants.TAG, "Grid Width = " + grid_Contacts.getWidth());
			// A new cell is inflated on every call, and its size is set from the grid's current
			// width.
			View convertView = LayoutInflater.from(myContext).inflate(R.layout.contact_cell, parent, false);
			AbsListView.LayoutParams viewParam = (AbsListView.LayoutParams) convertView.getLayoutParams();
			Log.e(AppConstants.TAG, "viewParam before = " + viewParam.width);
			// Square cells a third of the grid wide; for example, a 900-pixel grid gives 300 by
			// 300 cells, and a grid not yet measured (width 0) gives 0.
			viewParam.width = grid_Contacts.getWidth() / 3;
			viewParam.height = grid_Contacts.getWidth() / 3;
			Log.e(AppConstants.TAG, "viewParam after = " + viewParam.width);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.contact_image);
			ImageView imageViewBlockIcon = (ImageView) convertView.findViewById(R.id.image_block);
			CheckBox chkContact = (CheckBox) convertView.findViewById(R.id.chk_contact);
			// The checked state is set before the listener is attached, so restoring it does not
			// toggle the selection.
			if (isContactSelected(appContact)) {
				chkContact.setChecked(true);
			} else {
				chkContact.setChecked(false);
			}

			if (appContact.isBlocked) {
				imageViewBlockIcon.setVisibility(View.VISIBLE);
			} else {
				imageViewBlockIcon.setVisibility(View.GONE);
			}
			// Uses the medium image path when one exists and is non-empty, otherwise the default
			// avatar.
			if (appContact.mediaInfo != null && appContact.mediaInfo.csMediumPath.length() > 0) {
				CommonMethods.ShowImage(myContext, imageView, appContact.mediaInfo.csMediumPath);
			} else {
				imageView.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
			}

			// Each check change flips this contact's membership in selectedContacts through
			// addRemoveCheckedContact.
			chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CommonMethods.addActionPerformedEventSectionOnFlurry("SELECT_CONTACT", "Contacts", "Select");
					addRemoveCheckedContact(appContact);
				}
			});
			return convertView;
		}
	}

	/**
	 * Linear scan comparing csUserID ignoring case; for example, "AB12" matches a selected "ab12".
	 */
	public boolean isContactSelected(AppContact otherContact) {
		boolean status = false;
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (selectedContacts.get(i).csUserID.equalsIgnoreCase(otherContact.csUserID)) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * Toggles the contact: if any selected entry has the same csUserID (ignoring case), it is
	 * removed; otherwise the contact is appended. For example, with "a1" selected, passing "A1"
	 * removes it and passing "b2" adds it.
	 */
	public void addRemoveCheckedContact(AppContact otherContact) {
		boolean isContactProcessed = false;
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (selectedContacts.get(i).csUserID.equalsIgnoreCase(otherContact.csUserID)) {
				selectedContacts.remove(i);
				isContactProcessed = true;
			}
		}
		if (!isContactProcessed) {
			selectedContacts.add(otherContact);
		}
	}

	/**
	 * Keeps contacts for which isContactExist(strText) is true and, while the block filter is on,
	 * only those that are also blocked, preserving the order of allContactsList.
	 */
	public void filterContactList(String strText) {
		filteredContactList.clear();
		for (int i = 0; i < allContactsList.size(); i++) {
			AppContact tempContact = allContactsList.get(i);
			if (tempContact.isContactExist(strText)) {
				if (enableBlockFilter) {
					if (tempContact.isBlocked) {
						filteredContactList.add(tempContact);
					}
				} else {
					filteredContactList.add(tempContact);
				}
			}
		}
		grid_Contacts.setAdapter(new ContactsGridAdapter(filteredContactList));
	}

	/**
	 * Keeps only blocked contacts in master-list order, ignoring any search text.
	 */
	public void blockOnlyFilter() {
		filteredContactList.clear();
		for (int i = 0; i < allContactsList.size(); i++) {
			AppContact tempContact = allContactsList.get(i);
			if (tempContact.isBlocked) {
				filteredContactList.add(tempContact);
			}
		}
		grid_Contacts.setAdapter(new ContactsGridAdapter(filteredContactList));
	}

	/**
	 * Every name is followed by ", ", so the names "Ann" and "Bo" give "Ann, Bo, ", and no names
	 * give an empty string.
	 */
	public String createMessageFromContacts() {
		String finalContact = "";
		for (int i = 0; i < selectedContacts.size(); i++) {
			finalContact += selectedContacts.get(i).csUserName +", ";
		}
		for (int i = 0; i < otherContacts.size(); i++) {
			finalContact += otherContacts.get(i).csUserName +", ";
		}
		return finalContact;
	}
}
