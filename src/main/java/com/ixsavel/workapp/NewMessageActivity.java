/*
 * Composes and sends a new chat message from a recipient chip field and a text box, with audio,
 * photo and video attachments. Recipients collect in selectedAppContacts through the
 * ChipBubbleText callbacks. Pressing send builds an AppMessage in createMessage, and
 * populateSendJSON then sends it over the application's XMPP connection as a group chat, as one
 * copy per recipient, or on a single thread. Attachments pass through a permission chain, a
 * picker, a preview screen and an upload, and the upload callbacks call createMessage with the
 * uploaded URLs. After each send, SendMessageHandler and the chat broadcast receiver share
 * csChatID, csCreatedId and nSendMessageCount to decide whether to close this screen or open the
 * resulting thread in ChatActivity.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.chipbubbletext.ChipBubbleText;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppAnimation;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xmpp.XMPPMessageService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, chip listener and upload listener, so the views, the chip field
 * and UploadFile all call back into the methods below.
 */
public class NewMessageActivity extends AppCompatActivity implements View.OnClickListener, ChipBubbleText.appContactClickListener, UploadFile.UploadFileListener {
	
	private MultiAutoCompleteTextView auto_contacts;
	/**
	 * Current recipients, read by every send path and by the handler and receiver to pick the
	 * thread type; onAppContactSendAllClick and the add-contact result replace the whole list by
	 * assignment.
	 */
	public ArrayList<AppContact> selectedAppContacts = new ArrayList<>();
	private EditText edit_message;
	private ImageView img_mic;
	private TextView text_send, text_tap_send, text_duration, text_audio_send;
	private LinearLayout audio_layout, cancel_layout;
	private RelativeLayout text_camera_layout;
	private MessageModuleParser messageModuleParser;
	ImageVideoPicker imageVideoPicker;
	/**
	 * Messages to forward, taken from the launching intent in onCreate; null when the intent
	 * carries none, which the send handler treats as a plain send.
	 */
	private ArrayList<AppMessage> forwardMessages = new ArrayList<>();
	
	private View navigation;
	
	/**
	 * Receives the signal that populateSendJSON posts from its worker thread and runs it on the
	 * thread that built the activity, where finishing and starting activities belong. The activity
	 * is held weakly so a pending message does not keep a finished screen alive.
	 */
	private static class SendMessageHandler extends Handler {
		
		private WeakReference<NewMessageActivity> activityWeakReference;
		
		private SendMessageHandler(NewMessageActivity activity) {
			activityWeakReference = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled; it is posted once per completed send.
			switch (msg.what) {
				case 1:

					NewMessageActivity newMessageActivity = activityWeakReference.get();

					// A forward batch is complete once the count of completed sends reaches the
					// number of forwarded messages, e.g. on the third of three.
					if ((newMessageActivity.forwardMessages != null) && (newMessageActivity.nSendMessageCount == newMessageActivity.forwardMessages.size())) {
						newMessageActivity.finish();
					}

					// A plain send to several people has no single thread to show, so the screen
					// just closes; otherwise, when the send is plain or the forward batch is
					// complete, and the thread is a group or has exactly one recipient with a
					// known thread id, ChatActivity opens on that thread.
					if ((newMessageActivity.forwardMessages == null) && ((newMessageActivity.eChatThreadType == Conversation.ChatThreadType.eMulti) || (newMessageActivity.selectedAppContacts.size() > 1))) {
						newMessageActivity.finish();
					} else if (((newMessageActivity.forwardMessages == null) || (newMessageActivity.nSendMessageCount == newMessageActivity.forwardMessages.size())) && ((newMessageActivity.eChatThreadType == Conversation.ChatThreadType.eGroup) || ((newMessageActivity.selectedAppContacts != null) && (newMessageActivity.selectedAppContacts.size() == 1))) && (newMessageActivity.csChatID != null) && (newMessageActivity.csChatID.length() > 0)) {
						// Recording the id here makes MyReceiver return early when the matching
						// chat broadcast arrives, so the thread is not opened twice.
						newMessageActivity.csCreatedId = newMessageActivity.csChatID;
						Intent chatActivity = new Intent(newMessageActivity.getThis(), ChatActivity.class);
						chatActivity.putExtra("chat_id", newMessageActivity.csChatID);
						newMessageActivity.startActivity(chatActivity);
						newMessageActivity.finish();
					}
					break;
				default:
					break;
			}
		}
	}

	private UploadFile uploadFile = null;
	private String csType = "";
	/**
	 * Item id copied onto every outgoing message in createMessage and passed along to the contact
	 * picker.
	 */
	private String csItemID = "";
	/**
	 * Output file of the current recording, built in showRecordingLayout and cleared by
	 * cancelAudioRecording.
	 */
	private String csAudioPath = "";
	private String csInGroup = "0";
	private String csGroupName = "";
	private String csGroupImage = "";
	/**
	 * Prefilled message text from the intent; shown in the input box only when there are no
	 * forwarded messages.
	 */
	private String csMessages = "";
	private String csTrackingID = "";
	/**
	 * Caption returned by the attachment preview screen, used as the text of the next audio, video
	 * or image message.
	 */
	private String csAttachTextMessage = "";
	/**
	 * Whole seconds left on the 30-second recording countdown, set on each tick;
	 * stopAudioRecording subtracts it from 30 to get the recording length.
	 */
	private int nAudioRecordTimer = 0;
	/**
	 * Tells onFileUploadDone whether the uploaded file is a recording (true) or a video (false);
	 * set by stopAudioRecording and cleared by createMessage and by video capture.
	 */
	private boolean bIsAudio = false;
	/**
	 * Together with isCamera, keeps the choice made in TakeOrBrowse so proceedImagePick can resume
	 * it after asynchronous permission results.
	 */
	private boolean isPhoto = false;
	private boolean isCamera = false;
	private boolean isEmailAllow = false;
	private boolean isMsgEditable = true;
	private boolean isEnquire = false;
	/**
	 * Length in seconds of the pending audio or video, carried into the DocumentInfo built in
	 * onFileUploadDone.
	 */
	private int nDuration = 0;
	private GestureDetector gestureDetector;
	
	private View.OnTouchListener gestureListener;
	
	private MediaRecorder audioRecorder = null;
	private MediaPlayer audioPlayer = null;
	private CountDownTimer countDowntimer = null;
	/**
	 * Set once a drag has moved the slide-to-cancel label, so lifting the finger knows to snap it
	 * back.
	 */
	private boolean mIsScrolling;
	/**
	 * Thread id of the latest send, set in populateSendJSON for group and single threads; the
	 * handler and receiver open ChatActivity on it.
	 */
	private String csChatID = "";
	private String csTempCameraImagePath = "";
	/**
	 * Starts as a one-to-one thread; populateSendJSON and the group name dialog move it to group
	 * or multi.
	 */
	private Conversation.ChatThreadType eChatThreadType = Conversation.ChatThreadType.eSingle;
	private MyReceiver myReceiver;
	private IntentFilter intentFilter;
	
	/**
	 * Last thread id already acted on, compared by MyReceiver to ignore repeat broadcasts for the
	 * same thread.
	 */
	private String csCreatedId = "";
	/**
	 * Completed sends in the current batch, reset when forwarding starts and compared with
	 * forwardMessages.size() by the handler.
	 */
	private int nSendMessageCount = 0;
	/**
	 * Created during construction of the activity, so it posts to the main thread's looper.
	 */
	private Handler sendMessageHandler = new SendMessageHandler(this);
	
	/**
	 * Listens for "com.ixsavel.workapp.CHAT" broadcasts. It opens ChatActivity when the broadcast
	 * names the thread this screen just created. Multi-recipient sends are ignored because they
	 * have no single thread to open.
	 */
	public class MyReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// With several recipients each message goes to its own thread, so there is no single
			// thread to open.
			if ((eChatThreadType == Conversation.ChatThreadType.eMulti) || (selectedAppContacts.size() > 1)) {
				Log.e("Dev LOG", "Condition true");
			} else {
				String action = intent.getAction();

				Bundle bundle = intent.getExtras();
				String csChatID = bundle.getString("thread_id");
				String csMessageID = bundle.getString("Message_id");
				boolean isAsc = bundle.getBoolean("isAsc", false);

				// A thread already handled, whether by the handler or by an earlier broadcast, is
				// skipped.
				if ((csChatID != null) && csChatID.equalsIgnoreCase(csCreatedId)) {
					return;
				}

				// Marked as handled before the checks below, so only the first broadcast for a
				// thread id can open it.
				csCreatedId = csChatID;

				if ((action != null) && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT")) {
					if ((csChatID != null) && (csChatID.length() > 0)) {
						// Only a broadcast for the thread this screen sent to leads to
						// ChatActivity; broadcasts for other threads only update csCreatedId.
						if (csChatID.equalsIgnoreCase(NewMessageActivity.this.csChatID)) {
							Intent chatActivity = new Intent(getThis(), ChatActivity.class);
							chatActivity.putExtra("chat_id", NewMessageActivity.this.csChatID);
							startActivity(chatActivity);
							finish();
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the screen is in the foreground, and this call
		// must stay paired with the unregister in onPause, since unregistering a receiver that is
		// not registered throws.
		registerReceiver(myReceiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the views are
		// inflated with it.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_new_message);
		
		String csLogMessage = getClass().getSimpleName() + ": class started";
		Logger.writeErrorLog(this, csLogMessage);
		
		myReceiver = new MyReceiver();
		intentFilter = new IntentFilter("com.ixsavel.workapp.CHAT");
		
		Bundle bundle = getIntent().getExtras();
		ArrayList<AppContact> appContacts = (ArrayList<AppContact>) getIntent().getSerializableExtra("appContacts");

		// Overwrites the field's initial empty list; the result is null when the launching intent
		// carries no forwarded messages.
		forwardMessages = (ArrayList<AppMessage>) getIntent().getSerializableExtra("forwardMessages");
		
		csMessages = getIntent().getStringExtra("message");
		csType = getIntent().getStringExtra("type");
		csItemID = getIntent().getStringExtra("id");
		csTrackingID = getIntent().getStringExtra("csTrackingID");

		csGroupName = getIntent().getStringExtra("group_name");
		csGroupImage = getIntent().getStringExtra("csGroupImage");
		isEmailAllow = getIntent().getBooleanExtra("isEmailAllow", false);
		isMsgEditable = getIntent().getBooleanExtra("isMsgEditable", true);
		isEnquire = getIntent().getBooleanExtra("isEnquire", false);

		// Missing extras become empty strings so that the later length() checks on these values
		// work.
		if (csGroupName == null) {
			csGroupName = "";
		}
		if (csGroupImage == null) {
			csGroupImage = "";
		}
		if (csType == null) {
			csType = "";
		}

		if (csItemID == null) {
			csItemID = "";
		}
		if (csMessages == null) {
			csMessages = "";
		}
		// A missing or empty list keeps the initial empty selection.
		if ((appContacts != null) && (appContacts.size() > 0)) {
			selectedAppContacts = appContacts;
		}
		
		// init must run first: it creates gestureListener and cancel_layout, which are used below,
		// and it registers the result launchers during creation, as the activity result API
		// requires.
		init();
		
		navigationBarInit();
		
		RelativeLayout activityMainLayout = (RelativeLayout) findViewById(R.id.main);
		final RelativeLayout mainLayout = activityMainLayout;
		// Attached after init, which creates both the view and the listener; dragging on this
		// layout drives the slide-to-cancel gesture.
		cancel_layout.setOnTouchListener(gestureListener);
		activityMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				// Compares the window's full height with the content layout's height, e.g. a
				// 2000-pixel root over a 1200-pixel layout gives 800 and hides the bottom bar,
				// while a difference of 100 shows it again.
				int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
				
				if (heightDiff > 150 + 10) { // a large height difference means the soft keyboard is shown
					navigation.setVisibility(View.GONE);
				} else {
					navigation.setVisibility(View.VISIBLE);
					boolean isTablet = getResources().getBoolean(R.bool.isTablet);
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// When this screen is the only one in its task, going back would leave the app, so the
		// user is asked to confirm first.
		if (getThis().isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows a yes/no dialog; yes finishes the activity, and no only closes the dialog.
	 */
	public void exitMessage() {
		
		try {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(getThis(), android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder1.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder1.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder1.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
					dialog.cancel();
				}
				
			});
			builder1.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alert11 = builder1.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the view tree depth-first and gives every view that is not an EditText the shared
	 * touch listener, which hides the keyboard; text fields keep their normal touch handling so
	 * they can still take focus.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(gestureListener);
		}
		
		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
	
	/**
	 * Binds the views and listeners, builds the recipient field and registers the activity result
	 * launchers. updateNewMessageScreen reads edit_message, img_mic and text_send, so those
	 * lookups must come before it.
	 */
	public void init() {
		
		messageModuleParser = new MessageModuleParser(getThis());
		imageVideoPicker = new ImageVideoPicker(this);
		
		ImageView btnCancel = (ImageView) findViewById(R.id.btnCancel);
		RelativeLayout edit_message_layout = (RelativeLayout) findViewById(R.id.edit_message_layout);
		text_camera_layout = (RelativeLayout) findViewById(R.id.text_camera_layout);
		audio_layout = (LinearLayout) findViewById(R.id.audio_layout);
		cancel_layout = (LinearLayout) findViewById(R.id.cancel_layout);

		text_send = (TextView) findViewById(R.id.text_send);
		text_tap_send = (TextView) findViewById(R.id.text_tap_send);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_audio_send = (TextView) findViewById(R.id.text_audio_send);
		
		edit_message = (EditText) findViewById(R.id.edit_message);

		ImageView img_camera = (ImageView) findViewById(R.id.img_camera);
		img_mic = (ImageView) findViewById(R.id.img_mic);

		ImageView img_mic_gray = (ImageView) findViewById(R.id.img_mic_gray);

		ImageView image_add = (ImageView) findViewById(R.id.image_add);
		
		btnCancel.setOnClickListener(this);

		text_audio_send.setOnClickListener(this);
		text_send.setOnClickListener(this);
		img_camera.setOnClickListener(this);
		image_add.setOnClickListener(this);
		img_mic.setOnClickListener(this);
		img_mic_gray.setOnClickListener(this);

		uploadFile = new UploadFile(this);
		uploadFile.setListener(this);

		updateNewMessageScreen();
		initPhotoImagePicker();

		// The launchers are stored in fields that the image_add click and the picker callbacks use
		// later, so they must exist before any click can happen.
		registerActivityResults();
		
		edit_message.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The send button replaces the microphone as soon as there is any text, and the
				// microphone returns when the box is emptied, including when createMessage clears
				// it.
				if (edit_message.getText().toString().length() > 0) {
					img_mic.setVisibility(View.GONE);
					text_send.setVisibility(View.VISIBLE);
				} else {
					img_mic.setVisibility(View.VISIBLE);
					text_send.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
		gestureDetector = new GestureDetector(getThis(), new MyGestureDetector());
		// Shared by the slide-to-cancel views: every touch hides the keyboard, drag events go to
		// MyGestureDetector, and lifting the finger after a drag resets the label's left margin to
		// 0.
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
				CommonMethods.hideSoftKeyboard(getThis());
				
				// Returning the detector's result for ACTION_DOWN, which is true because
				// MyGestureDetector.onDown returns true, keeps the rest of the gesture coming to
				// this listener.
				if ((motionEvent.getAction() != MotionEvent.ACTION_UP) && ((view == cancel_layout) || (view == text_tap_send))) {
					return gestureDetector.onTouchEvent(motionEvent);
				} else if ((motionEvent.getAction() == MotionEvent.ACTION_UP) && ((view == cancel_layout) || (view == text_tap_send))) {
					
					if (mIsScrolling) {
						Log.d(AppConstants.TAG, "OnTouchListener --> onTouch ACTION_UP");
						mIsScrolling = false;
						ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) text_tap_send.getLayoutParams();
						marginLayoutParams.leftMargin = 0;
						text_tap_send.requestLayout();
					}
					
					// The lift is consumed on these two views whether or not a drag happened.
					return true;
				}
				
				return false;
			}
		};
	}
	
	/**
	 * Gives ChipBubbleText every stored group followed by every stored contact as suggestions,
	 * with the current selection as the initial chips, then locks the recipient field or the
	 * message box where the launching intent requires it. A failure while reading groups is
	 * logged, and only contacts are offered.
	 */
	public void updateNewMessageScreen() {

		ArrayList<AppContact> appContacts = messageModuleParser.getContactsInfoFromDB("");

		ArrayList<ChatContactInfo> chatContactInfos = new ArrayList<>();

		try {
			ArrayList<GroupInfo> groupInfos = messageModuleParser.getAllGroupsFromDB();

			for (GroupInfo groupInfo : groupInfos) {
				ChatContactInfo chatContactInfo = new ChatContactInfo(null, groupInfo);
				chatContactInfos.add(chatContactInfo);
			}
		} catch (SQLException e) {
			Logger.errorLog("SQL Exception = " + e.getMessage());
		}

		for (AppContact appContact : appContacts) {
			ChatContactInfo chatContactInfo = new ChatContactInfo(appContact, null);
			chatContactInfos.add(chatContactInfo);
		}
		
		auto_contacts = null;
		
		auto_contacts = (MultiAutoCompleteTextView) findViewById(R.id.auto_contacts);
		ChipBubbleText chipBubbleText = new ChipBubbleText(getThis(), auto_contacts, 1, chatContactInfos, selectedAppContacts);
		chipBubbleText.setChipColor("#528FC2");
		chipBubbleText.setChipTextSize(20);
		chipBubbleText.setIsEmailAllow(isEmailAllow);
		chipBubbleText.initialize();
		chipBubbleText.setListener(this);
		chipBubbleText.setInitialContacts();
		
		// A group recipient is not combined with others, so the field is disabled and the chip
		// field is switched to group mode.
		if ((selectedAppContacts.size() > 0) && (selectedAppContacts.get(0).eContactOptions == AppContact.ContactOptions.eGroup)) {
			auto_contacts.setEnabled(false);
			chipBubbleText.eContactType = ChipBubbleText.ContactOptions.eGroup;
		}

		// Forwarded messages are not edited here: the box shows a count built from the string
		// resource with the number of messages, e.g. 3, and is disabled.
		if ((forwardMessages != null) && (forwardMessages.size() > 0)) {
			String csForwardMessage = String.format(getResources().getString(R.string.id_forward_messages_count_selected), String.valueOf(forwardMessages.size()));
			edit_message.setText(csForwardMessage);
			edit_message.setEnabled(false);
			img_mic.setVisibility(View.GONE);
			text_send.setVisibility(View.VISIBLE);
		} else if (csMessages != null) {
			if (csMessages.length() > 0) {
				edit_message.setText(csMessages);
				
				if (!isMsgEditable) {
					edit_message.setEnabled(false);
				}
				
				img_mic.setVisibility(View.GONE);
				text_send.setVisibility(View.VISIBLE);
			}
		}

		// An enquiry keeps the recipients it was opened with.
		if (isEnquire) {
			auto_contacts.setEnabled(false);
		}
	}
	
	/**
	 * Sets up the shared bottom bar on this screen's navigation view with the message tab
	 * selected; navigation is also the view that the keyboard listener in onCreate hides and
	 * shows.
	 */
	public void navigationBarInit() {
		
		navigation = findViewById(R.id.navigation);
		
		BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(getThis(), navigation);
		
		String csEventName = "MESSAGE_NEW";
		bottomNavigationBar.setEventName(csEventName);
		
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
		bottomNavigationBar.setRequiredSave(false);
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		
		// Every click hides the keyboard first.
		CommonMethods.hideSoftKeyboard(getThis());
		
		switch (viewID) {
			case R.id.btnCancel:
				CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_NEW", "Header_Tab_Bar", "Close");
				finish();
				break;
			case R.id.image_add:

				if (isEnquire) {
					break;
				}

				// Opens the contact and group picker with the whole screen state, so the result
				// handler can relaunch this screen without losing the draft or the forward list.
				Intent intent = new Intent(getThis(), ContactsGroupsActivity.class);
				intent.putExtra("appContacts", selectedAppContacts);
				intent.putExtra("messageText", edit_message.getText().toString().trim());
				intent.putExtra("type", csType);
				intent.putExtra("id", csItemID);
				intent.putExtra("csTrackingID", csTrackingID);
				intent.putExtra("IsFromNewMsg", true);
				intent.putExtra("isMsgEditable", isMsgEditable);
				intent.putExtra("isEnquire", isEnquire);
				intent.putExtra("forwardMessages", forwardMessages);
				// A non-empty group name tells the picker that this is a new group.
				if (csGroupName.length() > 0) {
					intent.putExtra("isNewGroup", true);
				} else {
					intent.putExtra("isNewGroup", false);
				}
				
				addContactActivityResult.launch(intent);
				break;
			case R.id.img_camera:
				// Camera, microphone and audio send all need at least one recipient; otherwise an
				// empty-recipient message is shown and nothing else happens.
				if (selectedAppContacts.size() <= 0) {
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_empty_user_input), getThis());
					return;
				}

				AddImageOrVideo();
				break;
			case R.id.img_mic:

				if (selectedAppContacts.size() <= 0) {
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_empty_user_input), getThis());
					return;
				}

				// The camera row is hidden while recording, so a second tap during a recording
				// does nothing.
				if (text_camera_layout.getVisibility() == View.VISIBLE) {
					showRecordingLayout();
				}
				break;
			case R.id.text_audio_send:

				if (selectedAppContacts.size() <= 0) {
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_empty_user_input), getThis());
					return;
				}

				// The countdown is cancelled first so its onFinish cannot stop the recorder a
				// second time; stopAudioRecording then uploads the file, and the upload callback
				// sends it.
				if (countDowntimer != null) {
					countDowntimer.cancel();
				}
				stopAudioRecording();
				hideRecordingLayout();
				break;
			case R.id.text_send:
				
				if ((forwardMessages != null) && (forwardMessages.size() > 0)) {
					// Forwarding runs on a worker thread that rewrites each message as a new
					// message from this user and sends it one second after the previous one, so
					// the ids built from the millisecond time differ; each send then runs on its
					// own thread inside populateSendJSON.
					new Thread(new Runnable() {
						@Override
						public void run() {

							// Reset so the handler can tell when every forwarded message has been
							// sent.
							nSendMessageCount = 0;

							for (AppMessage appMessage : forwardMessages) {

								try {
									Thread.sleep(1000L);
								} catch (Exception e) {
									e.printStackTrace();
								}

								long currentTime = System.currentTimeMillis();
								// The new id is the user id, an underscore and the current
								// milliseconds, e.g. u1_5000.
								String csMessageID = AppConstants.appContact.csUserID + "_" + currentTime;

								appMessage.csMessageID = csMessageID;
								appMessage.csSenderID = AppConstants.appContact.csUserID;
								appMessage.nMessageDateTime = (currentTime / 1000L);
								appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eSending;
								appMessage.isOwner = true;
								appMessage.isRead = true;
								appMessage.isSystemMsg = true;

								populateSendJSON(appMessage);
							}
						}
					}).start();
				} else {
					// A plain text send takes the trimmed content of the box.
					createMessage(AppMessage.AppMessageType.eText, null, null);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onAppContactClick(AppContact appContact) {
		if (!selectedAppContacts.contains(appContact)) {
			appContact.has_left = false;
			selectedAppContacts.add(appContact);
		}
	}
	
	@Override
	public void onAppContactRemoveClick(int position) {
		// Out-of-range positions are ignored instead of throwing.
		if (position < selectedAppContacts.size()) {
			selectedAppContacts.remove(position);
		}
	}
	
	@Override
	public void onAppContactSendAllClick(ArrayList<AppContact> appContacts) {
		// Replaces the whole selection with the list from the chip field.
		selectedAppContacts = appContacts;
	}
	
	/**
	 * Asks for a group name: OK stores it and makes the next send a group chat, while Cancel
	 * clears it and makes the next send a multi-recipient send. Any exception while building the
	 * dialog is shown to the user.
	 */
	public void openGroupNameDialog(final ArrayList _chatMessages, final ArrayList _contacts, final ArrayList _sendToContacts) {
		try {
			
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getThis(), android.R.style.Theme_DeviceDefault_Light_Dialog));
			alert.setTitle(getResources().getString(R.string.id_enter_group_name));
			
			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			alert.setView(input);

			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String csGroupName = input.getText().toString();
					NewMessageActivity.this.csGroupName = csGroupName;
					eChatThreadType = Conversation.ChatThreadType.eGroup;
					dialog.cancel();
				}
			});
			
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					csGroupName = "";
					eChatThreadType = Conversation.ChatThreadType.eMulti;
					dialog.cancel();
				}
			});
			
			alert.show();
			
		} catch (Exception e) {
			CommonMethods.showMessageBox("", e.getMessage(), getThis());
		}
	}
	
	public boolean isContactExist(String csUserName) {
		// Case-insensitive match on csUserName against the current selection; used so the same
		// typed address is not added twice.
		boolean isExist = false;

		for (int i = 0; i < selectedAppContacts.size(); i++) {
			AppContact contact = selectedAppContacts.get(i);

			if (contact.csUserName.equalsIgnoreCase(csUserName)) {
				isExist = true;
				break;
			}
		}

		return  isExist;
	}
	
	/**
	 * Sends one message on a new thread. It first turns unfinished text after the last comma in
	 * the recipient field into an email contact, rejects an empty message or an empty recipient
	 * list, and picks the thread type. It then sends as a group chat, as separate copies or on one
	 * thread, and finally counts the send and posts to the handler.
	 */
	public void populateSendJSON(final AppMessage appMessage) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_NEW", "Message", "Send_Attachments");

				String emails = auto_contacts.getText().toString();
				String userName = "";

				if (emails.length() > 0) {
					String[] parts = emails.split(",");
					int nLength = parts.length;
					userName = parts[nLength - 1];

					if (!emails.endsWith(",") && (userName.length() > 0) && (!isContactExist(userName))) {
						AppContact appContact = new AppContact("", userName, "", "", AppContact.ContactOptions.eEmail);
						selectedAppContacts.add(appContact);
					}
				}

				// check chat message if both are empty
				if (((appMessage.csMessageText.length() <= 0) && (appMessage.mediaInfo == null) && (appMessage.documentInfo == null)) || (selectedAppContacts.size() <= 0)) {
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_empty_message_detail), getThis());
					return;
				}

				// determine thread type
				if ((csGroupName != null) && (csGroupName.length() > 0)) {
					eChatThreadType = Conversation.ChatThreadType.eGroup;
				} else if (selectedAppContacts.size() > 1) {
					eChatThreadType = Conversation.ChatThreadType.eMulti;
				}

				if (eChatThreadType == Conversation.ChatThreadType.eGroup) {
					// A group thread id is the user id, the time in whole seconds and the
					// conference host on the configured XMPP domain. Division binds before
					// concatenation, so user u1 at 12345678 ms gives u1_12345 followed by
					// @conference. and the domain.
					String csGroupThreadID = AppConstants.appContact.csUserID + "_" +  System.currentTimeMillis() / 1000L + "@conference."+ WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
					MediaInfo groupMediaInfo = new MediaInfo(csGroupImage);
					GroupInfo groupInfo = new GroupInfo(csGroupThreadID, csGroupName, groupMediaInfo);
					// Connects before creating the chat so that newMyXMPP can create the room with
					// the first message and all selected members.
					WorkAppApplication.getInstance().ConnectXMPP();
					WorkAppApplication.getInstance().newMyXMPP.createChat(appMessage, selectedAppContacts, groupInfo, csGroupThreadID, AppConstants.appContact.csUserID);
					 
					// Stored so the handler can open the new group in ChatActivity.
					csChatID = csGroupThreadID;

				} else if ((eChatThreadType == Conversation.ChatThreadType.eMulti) || (selectedAppContacts.size() > 1)) {

					// Each recipient gets its own copy on its own one-to-one thread, one second
					// apart; csChatID is left unchanged because there is no single thread to open.
					for (AppContact appContact : selectedAppContacts) {
						sendIndividualXMPPMessage(appContact, appMessage);

						try {
							Thread.sleep(1000L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (selectedAppContacts.size() == 1) {
					
					// Starts the message service before sending on the existing or derived
					// one-to-one thread.
					Intent intent = new Intent(getThis(), XMPPMessageService.class);
					getThis().startService(intent);

					AppContact appContact = selectedAppContacts.get(0);

					// A contact without a stored thread id gets one from getThreadID on the two
					// user ids, and that id is written back into the contact.
					if ((appContact.csThreadID == null) || (appContact.csThreadID.length() <= 0)) {
						appContact.csThreadID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);
					}

					// The participant list is the recipient followed by the current user.
					ArrayList<AppContact> contacts = new ArrayList<>();
					contacts.add(appContact);
					contacts.add(AppConstants.appContact);

					WorkAppApplication.getInstance().newMyXMPP.sendMessage(appMessage, contacts, appContact.csEJabberedId, appContact.csThreadID);
					csChatID = appContact.csThreadID;
				}
				
				// Counted only after a message has gone out; the early return for empty input
				// posts nothing.
				nSendMessageCount++;
				sendMessageHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/**
	 * Sends one copy to a single contact on the contact's stored thread id when it has one,
	 * otherwise on the id that getThreadID derives from the two user ids. Unlike the
	 * single-recipient path, it does not store the derived id on the contact.
	 */
	public void sendIndividualXMPPMessage(final AppContact appContact, final AppMessage appMessage) {


				Intent intent = new Intent(getThis(), XMPPMessageService.class);
				getThis().startService(intent);

				String csThreadID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);

				ArrayList<AppContact> contacts = new ArrayList<>();
				contacts.add(appContact);
				contacts.add(AppConstants.appContact);

				WorkAppApplication.getInstance().newMyXMPP.sendMessage(appMessage, contacts, appContact.csEJabberedId, ((appContact.csThreadID == null) || (appContact.csThreadID.length() <= 0)) ? csThreadID : appContact.csThreadID);
			}
	
	/**
	 * Builds an outgoing message of the given type, stamped with the current time in seconds and
	 * marked as sending, and hands it to populateSendJSON. Types other than text, audio, video and
	 * image produce no message, and nothing is sent.
	 */
	public void createMessage(AppMessage.AppMessageType type, DocumentInfo documentInfo, MediaInfo mediaInfo) {

		long currentTime = System.currentTimeMillis();
		 
		String csMessageID = null;

		// The id prefix follows the thread type chosen so far: user u1 at 5000 ms gives
		// u1_group_5000, u1_multi_5000 or u1_5000.
		if (eChatThreadType == Conversation.ChatThreadType.eGroup) {
			csMessageID = AppConstants.appContact.csUserID + "_" +"group_"+ currentTime;
		} else if (eChatThreadType == Conversation.ChatThreadType.eMulti) {
			csMessageID = AppConstants.appContact.csUserID + "_" + "multi_" + currentTime;

		} else {
			csMessageID = AppConstants.appContact.csUserID + "_" + currentTime;
		}

		AppMessage appMessage = null;

		if (type == AppMessage.AppMessageType.eText) {
			appMessage = new AppMessage(csMessageID, AppConstants.appContact.csUserID, edit_message.getText().toString().trim(), type, currentTime / 1000L, AppMessage.AppMessageStatus.eSending, true, true, false);
		} else if ((type == AppMessage.AppMessageType.eAudio) || (type == AppMessage.AppMessageType.eVideo)) {
			// Audio and video carry the uploaded DocumentInfo, image carries MediaInfo, and all
			// three use the caption from the preview screen as their text.
			appMessage = new AppMessage(csMessageID, AppConstants.appContact.csUserID, csAttachTextMessage, documentInfo, type, currentTime / 1000L, AppMessage.AppMessageStatus.eSending, true, true, false);
		} else if (type == AppMessage.AppMessageType.eImage) {
			appMessage = new AppMessage(csMessageID, AppConstants.appContact.csUserID, csAttachTextMessage, mediaInfo, AppMessage.AppMessageType.eImage, System.currentTimeMillis() / 1000L, AppMessage.AppMessageStatus.eSending, true, true, false);
		}
		
		if (appMessage != null) {
			// Clearing the box here also brings back the microphone through the text watcher, and
			// bIsAudio is reset so that a later video upload is not treated as a recording.
			appMessage.csItemID = csItemID;
			bIsAudio = false;
			edit_message.setText("");
			populateSendJSON(appMessage);
		}
	}
	
	/**
	 * First of two choices, photo or video: index 0 means photo, and TakeOrBrowse then asks for
	 * the source.
	 */
	public void AddImageOrVideo() {

		String items[] = {getResources().getString(R.string.id_send_photo), getResources().getString(R.string.id_send_video)};

		new AlertDialog.Builder(new ContextThemeWrapper(getThis(), android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final boolean isImage = which == 0;
						
						TakeOrBrowse(isImage);
						
						dialog.dismiss();
					}
				}).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * Second choice, camera (0) or device storage (1). Both answers are stored in isPhoto and
	 * isCamera before the permission chain starts, and the chain ends in proceedImagePick. Below
	 * Android 13 the storage permission is checked; otherwise the media permission is checked.
	 */
	public void TakeOrBrowse(final boolean isImage) {

		String items[] = {getResources().getString(R.string.id_choose_from_camera), getResources().getString(R.string.id_choose_device_storage)};

		new AlertDialog.Builder(new ContextThemeWrapper(getThis(), android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						if ((which == 0) && isImage) {
							isPhoto = true;
							isCamera = true;
							TakePhotoPermission();
						} else if ((which == 0) && !isImage) {
							isPhoto = false;
							isCamera = true;
							TakePhotoPermission();
						} else if ((which == 1) && isImage) {
							isPhoto = true;
							isCamera = false;
							if (CommonMethods.isBuildBelowAndroid13()) {
								TakeStoragePermission();
							} else {
								PickPhotoPermission();
							}
						} else if ((which == 1) && !isImage) {
							isPhoto = false;
							isCamera = false;
							if (CommonMethods.isBuildBelowAndroid13()) {
								TakeStoragePermission();
							} else {
								PickPhotoPermission();
							}
						}
						
						dialog.dismiss();
					}
				}).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * The camera permission comes first; once it is granted, the storage or media check follows
	 * depending on the Android version, and only then does picking proceed.
	 */
	public void TakePhotoPermission() {
		if (!PermissionUtils.checkCameraPermission(this)) {
			PermissionUtils.requestCameraPermission(this);
		} else {
			if (CommonMethods.isBuildBelowAndroid13()) {
				TakeStoragePermission();
			} else {
				PickPhotoPermission();
			}
		}
	}
	
	public void PickPhotoPermission() {
		if (!PermissionUtils.checkMediaPermission(this)) {
			PermissionUtils.requestMediaPermission(this);
		} else {
			proceedImagePick();
		}
	}

	public void TakeStoragePermission() {
		if (!PermissionUtils.checkStoragePermission(this)) {
			PermissionUtils.requestStoragePermission(this);
		} else {
			proceedImagePick();
		}
	}
	
	/**
	 * Starts recording straight away when the microphone permission is already granted; otherwise
	 * it asks for the permission or sends the user to settings.
	 */
	public void TakeAudioPermission() {
		if (!PermissionUtils.checkAudioPermission(this)) {
			// When a rationale is to be shown, the user is sent to the app settings screen
			// instead of being asked again.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
				String csMessage = getResources().getString(R.string.id_audio_permission_msg);
				CommonMethods.openAppSettings(csMessage, this);
			} else {
				PermissionUtils.requestAudioPermission(this);
			}
		} else {
			StartAudioRecording();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each code continues the chain started by its permission request: some go on to the next
		// check, and others start picking or recording on a grant and show the denied-permissions
		// popup otherwise.
		switch (requestCode) {
			case 544: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					StartAudioRecording();
				} else {
					showPermissionPopup();
				}
			}
			break;
			case 546: {
				// Below Android 13 this path rechecks storage whatever the grant result was, which
				// asks again or proceeds.
				if (CommonMethods.isBuildBelowAndroid13()) {
					TakeStoragePermission();
				} else {
					if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
						proceedImagePick();
					} else {
						showPermissionPopup();
					}
				}
			}
			break;
			case 541: {
				// Goes on to the media check whatever the result was.
				PickPhotoPermission();
			}
			break;
			case 542: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					proceedImagePick();
				} else {
					showPermissionPopup();
				}
			}
			break;
			case 547: {
				// Always shows the denied-permissions popup.
				showPermissionPopup();
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Hands PermissionUtils the names of the permissions the app uses, adding storage only below
	 * Android 13; the success and failure callbacks do nothing.
	 */
	public void showPermissionPopup() {

		ArrayList<String> permissions = new ArrayList<>();

		permissions.add("CAMERA");
		permissions.add("MEDIA");
		permissions.add("CALL");
		permissions.add("AUDIO");

		if (CommonMethods.isBuildBelowAndroid13()) {
			permissions.add("STORAGE");
		}

		PermissionUtils.showDeniedMessage(permissions, this, new BasicResponse() {
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onFail(String task) {
			}
		});
	}
	
	public void proceedImagePick() {
		// Resumes the choice saved by TakeOrBrowse once permissions allow it: camera photo, camera
		// video, gallery photo or gallery video.
		if (isCamera) {
			if (isPhoto) {
				TakePhoto();
			} else if (!isPhoto) {
				recordVideo();
			}
		} else {
			if (isPhoto) {
				takePhotoFromGallery();
			} else if (!isPhoto) {
				takeVideoFromGallery();
			}
		}
	}
	
	@Override
	public void onFileUploadDone(JSONObject response) {
		try {
			
			String csLargeDocumentURL = response.getString("largeDocumentURL");
			String csFileName = CommonMethods.getFileNameFromPath(csLargeDocumentURL);
			
			long nTime = System.currentTimeMillis() / 1000L;
			String csMessageByID = AppConstants.appContact.csUserID;
			
			if (bIsAudio) {
				DocumentInfo documentInfo = new DocumentInfo("", csFileName, csLargeDocumentURL, DocumentInfo.DocumentType.eAudio, nDuration);
				
				createMessage(AppMessage.AppMessageType.eAudio, documentInfo, null);
				
			} else if (!bIsAudio) {
				DocumentInfo documentInfo = new DocumentInfo("", csFileName, csLargeDocumentURL, DocumentInfo.DocumentType.eVideo, nDuration);
				
				createMessage(AppMessage.AppMessageType.eVideo, documentInfo, null);
			}
		} catch (JSONException e) {
			CommonMethods.showMessageBox("", e.getMessage(), getThis());
		}
	}

	@Override
	public void onImageUploadDone(JSONObject response) {
		try {
			
			String csLargeImageURL = response.getString("largeImageURL");
			String csMediumImageURL = response.getString("mediumImageURL");
			String csSmallImageURL = response.getString("smallImageURL");
			
			if (URLUtil.isValidUrl(csSmallImageURL)) {
				MediaInfo mediaInfo = new MediaInfo(-1, "", csSmallImageURL, csMediumImageURL, csLargeImageURL);
				long nTime = System.currentTimeMillis() / 1000L;
				String csMessageByID = AppConstants.appContact.csUserID;
				
				createMessage(AppMessage.AppMessageType.eImage, null, mediaInfo);
			}
			
		} catch (JSONException e) {
			CommonMethods.showMessageBox("", e.getMessage(), getThis());
		}
	}
	
	@Override
	public void onFileUploadFailed() {
	}
	
	public void RecordAudio() {
		// Asks for the microphone permission only when it is not yet granted; nothing else happens
		// here.
		if ((ContextCompat.checkSelfPermission(getThis(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(getThis(), new String[]{Manifest.permission.RECORD_AUDIO}, 100);
		}
	}
	
	/**
	 * Lists the permissions that are denied with no rationale to show, which is how a permanent
	 * denial appears, and shows them in one dialog; nothing is shown when none qualify. The photo
	 * flag adds the camera to the storage check.
	 */
	public void showPermissionPopup(boolean isAudio) {
		
		String csDeniedMessage = "";
		
		if (isAudio) {
			
			if ((ContextCompat.checkSelfPermission(getThis(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(getThis(), Manifest.permission.RECORD_AUDIO)) {
				csDeniedMessage += getResources().getString(R.string.id_msg_audio) + ", ";
			}
		} else {
			
			if (isPhoto) {
				if ((ContextCompat.checkSelfPermission(getThis(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(getThis(), Manifest.permission.CAMERA)) {
					csDeniedMessage += getResources().getString(R.string.id_camera) + ", ";
				}
			}
			
			if ((ContextCompat.checkSelfPermission(getThis(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(getThis(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				csDeniedMessage += getResources().getString(R.string.id_storage) + ", ";
			}
		}
		
		
		if (csDeniedMessage.length() > 0) {
			// Drops the trailing comma and space, e.g. a list of camera and storage ending in ", "
			// loses those last two characters before being put into the message.
			csDeniedMessage = csDeniedMessage.substring(0, csDeniedMessage.length() - 2);
			csDeniedMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csDeniedMessage);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getThis(), android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialogBuilder.setMessage(csDeniedMessage);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			
			alertDialogBuilder.show();
		}
	}
	
	/**
	 * Configures the recorder that showRecordingLayout created, in the order MediaRecorder
	 * requires: source, format, encoder, output file, prepare, then start. It writes AAC audio in
	 * an MPEG-4 container to csAudioPath and then starts the countdown. A failure is only printed,
	 * and the countdown is not started.
	 */
	public void StartAudioRecording() {

		try {
			
			audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			audioRecorder.setOutputFile(csAudioPath);
			audioRecorder.prepare();
			
			audioRecorder.start();
			
			audioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					
					Toast.makeText(getThis(), "Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
				}
			});
			
			audioRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					Toast.makeText(getThis(), "Warning: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
				}
			});
			
			startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Counts down 30 seconds in one-second ticks and shows the time left as 00:SS, e.g. 7400 ms
	 * left gives 7 and 00:07. When the time runs out, the recording is stopped and uploaded, and
	 * the recording row is hidden.
	 */
	public void startTimer() {
		
		countDowntimer = new CountDownTimer(30000, 1000) {
			public void onTick(long millisUntilFinished) {
				nAudioRecordTimer = (int) (millisUntilFinished / 1000);
				String csAudioRecordTimer = (nAudioRecordTimer < 10) ? ("0" + nAudioRecordTimer) : (String.valueOf(nAudioRecordTimer));
				text_duration.setText("00:" + csAudioRecordTimer);
			}
			
			public void onFinish() {
				nAudioRecordTimer = 30;
				stopAudioRecording();
				hideRecordingLayout();
			}
		}.start();
	}
	
	/**
	 * Ends the recording, releases the recorder so that showRecordingLayout makes a fresh one next
	 * time, and uploads the file; the upload callback sends it as audio because bIsAudio is set.
	 * The length is 30 minus the seconds left, so stopping with 18 left gives 12.
	 */
	public void stopAudioRecording() {

		try {
			
			audioRecorder.stop();
			audioRecorder.reset();
			audioRecorder.release();
			audioRecorder = null;
			
			nDuration = 30 - nAudioRecordTimer;
			nAudioRecordTimer = 0;
			bIsAudio = true;
			
			File audioFile = new File(csAudioPath);
			uploadFile.uploadImageOrFile(audioFile, "message", "audio/mpeg", "", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Discards a recording without uploading: releases the recorder if there is one and forgets
	 * the file path.
	 */
	public void cancelAudioRecording() {

		try {
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder.reset();
				audioRecorder.release();
				audioRecorder = null;
			}
			
			csAudioPath = "";

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps the input row for the recording row, prepares a recorder and a new file path, and
	 * slides the row in. The permission check, and with it the start of recording, waits until the
	 * animation ends.
	 */
	public void showRecordingLayout() {
		text_camera_layout.setVisibility(View.GONE);
		img_mic.setVisibility(View.GONE);

		audio_layout.setVisibility(View.VISIBLE);

		if (audioRecorder == null) {
			audioRecorder = new MediaRecorder();
		}

		csAudioPath = CommonMethods.getExternalWorkAppFolderPath(this) + "/" + CommonMethods.generateFileName(AppConstants.AUDIO_FILE_EXTENSION);

		Animation AnimInFromRight = AppAnimation.inFromRightAnimation();
		
		AnimInFromRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				TakeAudioPermission();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		audio_layout.startAnimation(AnimInFromRight);
	}
	
	public void hideRecordingLayout() {

		// The camera row returns at once, but the recording row stays visible until its slide-out
		// ends, when the microphone button comes back.
		text_camera_layout.setVisibility(View.VISIBLE);

		Animation AnimOutToRight = AppAnimation.outToRightAnimation();
		AnimOutToRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				audio_layout.setVisibility(View.GONE);
				img_mic.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		audio_layout.startAnimation(AnimOutToRight);
	}
	
	/**
	 * Interprets drags on the slide-to-cancel area: a leftward drag moves the label left, and
	 * dragging it 150 pixels or more cancels the recording.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		private int temp_position = -1;
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e(AppConstants.TAG, "onSingleTapUp = ");
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here lets the detector receive the move events that follow.
			Log.e(AppConstants.TAG, "onDown = ");
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.e(AppConstants.TAG, "velocityX = " + velocityX);
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			mIsScrolling = true;
			
			if (e1 != null) {
				Log.e(AppConstants.TAG, "e1 x = " + e1.getX());
			}
			
			if (e2 != null) {
				Log.e(AppConstants.TAG, "e2 x = " + e2.getX());
			}
			
			Log.e(AppConstants.TAG, "distanceX = " + distanceX);
			
			if (cancel_layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) text_tap_send.getLayoutParams();
				Log.e(AppConstants.TAG, "PREVIOUS marginLayoutParams.leftMargin = " + marginLayoutParams.leftMargin);
				// distanceX is the previous x minus the current x, so a leftward move is positive
				// and lowers the margin: from 0, a move of 20 gives -20. The margin never goes
				// above 0, so dragging right past the start does nothing, and at -150 or less the
				// recording is discarded and the timer cancelled.
				int nMoveRight = marginLayoutParams.leftMargin - (int) distanceX;
				if (nMoveRight <= -150) {
					cancelAudioRecording();
					hideRecordingLayout();
					countDowntimer.cancel();
				} else if (nMoveRight <= 0) {
					marginLayoutParams.leftMargin = nMoveRight;
					text_tap_send.requestLayout();
				}
				Log.e(AppConstants.TAG, "marginLayoutParams.leftMargin = " + nMoveRight);
			}
			return false;
		}
	}
	
	/**
	 * Connects the picker's results to this screen: images from the gallery or the camera go
	 * through parseImageCameraResponse, and videos are measured and rejected when longer than 30
	 * seconds before the preview screen opens.
	 */
	public void initPhotoImagePicker() {
		
		imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
			
			@Override
			public void onImagePick(ArrayList<String> images) {
			
			}
			
			@Override
			public void onVideoPick(ArrayList<String> videoPath) {
				
				try {
					
					if (videoPath.size() > 0) {
						
						String csTempVideoPath = videoPath.get(0);
						
						if ((csTempVideoPath != null) && (csTempVideoPath.length() > 0)) {
							
							// The MediaPlayer is created only to read the length in milliseconds
							// and is released at once; the whole-second value truncates, so 30999
							// ms counts as 30 and is accepted.
							MediaPlayer mp = MediaPlayer.create(NewMessageActivity.this, (Uri.parse(csTempVideoPath)));
							int duration = mp.getDuration();
							mp.release();
							
							duration = duration / 1000;
							
							if (duration > 30) {
								Toast.makeText(NewMessageActivity.this, getResources().getString(R.string.id_max_size_video_error), Toast.LENGTH_LONG).show();
								
							} else {
								
								// The gallery path passes the current thread id and the duration
								// but leaves nDuration to be set from the preview screen's result.
								String chat_id = csChatID;
								
								Intent sedndMessageAttachActivity = new Intent(NewMessageActivity.this, SendAttachMessageActivity.class);
								sedndMessageAttachActivity.putExtra("chat_id", chat_id);
								sedndMessageAttachActivity.putExtra("csTempImagePath", csTempVideoPath);
								sedndMessageAttachActivity.putExtra("isVideo", true);
								sedndMessageAttachActivity.putExtra("nDuration", duration);
								sendMessageActivityResult.launch(sedndMessageAttachActivity);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSingleImagePick(String imagePath) {
				
				parseImageCameraResponse(imagePath);
			}
			
			@Override
			public void onCaptureImage(String imagePath) {
				
				parseImageCameraResponse(imagePath);
			}
			
			@Override
			public void onRecordVideo(String imagePath) {
				
				ArrayList<String> videoPath = new ArrayList<>();
				
				if ((imagePath != null) && (imagePath.length() > 0)) {
					
					MediaPlayer mp = MediaPlayer.create(NewMessageActivity.this, (Uri.parse(imagePath)));
					// A file that MediaPlayer cannot open is dropped without a message.
					if (mp == null) {
						return;
					}
					int duration = mp.getDuration();
					mp.release();
					
					duration = duration / 1000;
					
					if (duration > 30) {
						Toast.makeText(NewMessageActivity.this, getResources().getString(R.string.id_max_size_video_error), Toast.LENGTH_LONG).show();
						
					} else {
						
						// Stored now and also returned by the preview screen, so the upload
						// callback has the length and treats the file as a video.
						nDuration = duration;
						bIsAudio = false;
						
						Intent sedndMessageAttachActivity = new Intent(getThis(), SendAttachMessageActivity.class);
						sedndMessageAttachActivity.putExtra("chat_id", "");
						sedndMessageAttachActivity.putExtra("csTempImagePath", imagePath);
						sedndMessageAttachActivity.putExtra("isVideo", true);
						sedndMessageAttachActivity.putExtra("nDuration", nDuration);
						sendMessageActivityResult.launch(sedndMessageAttachActivity);
					}
				}
			}
		});
	}
	
	/**
	 * Moves the picked or captured image into the app cache under the same file name and deletes
	 * the source file. The preview screen opens on the copy only if the copy exists, and any
	 * failure is only printed.
	 */
	public void parseImageCameraResponse(String filePath) {
		try {
			
			File oldFile = new File(filePath);
			String csDst = getCacheDir().getAbsolutePath() + "/" + oldFile.getName();
			CommonMethods.copyFile(this, filePath, csDst);
			oldFile.delete();
			
			File newFile = new File(csDst);
			if (newFile.exists()) {
				if ((csDst != null) && (csDst.length() > 0)) {
					Intent sedndMessageAttachActivity = new Intent(getThis(), SendAttachMessageActivity.class);
					sedndMessageAttachActivity.putExtra("chat_id", "");
					sedndMessageAttachActivity.putExtra("csTempImagePath", csDst);
					sendMessageActivityResult.launch(sedndMessageAttachActivity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void takePhotoFromGallery() {
		
		imageVideoPicker.pickSingleImage();
	}
	
	/**
	 * Asks the picker to capture a photo into the path that CommonMethods provides; failures are
	 * logged.
	 */
	public void TakePhoto() {
		try {
			
			File photoFile = CommonMethods.getPathForCameraImage(this);
			imageVideoPicker.TakePhoto(photoFile.getAbsolutePath());
		} catch (Exception e) {
			Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
		}
	}
	
	public void takeVideoFromGallery() {
		
		imageVideoPicker.pickVideoFromGallery();
	}
	
	private void recordVideo() {
		
		imageVideoPicker.recordVideo(30);
	}
	
	//------------------------------------------------added for activity results----------------------------------------------------
	ActivityResultLauncher<Intent> sendMessageActivityResult = null;
	ActivityResultLauncher<Intent> addContactActivityResult = null;
	ActivityResultLauncher<Intent> viewContactActivityResult = null;
	ActivityResultLauncher<Intent> loginActivityResult = null;
	/**
	 * Registers the launchers for the preview screen and the contact picker; registration has to
	 * happen while the activity is being created, which is why init calls this from onCreate.
	 */
	public void registerActivityResults() {

		/* **************************************************************************************************************** */
		// region Send Message Activity
		sendMessageActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// On OK the preview returns the file path, caption, video flag and duration. The
				// caption and duration are kept for createMessage and onFileUploadDone, and the
				// file is uploaded as MP4 video or JPEG image; the upload callbacks then send it.
				if (result.getResultCode() == RESULT_OK) {
					try {
						Intent data = result.getData();
						Bundle extras = data.getExtras();
						String tempImagePath = extras.getString("csTempImagePath");
						csAttachTextMessage = extras.getString("csTextMessage");
						boolean isVideo = extras.getBoolean("isVideo", false);
						nDuration = extras.getInt("nDuration", 0);

						if (isVideo) {
							uploadFile.uploadVideoFile(new File(tempImagePath), "message", "video/mp4");
						} else {
							uploadFile.uploadImageOrFile(new File(tempImagePath), "message", "image/jpg", "", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// endregion
		/* **************************************************************************************************************** */

		/* **************************************************************************************************************** */
		// region Add Contact/Group Activity
		addContactActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// On OK the picked recipients replace the selection when the list is non-empty,
				// and this screen is restarted with the same state, including the typed text, so
				// the chip field is rebuilt from the new selection.
				if (result.getResultCode() == RESULT_OK) {
					try {
						Intent data = result.getData();
						Bundle extras = data.getExtras();
						ArrayList<AppContact> appContacts = (ArrayList<AppContact>) result.getData().getSerializableExtra("appContacts");

						if ((appContacts != null) && (appContacts.size() > 0)) {
							selectedAppContacts = appContacts;
						}

						Intent inew = new Intent(getThis(), NewMessageActivity.class);
						inew.putExtra("appContacts", selectedAppContacts);
						inew.putExtra("forwardMessages", forwardMessages);
						inew.putExtra("message", edit_message.getText().toString());
						inew.putExtra("type", csType);
						inew.putExtra("id", csItemID);
						inew.putExtra("group_name", csGroupName);
						inew.putExtra("csGroupImage", csGroupImage);
						inew.putExtra("isEmailAllow", isEmailAllow);
						inew.putExtra("isMsgEditable", isMsgEditable);
						inew.putExtra("csTrackingID", csTrackingID);
						inew.putExtra("isEnquire", isEnquire);
						inew.putExtra("forwardMessages", forwardMessages);

						startActivity(inew);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// endregion
		/* **************************************************************************************************************** */
	}
	
	/**
	 * Gives anonymous classes inside this activity a way to refer to the activity, where this
	 * would mean the inner object.
	 */
	private AppCompatActivity getThis() {
		return this;
	}
}
