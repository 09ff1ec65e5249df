/*
 * Shows the details of a group or multi-user chat: name, picture, creation date, owner, attachment
 * count and member list. These come from intent extras and are refreshed from the local database
 * in onResume. The owner can long-press a member row to remove that member, or tap a rejoin label
 * to add a departed member back; a non-owner can leave. Each action runs on a background thread
 * that calls the XMPP layer and posts its outcome to one of two Handlers, which then update the
 * has_left flags, the database and the list on the main thread. Fields such as selectedAppContact,
 * isGroupOwner and isUpdated carry state between dialogs, threads and handlers, and isUpdated is
 * returned to the caller through exitFromScreen.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xmpp.XMPPMessageService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends Activity {

	/**
	 * Set in init and used as the context for dialogs and background threads; it is null until
	 * init runs, so onBackPressed depends on onCreate having completed.
	 */
	GroupDetailActivity myContext;
	GroupInfoAdapter groupInfoAdapter;
	MessageModuleParser messageModuleParser;

	ImageView btn_cancel;

	TextView text_title;
	TextView text_group_name;
	TextView text_edit;
	TextView text_created_on;
	TextView text_created_by;
	ImageView group_image;
	ListView contacts_list;
	TextView text_media_count;
	RelativeLayout layout_media_attachment;
	LinearLayout btn_exit_group;

	ProgressDialog progressDialog;
	String csGroupName;
	String csGroupImage;
	String csGroupID;
	String csChatID;

	/**
	 * Member list from the "appContacts" extra; the adapter wraps this same list and getCount
	 * reads it directly.
	 */
	ArrayList<AppContact> appContactList = null;
	/**
	 * Owner from the "groupOwner" extra; compared by csUserID, ignoring case, with the current
	 * user to decide owner-only controls.
	 */
	AppContact groupOwner = null;
	/**
	 * Member targeted by the pending removal or rejoin, or null when the current user is leaving.
	 * The background thread and the handlers both read it, so it must stay unchanged while a
	 * request is in flight.
	 */
	AppContact selectedAppContact = null;

	/**
	 * Set true in updateGroupInfo only when a group id exists and the owner's id matches the
	 * current user; nothing resets it to false.
	 */
	boolean isGroupOwner = false;
	/**
	 * Returned to the caller as the "isUpdated" extra by exitFromScreen.
	 */
	boolean isUpdated = false;
	/**
	 * Last group record read from the database; updateGroupInfoOnServer takes the group id from
	 * it.
	 */
	GroupInfo groupInfo = null;

	/**
	 * Request code for AddGroup, matched in onActivityResult.
	 */
	int ADD_GROUP_INTENT = 1;

	Conversation.ChatThreadType chatThreadType = Conversation.ChatThreadType.eSingle;
	/**
	 * Creation time from the "created_date" extra, 0 when absent, formatted by
	 * getDateTimeInString.
	 */
	long nCreateDate = 0;
	
	@Override
	protected void onResume() {
		super.onResume();

		// Only group chats carry a group id; a users-only chat skips the database refresh.
		if (csGroupID != null && csGroupID.length() > 0) {
			try {
				groupInfo = messageModuleParser.getGroupInfoFromDB(csGroupID);
				if (groupInfo != null) {
					// The name comparison ignores case, so "Team" against "team" does not count as
					// a change, though the field still takes the database value.
					if (!csGroupName.equalsIgnoreCase(groupInfo.csGroupName)) {
						isUpdated = true;
					}
					csGroupName = groupInfo.csGroupName;
					text_group_name.setText(csGroupName);

					// The image path is replaced, and the change recorded, only when the record
					// has media and its path differs.
					if (groupInfo.mediaInfo != null) {
						if (!csGroupImage
								.equalsIgnoreCase(groupInfo.mediaInfo.csMediumPath)) {
							isUpdated = true;
							csGroupImage = groupInfo.mediaInfo.csMediumPath;
						}
					}
					// Redraws every header field, including the attachment count, which may have
					// changed while another screen was open.
					updateGroupInfo();

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that it applies to the inflated layout.
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);

		Logger.writeErrorLog(this, this.getClass().getSimpleName()
				+ ": class started");

		// All extras are read before init, because init and updateGroupInfo display them.
		appContactList = (ArrayList<AppContact>) getIntent()
				.getSerializableExtra("appContacts");
		groupOwner = (AppContact) getIntent().getSerializableExtra(
				"groupOwner");
		csGroupName = getIntent().getStringExtra("csGroupName");
		csGroupImage = getIntent().getStringExtra("csGroupImage");
		csGroupID = getIntent().getStringExtra("csGroupID");
		csChatID = getIntent().getStringExtra("csChatID");

		chatThreadType = Conversation.ChatThreadType.fromString(getIntent()
				.getStringExtra("conversation_type"));
		nCreateDate = getIntent().getLongExtra("created_date", 0);

		init();

	}

	// what: 1 = success, 0 = failure, -1 = error with message in obj
	Handler getExitGroupHandler = new Handler() {
		// Created in a field initializer with the no-argument constructor, so it is bound to the
		// main looper and can touch views.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				isUpdated = true;

				// A selected contact means a removal: the flag is set in memory and stored.
				// Otherwise the current user left, and the departure is stored only for a
				// non-owner.
				if (selectedAppContact != null) {
					selectedAppContact.has_left = true;
					messageModuleParser.updateUserHasLeft(csChatID,
							selectedAppContact.csUserID, true);
				} else {
					if (!isGroupOwner) {
						messageModuleParser.updateUserHasLeft(csChatID,
								AppConstants.appContact.csUserID, true);
					}
				}

				groupInfoAdapter.notifyDataSetChanged();

				// After leaving, a non-owner closes the screen and returns isUpdated true.
				if (!isGroupOwner) {
					exitFromScreen();
				}
			} else {
				// On failure the removed member's flag is reloaded from the database, undoing the
				// early flag set in removeContact.
				if (selectedAppContact != null) {
					selectedAppContact.has_left = messageModuleParser.isUserHasLeft(
							csChatID, selectedAppContact.csUserID);
					groupInfoAdapter.notifyDataSetChanged();
				}
				// Code -1 carries its text in obj; code 0 falls back to the generic network
				// failure string.
				CommonMethods.showMessageBox("", msg.what == -1 ? (String) msg.obj
						: getResources().getString(R.string.id_network_response_failure),
						myContext);
			}
		}
	};

	Handler rejoinGroupHandler = new Handler() {
		// Code 0 shows nothing here; only -1 shows a message.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				try {

					// The flag is cleared both in memory and in the database so that the list and
					// later isUserHasLeft checks agree.
					if (selectedAppContact != null) {
						isUpdated = true;
						selectedAppContact.has_left = false;
						messageModuleParser.updateUserHasLeft(csChatID,
								selectedAppContact.csUserID, false);
					}
					groupInfoAdapter.notifyDataSetChanged();

					if (!isGroupOwner) {
						exitFromScreen();
					}

				} catch (Exception e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == -1) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
		}
	};

	@Override
	public void onBackPressed() {

		// Back from a non-root activity goes through exitFromScreen, so the isUpdated result is
		// set for the caller. A root activity uses the default back handling.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			super.onBackPressed();
		} else
			exitFromScreen();
	}

	/**
	 * Always reports RESULT_OK, whether or not anything changed; the caller tells the two apart by
	 * the isUpdated extra.
	 */
	public void exitFromScreen() {
		Intent intent = new Intent();
		intent.putExtra("isUpdated", isUpdated);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void init() {
		// Must run before any handler or updateGroupInfo, since they use messageModuleParser and
		// the views found here.
		myContext = GroupDetailActivity.this;

		messageModuleParser = new MessageModuleParser(myContext);

		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		group_image = (ImageView) findViewById(R.id.group_image);
		text_title = (TextView) findViewById(R.id.textTitle);
		text_group_name = (TextView) findViewById(R.id.textGroupName);
		text_created_on = (TextView) findViewById(R.id.text_created_on);
		text_created_by = (TextView) findViewById(R.id.text_created_by);
		text_media_count = (TextView) findViewById(R.id.text_media_count);
		text_edit = (TextView) findViewById(R.id.text_edit);
		contacts_list = (ListView) findViewById(R.id.contacts_list);

		layout_media_attachment = (RelativeLayout) findViewById(R.id.layout_media_attachment);
		btn_exit_group = (LinearLayout) findViewById(R.id.btnLeaveGroup);

		// Runs before the adapter is created, so isGroupOwner is already set when rows decide
		// whether to offer owner controls.
		updateGroupInfo();

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitFromScreen();
			}
		});

		btn_exit_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing the selection makes ExitFromGroup and the handler treat this as the
				// current user leaving.
				selectedAppContact = null;
				ExitFromGroup(false);

			}
		});

		text_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens AddGroup for a result; onActivityResult reloads the group and sends a
				// change notice when the name or picture changed.
				final Intent intent = new Intent(GroupDetailActivity.this,
						AddGroup.class);
				intent.putExtra("isFromMessage", true);
				intent.putExtra("csGroupID", csGroupID);
				intent.putExtra("csGroupName", csGroupName);
				intent.putExtra("csGroupImage", csGroupImage);
				intent.putExtra("csChatID", csChatID);
				intent.putExtra("isGroupOwner", isGroupOwner);
				// Only a multi-user thread asks AddGroup to move to contacts.
				if (chatThreadType == Conversation.ChatThreadType.eMulti)
					intent.putExtra("isMoveToContacts", true);
				else
					intent.putExtra("isMoveToContacts", false);

				startActivityForResult(intent, ADD_GROUP_INTENT);
			}
		});

		layout_media_attachment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Intent intent = new Intent(GroupDetailActivity.this,
						MediaControllerActivity.class);
				intent.putExtra("csChatID", csChatID);
				startActivity(intent);
			}
		});

		// The leave button is hidden when the current user owns the group or is already recorded
		// as having left.
		if ((groupOwner != null && groupOwner.csUserID
				.equalsIgnoreCase(AppConstants.appContact.csUserID))
				|| (messageModuleParser.isUserHasLeft(csChatID,
						AppConstants.appContact.csUserID))) {
			btn_exit_group.setVisibility(View.GONE);
		}

		// The adapter wraps the same list object, so flag changes on its elements show after
		// notifyDataSetChanged.
		groupInfoAdapter = new GroupInfoAdapter(GroupDetailActivity.this,
				appContactList);
		contacts_list.setAdapter(groupInfoAdapter);
		groupInfoAdapter.setNotifyOnChange(true);
	}

	public void updateGroupInfo() {

		text_group_name.setText(csGroupName);
		text_created_on.setText(CommonMethods.getDateTimeInString(nCreateDate,
				true));
		// The count is the size of the attachment message list for this chat.
		text_media_count.setText(String.valueOf(messageModuleParser
				.getAllAttachmentMessage(csChatID).size()));

		// An empty or null path leaves the current picture in place.
		if (csGroupImage != null && csGroupImage.length() > 0) {
			CommonMethods
					.ShowImage(GroupDetailActivity.this, group_image, csGroupImage);
		}

		text_created_by.setText(CommonMethods
				.getContactName(groupOwner));

		// A group id gives the group title and allows ownership to be set; without one the screen
		// is titled as user info.
		if (csGroupID != null && csGroupID.length() > 0) {
			text_title.setText(getResources().getString(R.string.id_group_info));

			if (groupOwner.csUserID
					.equalsIgnoreCase(AppConstants.appContact.csUserID))
				isGroupOwner = true;

		} else {
			text_title.setText(getResources().getString(R.string.id_users_info));
		}
	}

	/**
	 * Asks for confirmation, then marks the member as left and starts the removal thread with
	 * isKicked true.
	 */
	public void removeContact(final AppContact appContact, final int position) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(GroupDetailActivity.this,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(String
					.format(getResources().getString(
							R.string.id_do_you_want_to_delete_from_group),
							appContact.csUserName, csGroupName));
			builder.setTitle(getResources().getString(
					R.string.id_do_you_want_to_delete));
			builder.setPositiveButton(
					getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Both the passed contact and the list element are flagged before the
							// server answers. On failure the flag is restored from the database.
							appContact.has_left = true;
							appContactList.get(position).has_left = true;
							selectedAppContact = appContact;
							ExitFromGroup(true);

							dialog.cancel();
						}
					});

			builder.setNegativeButton(
					getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Network work runs off the main thread, and its result goes back only through
	 * getExitGroupHandler.
	 */
	public void ExitFromGroup(final boolean isKicked) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// The leave text names the current user; for a removal the text names the
					// selected member instead.
					String messageBodyForOwner = String.format(getResources()
							.getString(R.string.id_user_has_left_with_user_id),
							AppConstants.appContact.csFirstName);
					String messageBodyForUser = "";
					if (isKicked) {
						messageBodyForUser = String.format(getResources()
								.getString(
										R.string.id_owner_has_removed_user_id),
								selectedAppContact.csFirstName);
					} else {
						messageBodyForUser = messageBodyForOwner;
					}

					// Seconds since the epoch serve as both the message id and its time; for
					// example 1234567 ms becomes 1234 and id "1234".
					long timeStamp = System.currentTimeMillis() / 1000;

					AppMessage appMessage = null;
					appMessage = new AppMessage(String.valueOf(timeStamp),
							AppConstants.appContact.csUserID,
							messageBodyForUser, AppMessage.AppMessageType.eSystem,
							timeStamp, AppMessage.AppMessageStatus.eSending, true, true,
							false);

					appMessage.isSystemMsg = true;
					appMessage.csItemID = "";
					appMessage.listingType = null;

					// Connects XMPP before newMyXMPP is used below.
					WorkAppApplication.getInstance().ConnectXMPP();
					Conversation conversation = messageModuleParser
							.getConversationFromDB(csChatID);
					// This local list comes from the stored conversation and hides the field;
					// flags set on it affect only the recipients of the notice, not the displayed
					// list.
					List<AppContact> appContactList = conversation.appContactList;
					// For a removal the loop flags the matching member and keeps scanning; for a
					// leave it flags the current user and stops at the first match.
					for (AppContact appContactObj : appContactList) {
						if (isKicked
								&& appContactObj.csUserID
										.equalsIgnoreCase(selectedAppContact.csUserID))
							appContactObj.has_left = true;
						if (!isKicked
								&& appContactObj.csUserID
										.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
							appContactObj.has_left = true;
							break;
						}
					}
					// A member who leaves must still be in the room to post the notice, so it goes
					// out before the exit request. A removal notice goes out only after the removal
					// succeeds.
					if (!isKicked)
						WorkAppApplication.getInstance().newMyXMPP
								.sendGroupMessage(appMessage, appContactList,
										conversation.csConversationID);

					// With a selection and isKicked the selected member is removed; otherwise the
					// current user's own account is sent to ExitUserFromGroup.
					if (selectedAppContact != null && isKicked) {
						if (WorkAppApplication.getInstance().newMyXMPP
								.ExitUserFromGroup(
										csChatID,
										selectedAppContact.csEJabberedId
												.toString(),
										selectedAppContact.csUserID,
										selectedAppContact.csUserName,
										appMessage.nMessageDateTime, isKicked)) {
							WorkAppApplication.getInstance().newMyXMPP
									.sendGroupMessage(appMessage, appContactList,
											conversation.csConversationID);
							getExitGroupHandler
									.sendEmptyMessage(1);
						} else {
							getExitGroupHandler
									.sendEmptyMessage(0);
						}
					} else {
						if (WorkAppApplication.getInstance().newMyXMPP
								.ExitUserFromGroup(
										csChatID,
										AppConstants.appContact.csEJabberedId
												.toString(),
										AppConstants.appContact.csUserID,
										AppConstants.appContact.csUserName,
										appMessage.nMessageDateTime, isKicked)) {
							getExitGroupHandler
									.sendEmptyMessage(1);
						} else {
							getExitGroupHandler
									.sendEmptyMessage(0);
						}
					}

				} catch (Exception e) {
					// Any exception, including a missing conversation, is reported as code -1 with
					// the generic network failure text.
					e.printStackTrace();
					String strErrorMessage = myContext.getResources()
							.getString(R.string.id_network_response_failure);
					getExitGroupHandler
							.obtainMessage(-1,
									strErrorMessage).sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Asks for confirmation, then records the member as the selection and starts ReJoinGroup.
	 */
	public void ReJoiningContact(final AppContact appContact) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(GroupDetailActivity.this,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(String.format(getResources().getString(
					R.string.id_do_you_want_to_add_in_group),
					appContact.csUserName));
			builder.setTitle(getResources().getString(
					R.string.id_do_you_want_to_delete));
			builder.setPositiveButton(
					getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							selectedAppContact = appContact;
							ReJoinGroup();

							dialog.cancel();
						}
					});

			builder.setNegativeButton(
					getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ReJoinGroup() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The conversation is read first so that its member list can receive the
					// notice after the add succeeds.
					Conversation conversation = messageModuleParser
							.getConversationFromDB(csChatID);

					String messageBodyForOwner = String.format(getResources()
							.getString(R.string.id_owner_has_added_user_id),
							selectedAppContact.csFirstName);

					long timeStamp = System.currentTimeMillis() / 1000;

					AppMessage appMessage = null;
					appMessage = new AppMessage(String.valueOf(timeStamp),
							AppConstants.appContact.csUserID,
							messageBodyForOwner, AppMessage.AppMessageType.eSystem,
							timeStamp, AppMessage.AppMessageStatus.eSending, true, true,
							false);

					appMessage.isSystemMsg = true;
					appMessage.csItemID = "";
					appMessage.listingType = null;

					// Starts the messaging service before newMyXMPP is used.
					Intent startServiceIntent = new Intent(myContext,
							XMPPMessageService.class);
					myContext.startService(startServiceIntent);

					// The current user's id is passed as the member doing the adding.
					boolean bResult = WorkAppApplication.getInstance().newMyXMPP
							.addUserInGroup(
									csChatID,
									selectedAppContact.csEJabberedId
											.toString(),
									selectedAppContact.csUserID,
									selectedAppContact.csUserName,
									appMessage.nMessageDateTime,
									AppConstants.appContact.csUserID);
					// On success the member must be in the recipient list with has_left false: an
					// existing entry is cleared, otherwise the member is appended so that they
					// also receive the notice.
					if (bResult) {
						List<AppContact> appContactList = conversation.appContactList;
						boolean bContactExists = false;
						for (AppContact appContactObj : appContactList) {
							if (appContactObj.csUserID
									.equalsIgnoreCase(selectedAppContact.csUserID)) {
								bContactExists = true;
								appContactObj.has_left = false;
								selectedAppContact.has_left = false;
								break;
							}
						}
						if (!bContactExists) {
							selectedAppContact.has_left = false;
							appContactList.add(selectedAppContact);
						}
						WorkAppApplication.getInstance().newMyXMPP
								.sendGroupMessage(appMessage, appContactList,
										conversation.csConversationID);
						rejoinGroupHandler
								.sendEmptyMessage(1);
					} else {
						// A false result posts code 0, which the handler ignores without a
						// message.
						rejoinGroupHandler
								.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					String strErrorMessage = myContext.getResources()
							.getString(R.string.id_network_response_failure);
					rejoinGroupHandler
							.obtainMessage(-1,
									strErrorMessage).sendToTarget();
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);
		if (requestCode == ADD_GROUP_INTENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The returned group id replaces the current one, which gives a chat without a
				// group id one once AddGroup has created the group.
				Bundle bundle = data.getExtras();
				csGroupID = bundle.getString("csGroupID");
				boolean isNameUpdated = bundle.getBoolean("isNameUpdated");
				boolean isImageUpdated = bundle.getBoolean("isImageUpdated");
				try {
					if (csGroupID != null && csGroupID.length() > 0) {
						groupInfo = messageModuleParser
								.getGroupInfoFromDB(csGroupID);
						if (groupInfo != null) {
							// Any successful reload marks the screen updated, even when neither
							// flag below is set.
							isUpdated = true;
							csGroupName = groupInfo.csGroupName;
							text_group_name.setText(csGroupName);
							if (groupInfo.mediaInfo != null) {
								if (!csGroupImage
										.equalsIgnoreCase(groupInfo.mediaInfo.csMediumPath)) {
									isUpdated = true;
									csGroupImage = groupInfo.mediaInfo.csMediumPath;
								}
							}

							updateGroupInfo();

							// A notice goes out only when AddGroup reports a name or image change.
							if (isNameUpdated || isImageUpdated) {
								sendUpdateGroupMessage(isNameUpdated,
										isImageUpdated);
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Later checks override earlier ones: an image change replaces the name text, and both
	 * together use the combined text. For example, a name-only change by a non-owner gives the
	 * user text with the current user's first name.
	 */
	public void sendUpdateGroupMessage(boolean isNameChanged,
			boolean isImageChanged) {
		String csMessageBody = "";
		if (isNameChanged) {
			if (isGroupOwner) {
				csMessageBody = getResources().getString(
						R.string.id_owner_has_updated_group_name);
			} else {
				csMessageBody = String.format(getResources().getString(
						R.string.id_user_has_updated_group_name),
						AppConstants.appContact.csFirstName);
			}
		}
		if (isImageChanged) {
			csMessageBody = getResources().getString(
					R.string.id_owner_has_updated_group_picture);
		}
		if (isImageChanged && isNameChanged) {
			csMessageBody = getResources().getString(
					R.string.id_owner_has_updated_group_name_picture);
		}
		updateGroupInfoOnServer(csMessageBody);
	}

	/**
	 * Sends the change notice to the displayed member list for the last loaded group; nothing is
	 * posted back to the screen, so success or failure is not shown.
	 */
	public void updateGroupInfoOnServer(final String csMessageBody) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				long timeStamp = System.currentTimeMillis() / 1000;

				AppMessage appMessage = null;
				appMessage = new AppMessage(String.valueOf(timeStamp),
						AppConstants.appContact.csUserID, csMessageBody,
						AppMessage.AppMessageType.eSystem, timeStamp,
						AppMessage.AppMessageStatus.eSending, true, true, false);

				appMessage.isSystemMsg = true;
				appMessage.csItemID = "";
				appMessage.listingType = null;

				Intent startServiceIntent = new Intent(myContext,
						XMPPMessageService.class);
				myContext.startService(startServiceIntent);

				WorkAppApplication
						.getInstance()
						.newMyXMPP
						.updateXMPPGroupMessage(appMessage, appContactList,
								groupInfo, groupInfo.csGroupID);
			}
		}).start();
	}

	/**
	 * Marks the current user's entry as left; removing and re-adding at the same index keeps its
	 * position in the list.
	 */
	public void updateContactList() {

		for (int i = 0; i < appContactList.size(); i++) {
			AppContact appContactObj = appContactList.get(i);
			if (appContactObj.csUserID
					.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
				appContactObj.has_left = true;
				appContactList.remove(i);
				appContactList.add(i, appContactObj);
			}
		}
	}

	/**
	 * Builds member rows and attaches owner-only actions; getCount reads the activity's list
	 * directly.
	 */
	public class GroupInfoAdapter extends ArrayAdapter<AppContact> {

		public GroupInfoAdapter(Context context,
				ArrayList<AppContact> _appContactList) {
			super(context, 0, _appContactList);
		}

		@Override
		public int getCount() {
			return appContactList.size();
		}

		@Override
		public View getView(final int position, View contactTextView,
				ViewGroup parent) {
			View orderView = contactTextView;
			try {

				final AppContact appContact = appContactList.get(position);

				// Each row is inflated fresh so no listeners carry over
				orderView = LayoutInflater.from(getContext()).inflate(
						R.layout.group_contact_row, parent, false);
				TextView text_contact_name = (TextView) orderView
						.findViewById(R.id.text_contact_name);
				TextView text_admin = (TextView) orderView
						.findViewById(R.id.text_admin);
				ImageView profile_image_group_member = (ImageView) orderView
						.findViewById(R.id.profile_image_group_member);
				ProgressBar img_progress_bar = (ProgressBar) orderView
						.findViewById(R.id.img_progress_bar);

				// The nickname wins when it is non-empty; otherwise the first and last names are
				// joined with a space only when a last name exists, e.g. "Ana" and "Ruiz" give
				// "Ana Ruiz", and "Ana" with an empty last name gives "Ana".
				String csContactName = "";
				if (appContact.csNickName != null
						&& appContact.csNickName.length() > 0) {
					csContactName = appContact.csNickName;
				} else {
					csContactName = appContact.csFirstName
							+ (appContact.csLastName.length() > 0 ? " "
							+ appContact.csLastName : "");
				}

				text_contact_name.setText(csContactName);

				// Shows the thumbnail when one exists; otherwise the row's progress bar is hidden
				// because nothing will load.
				if (appContact.mediaInfo != null
						&& appContact.mediaInfo.csMediaThumb.length() > 0) {
					CommonMethods.ShowImage(GroupDetailActivity.this,
							profile_image_group_member,
							appContact.mediaInfo.csMediaThumb);
				} else {
					img_progress_bar.setVisibility(View.GONE);
				}

				// The owner's row only shows the admin label and gets no remove or rejoin action.
				if (groupOwner != null
						&& appContact.csUserID
								.equalsIgnoreCase(groupOwner.csUserID)) {
					text_admin.setVisibility(View.VISIBLE);
				} else {
					// The left state comes from the database, not from the list element's flag.
					final boolean is_user_left = messageModuleParser
							.isUserHasLeft(csChatID, appContact.csUserID);
					if (is_user_left) {
						// The owner can tap the label to re-add a departed member; other users
						// only see the has-left text.
						if (isGroupOwner) {
							text_admin.setText(getResources().getString(
									R.string.id_rejoin));
							text_admin.setVisibility(View.VISIBLE);
							text_admin.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ReJoiningContact(appContact);
								}
							});
						} else {
							text_admin.setText(getResources().getString(
									R.string.id_has_left));
							text_admin.setVisibility(View.VISIBLE);
							// When no owner is known, a departed member's row also hides the leave
							// button.
							if (groupOwner == null)
								btn_exit_group.setVisibility(View.GONE);
						}
					}

					// Only the owner gets long-press removal, and only on rows that are not the
					// owner's.
					if (isGroupOwner) {
						orderView.setLongClickable(true);

						orderView
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {

										// An offline device gets a message and no confirmation
										// dialog; returning false leaves the long press
										// unconsumed.
										if (!CommonMethods
												.isNetworkAvailable(myContext)) {
											CommonMethods
													.showMessageBox(
															"",
															getResources()
																	.getString(R.string.id_network_error),
															myContext);
											return false;
										}

										removeContact(appContact, position);

										return false;
									}
								});

					}
				}
			} catch (Exception ex) {

				// A failure while binding returns the row as far as it was filled.
				ex.printStackTrace();
			}

			return orderView;
		}
	}

}
