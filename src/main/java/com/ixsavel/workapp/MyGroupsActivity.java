/*
 * Activity that shows the signed-in user's groups, either as a list or as an empty-state layout,
 * and opens the screens for creating and managing groups. A MyGroups helper does the loading and
 * reports back through onGetMyGroups or onGetMyGroupsFailed, which switch between the list and the
 * empty layout. The bRefresh flag decides whether onResume reloads, and onActivityResult reloads
 * after a group was changed. init must run first in onCreate, because it sets myContext, which
 * every later method uses.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixsavel.classes.GroupEntityInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsActivity extends Activity implements
		OnClickListener, MyGroups.MyGroupsListener {

	/**
	 * Replaced by each successful load in onGetMyGroups, and the adapter is built from this same
	 * list.
	 */
	ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
	ProgressDialog progressDialog;
	/**
	 * Null until init runs, so onResume, onBackPressed and the click handlers depend on onCreate
	 * having called init.
	 */
	MyGroupsActivity myContext;

	GroupInfoAdapter groupInfoAdapter;
	GroupInfo selectedGroup = null;
	RelativeLayout emptyLayout, groups_layout;
	LinearLayout btn_empty_create_group;
	LinearLayout btn_create_group;
	ListView list_groups;

	ImageView play_video, btn_cancel;
	ImageView image_video;
	MyGroups myGroups;
	View navigation;

	/**
	 * Starts true so the first onResume loads the groups; it is set true again when a create-group
	 * button is pressed, so returning from AddGroup reloads the list.
	 */
	boolean bRefresh = true;
	/**
	 * Request code for ManageGroupActivity, matched in onActivityResult.
	 */
	int MANAGE_GROUP_INTENT = 1;

	String csEmptyVideoURL = "";

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared whether or not the network was available, so a failed network check
		// is not retried on later resumes until something sets bRefresh again.
		if (bRefresh) {
			if (!CommonMethods.isNetworkAvailable(myContext)) {
				CommonMethods.showMessageBox("", getResources().getString(
						R.string.id_network_error), myContext);
			} else {
				myGroups.getGroupList();
			}
			bRefresh = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the layout is inflated.
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_groups);
		Logger.writeErrorLog(MyGroupsActivity.this, getClass().getSimpleName()
				+ ": class started");
		// init comes before navigationBarInit because navigationBarInit passes myContext, which
		// init assigns.
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When this activity is the task root, Back asks for confirmation instead of closing at
		// once; Yes finishes the activity and No only dismisses the dialog.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}

	public void exitMessage() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(
					getResources().getString(R.string.id_confirm_exit_message))
					.setTitle(
							getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(
					getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							dialog.cancel();
						}
					});

			builder.setNegativeButton(
					getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		myContext = MyGroupsActivity.this;
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		btn_empty_create_group = (LinearLayout) findViewById(R.id.btn_empty_create_group);
		btn_create_group = (LinearLayout) findViewById(R.id.btn_create_group);
		groups_layout = (RelativeLayout) findViewById(R.id.groups_layout);
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		image_video = (ImageView) findViewById(R.id.image_video);
		play_video = (ImageView) findViewById(R.id.play_video);
		list_groups = (ListView) findViewById(R.id.list_groups);

		// The activity is the single click listener for these four views, and onClick tells them
		// apart by view id.
		btn_cancel.setOnClickListener(myContext);
		play_video.setOnClickListener(myContext);
		btn_empty_create_group.setOnClickListener(myContext);
		btn_create_group.setOnClickListener(myContext);
		myGroups = new MyGroups(myContext);
		// The listener is set right after construction so the load results come back to this
		// activity.
		myGroups.setListener(this);
	}

	public void navigationBarInit() {

		navigation = findViewById(R.id.navigation);
		BottomNavigationBar objBottomNavigationBar = BottomNavigationBar
				.get(getApplication());
		objBottomNavigationBar.navigationBarInit(myContext, navigation);
		objBottomNavigationBar.setEventName("MY_GROUPS");
		objBottomNavigationBar
				.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
		objBottomNavigationBar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v) {
		Intent myIntent;
		switch (v.getId()) {
		case R.id.btnCancel:
			CommonMethods.addActionPerformedEventSectionOnFlurry("MY_GROUPS",
					"Header_Tab_Bar", "Close");
			finish();
			break;

		case R.id.btn_empty_create_group:
		case R.id.btn_create_group:
			CommonMethods.addActionPerformedEventOnFlurry("MY_GROUPS",
					"Group_Created");
			// Marks the list for reload, because onResume runs again when AddGroup returns.
			bRefresh = true;
			myIntent = new Intent(myContext, AddGroup.class);
			myIntent.putExtra("isFromMessage", false);
			startActivity(myIntent);
			break;

		case R.id.play_video:
			// The video is only opened when a package with that name is installed; otherwise the
			// click does nothing. Any exception from starting the activity is shown as a toast
			// with its message.
			if (CommonMethods.isAppInstalled("com.google.android.youtube",
					myContext)) {
				try {
					CommonMethods.addActionPerformedEventOnFlurry(
							"HELP_VIDEOS", "Video_");
					startActivity(getYouTubeIntent(myContext, csEmptyVideoURL));
				} catch (Exception e) {
					Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {
		this.groupInfoList = groupInfoList;
		// Each non-empty result builds a new adapter; an empty result hides the list and shows the
		// empty layout.
		if (groupInfoList.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			groups_layout.setVisibility(View.VISIBLE);
			groupInfoAdapter = new GroupInfoAdapter(myContext,
					MyGroupsActivity.this.groupInfoList);
			list_groups.setAdapter(groupInfoAdapter);
			// With notifyOnChange on, later add or remove calls made through the adapter refresh
			// the list view on their own.
			groupInfoAdapter.setNotifyOnChange(true);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			groups_layout.setVisibility(View.GONE);
			showEmptyVideoImage();
		}

	}

	@Override
	public void onGetMyGroupsFailed(String errorCode, String errorReason) {
		// The message reads: error-code label, code, a newline, then the error-reason label and
		// reason.
		CommonMethods.showMessageBox(
				"",
				getString(R.string.id_error_code)
						+ " "
						+ errorCode
						+ "\n"
						+ getResources().getString(R.string.id_error_reason)
						+ " " + errorReason, myContext);

	}

	@Override
	public void onUpdateMyGroup(boolean flag) {
	}

	/**
	 * Builds a view intent for the URL and asks the package manager which activities can handle
	 * it. The first match whose class name contains "youtube" becomes the explicit target. For
	 * example, with a browser and a YouTube player both matching, the player is chosen. With no
	 * such match, the intent stays implicit and the system resolves it.
	 */
	public static Intent getYouTubeIntent(Context context, String videoURL) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> lstInfo = pm.queryIntentActivities(intent, 0);
		// Prefer a YouTube activity to handle the video link when one is available
		for (int index = 0; index < lstInfo.size(); index++) {
			ResolveInfo info = lstInfo.get(index);
			// contains is case-sensitive, so only the lowercase spelling matches.
			if (info.activityInfo.name.contains("youtube")) {
				intent.setClassName(info.activityInfo.packageName,
						info.activityInfo.name);
				break;
			}
		}
		return intent;
	}

	public void openManageGroup(GroupInfo groupinfo) {
		CommonMethods.addActionPerformedEventOnFlurry("MY_GROUPS",
				"Group_Viewed");
		Intent myIntent = new Intent(myContext, ManageGroupActivity.class);
		myIntent.putExtra("csGroupID", groupinfo.csGroupID);
		myIntent.putExtra("csGroupName", groupinfo.csGroupName);
		myIntent.putExtra("csGroupType", groupinfo.csGroupType);
		// Started for a result so that onActivityResult can reload the groups after changes.
		startActivityForResult(myIntent, MANAGE_GROUP_INTENT);
	}

	/**
	 * Inflates one contact cell. The block icon shows only for admin contacts whose entity is
	 * blocked. A non-empty image URL loads a cropped image; a null or empty URL falls back to the
	 * avatar drawable.
	 */
	public View getContactView(GroupEntityInfo entityInfo,
			boolean isAdminContacts) {

		View view = null;
		LayoutInflater layoutInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the cell's root layout parameters are not applied until
		// a caller adds it to a parent.
		view = layoutInflater.inflate(R.layout.group_contact_cell, null);

		ImageView image_block = (ImageView) view
				.findViewById(R.id.image_block);
		ImageView contactImage = (ImageView) view
				.findViewById(R.id.contact_image);

		if (isAdminContacts) {
			if (entityInfo.isBlocked == true) {
				image_block.setVisibility(View.VISIBLE);
			} else {
				image_block.setVisibility(View.GONE);
			}
		} else {
			image_block.setVisibility(View.GONE);
		}

		if (entityInfo.csImageURL != null && entityInfo.csImageURL.length() > 0) {
			CommonMethods.ShowImageWithCrop(myContext, contactImage,
					entityInfo.csImageURL);
		} else {
			Drawable drawable = CommonMethods.getAppImageDrawable(
					R.drawable.avatar, myContext);
			contactImage.setImageDrawable(drawable);
		}
		return view;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);
		// The list is reloaded only when the request code matches, the result is RESULT_OK, and
		// the returned isUpdated extra is true.
		if (requestCode == MANAGE_GROUP_INTENT
				&& resultCode == Activity.RESULT_OK) {
			boolean isUpdated = data.getBooleanExtra("isUpdated", false);
			if (isUpdated) {
				myGroups.getGroupList();
			}

		}
	}

	public class GroupInfoAdapter extends ArrayAdapter<GroupInfo> {

		Context myGroupsContext;

		public GroupInfoAdapter(Context context,
				ArrayList<GroupInfo> groupInfoList) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, groupInfoList);
			myGroupsContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reads the activity's groupInfoList, which is the same list handed to the constructor
			// in onGetMyGroups, and inflates a fresh row on every call rather than reusing
			// convertView.
			GroupInfo groupInfo = groupInfoList.get(position);
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.my_bookmark_row, parent, false);

			return convertView;
		}

	}

	public void showEmptyVideoImage() {
	}
}
