/*
 * Lists posts loaded from the server's /mpo endpoint in a ListView. It reloads whenever the
 * activity resumes with bRefresh set. GetPostList and refreshPost each run an HTTP request on a
 * worker thread, then pass the parsed JSON to a main-thread Handler. That Handler dismisses the
 * shared progressDialog and updates postInfoList and the views. The inner adapter builds each row
 * from postInfoList: refresh extends a post's expiry through /refreshpost and patches the matching
 * entry, and edit opens the editor for the post's type and sets bRefresh so the list reloads on
 * return. With no posts, an empty layout with a help-video thumbnail is shown instead.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.PostInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostsActivity extends Activity  implements View.OnClickListener {
	/**
	 * Assigned in init(), so it is null until onCreate has run; all listeners, dialogs and
	 * handlers use it as their Context.
	 */
	MyPostsActivity myContext;
	View navigation;
	RelativeLayout emptyLayout;
	RelativeLayout profiles_layout;
	ImageView btn_cancel;
	ImageView play_video;

	ImageView image_video;
	PostInfoAdapter postInfoAdapter;
	ListView list_posts;
	ProgressDialog progressDialog;
	/**
	 * Shared by the list handler, which clears and refills it, by the adapter, which reads rows
	 * from it by position, and by updateExpiresValue, which patches entries in place.
	 */
	ArrayList<PostInfo> postInfoList = new ArrayList<PostInfo>();
	/**
	 * Set by a row's refresh click just before refreshPost; the worker thread reads it to build
	 * the request, and updateExpiresValue reads it to find the entry to patch.
	 */
	PostInfo selectedPost = null;
	
	LinearLayout btn_empty_create_post;
	LinearLayout btn_create_post;
	/**
	 * Starts true so the first onResume loads the list; openPost sets it again so returning from
	 * an editor reloads.
	 */
	boolean bRefresh = true;
	/**
	 * Empty until showEmptyVideoImage finds the "mpo_blank" option; the play button launches
	 * whatever value it holds.
	 */
	String csEmptyVideoURL = "";
	
	/**
	 * Builds an implicit VIEW intent for the URL. It then makes the intent explicit to the first
	 * resolving activity whose class name contains "youtube". For example, if two activities
	 * resolve and only the second has "youtube" in its name, the intent targets that one. If none
	 * matches, the intent stays implicit and the system picks the handler.
	 */
	public static Intent getYouTubeIntent(Context aContext, String youTubeURL) {
	    Intent videoClient = new Intent(Intent.ACTION_VIEW,Uri.parse(youTubeURL));
	    PackageManager pm = aContext.getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(videoClient, 0);
	    ResolveInfo ri;
	    for(int i=0; i<list.size(); i++){
	        ri = list.get(i);
	        if (ri.activityInfo.name.contains("youtube")) {
	            videoClient .setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	            break;
	        }
	    }
	    return videoClient;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs the load only once per set of the flag; without the network check the worker thread
		// would fail and report a generic response error instead.
		if (bRefresh) {
			if (!CommonMethods.isNetworkAvailable(myContext))
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			else
				GetPostList();

			// Cleared even when the network was unavailable, so a later resume does not retry
			// until openPost sets the flag again.
			bRefresh = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView, or the inflated
		// views would not pick it up.
		if(CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_posts);
		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

		// init must come first because navigationBarInit passes myContext, which init assigns.
		init();

		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// Only the task's root activity asks before exiting, since backing out of it would leave
		// the app; otherwise back behaves normally.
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
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Positive choice finishes the activity; the negative one only closes the
					// dialog.
					myContext.finish();
					dialog.cancel();

				}
			});

			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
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
	 * myContext is assigned before the listener calls below, which register it as the click
	 * listener for the four buttons.
	 */
	public void init() {
		myContext = this;
		
		emptyLayout = (RelativeLayout)findViewById(R.id.emptyLayout);
		btn_empty_create_post = (LinearLayout)findViewById(R.id.btn_empty_create_post);
		btn_create_post = (LinearLayout)findViewById(R.id.btn_create_post);

		profiles_layout = (RelativeLayout)findViewById(R.id.profiles_layout);
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		image_video = (ImageView) findViewById(R.id.image_video);
		play_video = (ImageView) findViewById(R.id.play_video);
		list_posts = (ListView) findViewById(R.id.list_posts);
		
		btn_cancel.setOnClickListener(myContext);
		play_video.setOnClickListener(myContext);
		btn_empty_create_post.setOnClickListener(myContext);
		btn_create_post.setOnClickListener(myContext);

	}
	public void navigationBarInit(){
		navigation = findViewById(R.id.navigation);
		// The bar instance comes from the application, so its settings here (event name, selected
		// home button, no save required) apply to that shared object.
		BottomNavigationBar navBar = BottomNavigationBar.get(getApplication());
		navBar.navigationBarInit(myContext, navigation);
		navBar.setEventName("MY_POSTS");
		navBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
		navBar.setRequiredSave(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCancel:
			CommonMethods.addActionPerformedEventSectionOnFlurry("MY_POSTS", "Header_Tab_Bar", "Close");
			finish();
			break;
		case R.id.btn_empty_create_post:
		// Both create buttons, the one on the empty layout and the one above the list, open
		// AddActivity with addType "post".
		case R.id.btn_create_post:
			CommonMethods.addActionPerformedEventOnFlurry("MY_POSTS", "Post_Created");
			Intent intAdd = new Intent(this, AddActivity.class);
			intAdd.putExtra("addType", "post");
			startActivity(intAdd);

			break;
		case R.id.play_video:
			// Launching happens only when the YouTube package is installed; otherwise the tap does
			// nothing. Failures from startActivity are shown as a toast with the exception
			// message.
			boolean bYoutBubeAppExist = CommonMethods.isAppInstalled("com.google.android.youtube", myContext);
			if (bYoutBubeAppExist) {
				try {
					CommonMethods.addActionPerformedEventOnFlurry("HELP_VIDEOS", "Video_");
					startActivity(getYouTubeIntent(myContext, csEmptyVideoURL));
				} catch (Exception e) {
					Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}
	}
	public void showEmptyVideoImage(){
		// Looks up the empty-state help video only when such videos exist. It takes the option
		// whose ID equals "mpo_blank" (ignoring case) as the video URL. The thumbnail URL is built
		// from whatever getFileNameFromPath returns for that URL, used as the video id in
		// img.youtube.com/vi/<id>/1.jpg. If no option matches, the previous csEmptyVideoURL value
		// is used.
		if(xRefTable.isEmptyVideosExist(myContext)){
			for(OptionType optionType :xRefTable.getEmptyVideoList(myContext)){
				
				if(optionType.csOptionID.equalsIgnoreCase("mpo_blank")){
					csEmptyVideoURL = optionType.csOptionName;
					break;
				};
			}
			
			String csImageURL = "";
			csImageURL = 
			String
			.format(
					"https://img.youtube.com/vi/%s/1.jpg",
					CommonMethods
							.getFileNameFromPath(csEmptyVideoURL));
			CommonMethods.ShowImage(myContext, image_video, csImageURL);
		}
	}
	public class PostInfoAdapter extends ArrayAdapter<PostInfo> {
		public PostInfoAdapter(Context context, ArrayList<PostInfo> postsList) {
			super(context, 0, postsList);
			// Stored, but getView loads images and drawables through the outer myContext.
			myProfilesContext = context;
		}
		Context myProfilesContext;

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the outer postInfoList rather than the adapter's own copy; both are the same
			// list because the handler passes postInfoList to the constructor.
			final PostInfo postInfo = postInfoList.get(position);

			// A fresh row is inflated on each call, so every listener below is bound to this
			// position's postInfo.
			View profileListItemView = LayoutInflater.from(getContext()).inflate(R.layout.my_post_row, parent, false);

			ImageView post_image = (ImageView) profileListItemView.findViewById(R.id.post_image);

			ImageView img_refresh = (ImageView) profileListItemView.findViewById(R.id.img_refresh);
			ImageView img_edit = (ImageView) profileListItemView.findViewById(R.id.img_edit);
			ProgressBar img_progress_bar = (ProgressBar) profileListItemView.findViewById(R.id.img_progress_bar);

			TextView text_post_name = (TextView) profileListItemView.findViewById(R.id.text_post_name);
			TextView text_post_type = (TextView) profileListItemView.findViewById(R.id.text_post_type);
			
			TextView text_visits = (TextView) profileListItemView.findViewById(R.id.text_visits);
			
			View btn_separator = profileListItemView.findViewById(R.id.btn_separator);

			LinearLayout layout_expire = (LinearLayout) profileListItemView.findViewById(R.id.layout_expire);
			LinearLayout row_separator_layout = (LinearLayout) profileListItemView.findViewById(R.id.row_separator_layout);
			
			text_post_name.setText(postInfo.csName);

			// Singular label only for exactly 1, plural otherwise, including 0: e.g. nVisitors 3
			// gives "3" plus the plural visitors string.
			String csVisitors = String.valueOf(postInfo.nVisitors) + " "
					+ (postInfo.nVisitors == 1 ? getResources().getString(R.string.id_visitor)
							: getResources().getString(R.string.id_visitors));

			String csViews = String.valueOf(postInfo.nViews)
					+ " "
					+ (postInfo.nViews == 1 ? getResources().getString(R.string.id_view) : getResources()
							.getString(R.string.id_views));

			String csEnquires = String.valueOf(postInfo.nEnquiries)
					+ " "
					+ (postInfo.nEnquiries == 1 ? getResources().getString(R.string.id_enquiry) : getResources()
							.getString(R.string.id_enquiries));

			text_visits.setText(csVisitors);

			// Job posts split by post_type: "1" shows the job-vacancy label and any other value
			// shows the tender label. Types matching none of the four constants leave the text as
			// the layout set it.
			if (postInfo.csType.equalsIgnoreCase(AppConstants.JOB)) {
				if(postInfo.csPostType.equalsIgnoreCase("1"))
					
					text_post_type.setText(getResources().getString(R.string.id_job_small) +" "
							+ getResources().getString(R.string.id_vacancy_type));
				else
					text_post_type.setText(getResources().getString(R.string.id_tender_type));
			} else if (postInfo.csType.equalsIgnoreCase(AppConstants.EVENT))
				text_post_type.setText(getResources().getString(R.string.id_event_small));
			else if (postInfo.csType.equalsIgnoreCase(AppConstants.SALE))
				text_post_type.setText(getResources().getString(R.string.id_for_sale_small));
			else if (postInfo.csType.equalsIgnoreCase(AppConstants.RENT))
				text_post_type.setText(getResources().getString(R.string.id_for_rent_small));

			
			
			// An empty URL means the handler turned a missing or "null" image into "", so the
			// avatar is shown and the progress bar hidden; otherwise the progress bar is left for
			// the image loader.
			String csImageURL = postInfo.csImageURL;
			if (csImageURL.length() > 0) {
				CommonMethods.ShowImageWithCrop(myContext, post_image, csImageURL);
			
			}
			else{
				post_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
				img_progress_bar.setVisibility(View.GONE);
			}
			// Posts that cannot be refreshed hide the refresh button and separator and show edit.
			// For jobs and events these are status "0" or "2"; for other types only status "0".
			// Every other post gets the refresh icon, and the edit button keeps its layout
			// visibility.
			if (postInfo.csType.equalsIgnoreCase(AppConstants.JOB) || postInfo.csType.equalsIgnoreCase(AppConstants.EVENT)) {
					
					if (postInfo.csStatus.equalsIgnoreCase("0") || postInfo.csStatus.equalsIgnoreCase("2")) {
						btn_separator.setVisibility(View.GONE);
						img_refresh.setVisibility(View.GONE);
						img_edit.setVisibility(View.VISIBLE);
					} else {
						img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.home_refresh, myContext));
					}
				
			} else {
				if (postInfo.csStatus.equalsIgnoreCase("0")) {
					btn_separator.setVisibility(View.GONE);
					img_refresh.setVisibility(View.GONE);
					img_edit.setVisibility(View.VISIBLE);
				} else {
					img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.home_refresh, myContext));
				}
			}

			String edit_text_expires = "";
			// nExpires is in minutes, as the text below shows. The tooltip is red when nExpires is
			// zero or less, or when the status is "0". It is orange up to 720 minutes (12 hours)
			// and transparent beyond that. For example, 600 gives orange and 1000 gives
			// transparent.
			if (postInfo.nExpires <= 0 || postInfo.csStatus.equalsIgnoreCase("0")) {
				CommonMethods.setViewBackground(layout_expire, R.drawable.red_tooltip, myContext);
			} else {
				if (postInfo.nExpires <= 720) {
					CommonMethods.setViewBackground(layout_expire, R.drawable.orange_tooltip, myContext);
				} else {
					
					layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
				}

			
			}
			// Status "0" and "2" override the time text. Otherwise, under 60 minutes shows minutes
			// (45 gives the x-minutes text with 45, and 1 the singular text). Longer times are
			// converted to hours, shown when under 24, else to days. Each unit uses its singular
			// string only when the value is exactly 1.
			if (postInfo.csStatus.equalsIgnoreCase("0")) {
				edit_text_expires = getResources().getString(R.string.id_de_activated);
			} else if (postInfo.csStatus.equalsIgnoreCase("2")) {
				edit_text_expires = getResources().getString(R.string.id_expired);
			} else {
				if (postInfo.nExpires < 60) {
					if (postInfo.nExpires == 1)
						edit_text_expires = getResources().getString(R.string.id_expires_in_one_minute);
					else
						edit_text_expires = String.format(getResources().getString(R.string.id_expires_in_x_minutes),
								String.valueOf(postInfo.nExpires));
				} else {
					int nExpiredHours = CommonMethods.getHoursFromMinutes(postInfo.nExpires);
					if (nExpiredHours < 24) {
						if (nExpiredHours == 1)
							edit_text_expires = getResources().getString(R.string.id_expires_in_one_hour);
						else
							edit_text_expires = String.format(getResources().getString(R.string.id_expires_in_x_hours),
									String.valueOf(nExpiredHours));
					} else {
						int nExpiredDays = CommonMethods.getDaysFromMinutes(postInfo.nExpires);
						if (nExpiredDays == 1)
							edit_text_expires = getResources().getString(R.string.id_expires_in_one_day);
						else
							edit_text_expires = String.format(getResources().getString(R.string.id_expires_in_x_days),
									String.valueOf(nExpiredDays));
					}
				}
			}

			// The post is stored in selectedPost before refreshPost starts, because the worker
			// thread and the response handler read it from there, not from a parameter.
			img_refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommonMethods.addActionPerformedEventSectionOnFlurry("MY_POSTS", "My_Posts", "Refreshed");
					selectedPost = postInfo;
					refreshPost();

				}
			});

			// Edit opens the editor directly; editPostMessage offers the same action behind a
			// confirmation.
			img_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openPost(postInfo);

				}
			});

		

			// Tapping the row opens the read-only view for the post's type, passing the id under a
			// type-specific extra key; unknown types do nothing.
			profileListItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (postInfo.csType.equalsIgnoreCase(AppConstants.JOB)) {
						Intent intent = new Intent(myContext, ViewJobActivity.class);
						intent.putExtra("csJobID", postInfo.csID);
						startActivity(intent);
					} else if (postInfo.csType.equalsIgnoreCase(AppConstants.EVENT)) {
						Intent intent = new Intent(myContext, ViewEventActivity.class);
						intent.putExtra("csEventID", postInfo.csID);
						startActivity(intent);
					} else if (postInfo.csType.equalsIgnoreCase(AppConstants.SALE)) {
						Intent intent = new Intent(myContext, ViewSaleItemActivity.class);
						intent.putExtra("csSaleItemID", postInfo.csID);
						startActivity(intent);
					} else if (postInfo.csType.equalsIgnoreCase(AppConstants.RENT)) {
						Intent intent = new Intent(myContext, ViewRentItemActivity.class);
						intent.putExtra("csRentItemID", postInfo.csID);
						startActivity(intent);
					}

				}
			});

			return profileListItemView;
		}

	}

	/**
	 * Shows a modal loading dialog that cannot be cancelled; the handler dismisses it. The worker
	 * thread sends {"lang": code} to /mpo. A 200 response is read fully, parsed and sent as
	 * message 1. Any other status sends -1, and any exception, including a JSON parse error, sends
	 * 0 with the network-failure string.
	 */
	public void GetPostList() {

		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {
			public void run() {

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonObj = new JSONObject();

					JSONObject jsonData = new JSONObject();

					jsonObj.put("lang", CommonMethods.getLangCode());

					AppResponse getProfileListResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mpo",
							jsonObj.toString(), true);
					if (getProfileListResponse.getStatusCode() == 200) {
						BufferedReader in = new BufferedReader(new InputStreamReader(getProfileListResponse.getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						// A separator is appended after every line, trailing one included; this is
						// whitespace to the JSON parser, so parsing is unaffected.
						String NL = System.getProperty("line.separator");

						try {
							while ((line = in.readLine()) != null) {
								sb.append(line + NL);
							}
						} finally {
							in.close();
						}
						String content = sb.toString();
						Log.e(AppConstants.TAG, content);
						JSONObject responseData = new JSONObject(content);

						// The Handler was created on the main thread with the activity, so the
						// parsed object is handled there, where views may be touched.
						getProfileListHandler.obtainMessage(1, responseData).sendToTarget();

					} else
						getProfileListHandler.sendEmptyMessage(-1);

				} catch (Exception e) {
					e.printStackTrace();
					String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					getProfileListHandler.obtainMessage(0, csMessage).sendToTarget();

				}

			}
		}).start();

	}

	// what: 1 = response received, 0 = error message, -1 = HTTP error
	Handler getProfileListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every message. The list is then cleared regardless of the
			// outcome, so a failed load ends on the empty layout.
			progressDialog.dismiss();

			postInfoList.clear();

			if (msg.what == 1) {
				try {
					JSONObject responseData = (JSONObject) msg.obj;
					// Each post needs all ten keys; a missing key or wrong type throws
					// JSONException, which stops the loop. Posts parsed before it stay in the
					// list, and the error text is shown.
					if (responseData.has("posts")) {
						JSONArray content = responseData.getJSONArray("posts");
						for (int i = 0; i < content.length(); i++) {
							JSONObject postData = content.getJSONObject(i);

							String csID = postData.getString("id");
							String csType = postData.getString("type");
							String csName= postData.getString("name");
							 	
							int nVisitors = postData.getInt("visitors");
							int nViews= postData.getInt("views");
							int nExpires = postData.getInt("expires");
							int nEnquiries = postData.getInt("enquiries");
							String csImageURL = postData.getString("image");
							String csStatus = postData.getString("status");
							String csPostType = postData.getString("post_type");
							// org.json returns the text "null" for a JSON null, so both that and a
							// real null become "", which makes getView show the avatar.
							if ((csImageURL != null) && !(csImageURL.equalsIgnoreCase("null")))
								csImageURL = csImageURL;
							else
								csImageURL = "";
							PostInfo profileInfo = new PostInfo(csID, csType, csName, csImageURL, csStatus, csPostType, nVisitors, nViews, nExpires,nEnquiries);
							postInfoList.add(profileInfo);
						}
					} else if (responseData.has("result")) {
						JSONObject result = responseData.getJSONObject("result");

						if (!result.getString("status").equalsIgnoreCase("success")) {
							if (result.has("code")) {
								String code = result.getString("code");

								CommonMethods.showMessageBox("", result.getString("reason"), myContext);
							}

						}
					}

				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0)
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);

			// A new adapter is created on each successful load and wraps postInfoList. An empty
			// result, including any failure, shows the empty layout and loads the help-video
			// thumbnail.
			if (postInfoList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				profiles_layout.setVisibility(View.VISIBLE);
				postInfoAdapter = new PostInfoAdapter(myContext, postInfoList);

				list_posts.setAdapter(postInfoAdapter);
				postInfoAdapter.setNotifyOnChange(true);
			} else{
				emptyLayout.setVisibility(View.VISIBLE);
				showEmptyVideoImage();
				profiles_layout.setVisibility(View.GONE);

			}
		}
	};
	/**
	 * Asks for confirmation with the post's name formatted into the message. Yes opens the editor
	 * through openPost; no only closes the dialog. Exceptions while building the dialog are
	 * printed and swallowed.
	 */
	public void editPostMessage(final PostInfo postInfo){
		

		try{
			String csMessage= "";
			csMessage = String.format(getResources().getString(R.string.id_edit_post_profile), postInfo.csName);
			
			

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openPost(postInfo);
					
					dialog.cancel();

				}
			});

			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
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
	 * Opens the editor for the post's type with its id and name under type-specific keys, and sets
	 * bRefresh so onResume reloads the list afterwards. For a type matching none of the four
	 * constants, only the event is logged.
	 */
	public void openPost(PostInfo postInfo){
		
						CommonMethods.addActionPerformedEventSectionOnFlurry("MY_HOME", "My_Posts", "Edited");
						if (postInfo.csType.equalsIgnoreCase(AppConstants.JOB)) {
							bRefresh = true;
							Intent intent = new Intent(myContext, AddJobActivity.class);
							intent.putExtra("csJobID", postInfo.csID);
							intent.putExtra("csJobName", postInfo.csName);
							startActivity(intent);
						} else if (postInfo.csType.equalsIgnoreCase(AppConstants.EVENT)) {
							bRefresh = true;
							Intent intent = new Intent(myContext, AddEventActivity.class);
							intent.putExtra("csEventID", postInfo.csID);
							intent.putExtra("csEventName", postInfo.csName);
							startActivity(intent);
						} else if (postInfo.csType.equalsIgnoreCase(AppConstants.SALE)) {
							bRefresh = true;
							Intent intent = new Intent(myContext, AddItemSaleActivity.class);
							intent.putExtra("csSaleItemID", postInfo.csID);
							intent.putExtra("csSaleItemName", postInfo.csName);
							startActivity(intent);
						} else if (postInfo.csType.equalsIgnoreCase(AppConstants.RENT)) {
							bRefresh = true;
							Intent intent = new Intent(myContext, AddItemRentActivity.class);
							intent.putExtra("csRentItemID", postInfo.csID);
							intent.putExtra("csRentItemName", postInfo.csName);
							startActivity(intent);
						}

					
			
	}
	

	/**
	 * Sends {"data": {"id", "type"}, "lang"} for selectedPost to /refreshpost under a
	 * non-cancellable dialog. A 200 response is parsed and sent as message 1. A non-200 status and
	 * any exception both send 0 with the network-failure string.
	 */
	public void refreshPost() {
		

		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refresh_post), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {
			public void run() {
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonObj = new JSONObject();

					JSONObject jsonPostMessage = new JSONObject();

					JSONObject jsonData = new JSONObject();

					jsonPostMessage.put("id", selectedPost.csID);
					jsonPostMessage.put("type", selectedPost.csType);

					jsonObj.put("data", jsonPostMessage);

					jsonObj.put("lang", CommonMethods.getLangCode());
					AppResponse refreshPostMessageResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshpost",
							jsonObj.toString(), true);
					if (refreshPostMessageResponse.getStatusCode() == 200) {
						BufferedReader in = new BufferedReader(new InputStreamReader(refreshPostMessageResponse.getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");

						try {
							while ((line = in.readLine()) != null) {
								sb.append(line + NL);
							}
						} finally {
							in.close();
						}
						String content = sb.toString();
						JSONObject responseData = new JSONObject(content);
						Log.e(AppConstants.TAG, content);

						refreshPosteHandler.obtainMessage(1, responseData).sendToTarget();

					} else
						refreshPosteHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
					String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					refreshPosteHandler.obtainMessage(0, csMessage).sendToTarget();

				}

			}
		}).start();

	}

	/**
	 * On success the new "expires" value is applied to the matching list entry; a failed result
	 * shows its "reason" when a "code" is present. Message 0 shows the failure text carried in
	 * msg.obj.
	 */
	Handler refreshPosteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();

			if (msg.what == 1) {
				try {
					JSONObject responseData = (JSONObject) msg.obj;

					if (responseData.has("result")) {
						JSONObject result = responseData.getJSONObject("result");

						if (result.getString("status").equalsIgnoreCase("success")) {
							String csExpires = result.getString("expires");
							updateExpiresValue(csExpires);

						} else if (result.has("code")) {
							String code = result.getString("code");

							CommonMethods.showMessageBox("", result.getString("reason"), myContext);
						}
					}
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0)
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			else if (msg.what == 0)
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
		}
	};

	/**
	 * Finds the first entry whose id and type match selectedPost, ignoring case, and overwrites
	 * its minutes; no match leaves the list unchanged. For example, expires "1440" sets nExpires
	 * to 1440. That is past the 720-minute limit, so the redrawn row gets a transparent tooltip.
	 */
	public void updateExpiresValue(String csExpires) {
		for (int i = 0; i < postInfoList.size(); i++) {
			PostInfo postInfo = postInfoList.get(i);
			if (postInfo.csID.equalsIgnoreCase(selectedPost.csID) && postInfo.csType.equalsIgnoreCase(selectedPost.csType)) {

				postInfo.nExpires = Integer.parseInt(csExpires);
				break;
			}
		}

		// Redraws every row from postInfoList; the adapter exists here because refresh buttons
		// only appear on rows it created.
		postInfoAdapter.notifyDataSetChanged();
	}

}
