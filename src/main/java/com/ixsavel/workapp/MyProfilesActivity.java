/*
 * Loads the user's profiles from the server and lists them, showing each one's visitor count and
 * expiry status, and lets the user open, edit or refresh a profile. onResume starts
 * GetProfilesList on a worker thread, and getProfileListHandler then parses the JSON on the main
 * thread into profileInfoList, which ProfileInfoAdapter renders. A row's refresh icon stores the
 * row in selectedProfile, and refreshProfile posts it to the server. refreshProfileHandler then
 * writes the returned expiry back through updateExpiresValue. Each request shows the shared
 * progressDialog first, and the matching handler dismisses it. When no profiles come back, an
 * empty layout with a help video thumbnail is shown instead of the list.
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
import android.view.View.OnClickListener;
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
import com.ixsavel.classes.ProfileInfo;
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

public class MyProfilesActivity extends Activity implements OnClickListener{
	
	/**
	 * Shared list behind the adapter: cleared and refilled only by getProfileListHandler on the
	 * main thread, and updated in place by updateExpiresValue.
	 */
	ArrayList<ProfileInfo> profileInfoList = new ArrayList<ProfileInfo>();
	/**
	 * The row whose refresh icon was tapped; refreshProfile's worker thread and updateExpiresValue
	 * both read it, so it must be set before refreshProfile is called.
	 */
	ProfileInfo selectedProfile = null;
	MyProfilesActivity myContext;
	/**
	 * Reused by both requests; each handler dismisses whichever dialog was shown last.
	 */
	ProgressDialog progressDialog;
	/**
	 * Starts true so the first onResume loads the list; openProfile sets it again so returning
	 * from an edit screen reloads once.
	 */
	boolean bRefresh = true;
	/**
	 * Stays empty until showEmptyVideoImage finds a matching entry, so tapping play before that
	 * passes an empty URL.
	 */
	String csEmptyVideoURL = "";
	RelativeLayout emptyLayout, profiles_layout;
	ListView list_profiles;
	ImageView btn_cancel, play_video, image_video;
	LinearLayout btn_empty_create_profile, btn_create_profile;
	ProfileInfoAdapter profileInfoAdapter;
	View navigation;
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared even when the network check fails, so the next resume does not retry
		// unless openProfile set it again.
		if(bRefresh){
			if(!CommonMethods.isNetworkAvailable(myContext)){
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			}
			else{
				this.GetProfilesList();
			}
			bRefresh = false;
		}
	}
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
		 	// The theme must be set before super.onCreate and setContentView, or the inflated
		 	// views would not pick it up.
		 	if(CommonMethods.isBuildBelowLollipop()){
		 		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		 	}
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_my_profiles);
	        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
	        // init must run before navigationBarInit and onResume, because it assigns myContext,
	        // which both of them use.
	        this.init();//Initialize the class
	        navigationBarInit();
	    }//End of onCreate()...
	 
	 	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
	 	
	 	/**
	 	 * Back on the last activity of the task asks for confirmation instead of closing straight
	 	 * away; otherwise back behaves normally.
	 	 */
	 	@Override
		public void onBackPressed() {
			if(myContext.isTaskRoot()){
				Log.e(AppConstants.TAG, "This is root activity");
				this.exitMessage();
			}
			else{
				super.onBackPressed();
			}
		}
		
		//Exit from the App...
		public void exitMessage(){
			try{
				// The dialog is wrapped in a light device-default dialog theme so it does not
				// depend on the activity theme chosen in onCreate.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
				alertDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
				alertDialog.setTitle(getResources().getString(R.string.id_confirm_exit));
				alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Finishing the root activity ends the task, which exits the app from the
						// user's point of view.
						finish();
						arg0.cancel();
					}
				});
				alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});
				alertDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Looks up every view and registers this activity as the click listener for the close,
		 * play and both create buttons; onClick dispatches on the view id.
		 */
		public void init(){
			myContext = MyProfilesActivity.this;
			emptyLayout = (RelativeLayout)findViewById(R.id.emptyLayout);
			btn_empty_create_profile =(LinearLayout)findViewById(R.id.btn_empty_create_profile);
			btn_create_profile = (LinearLayout)findViewById(R.id.btn_create_profile);
			profiles_layout =( RelativeLayout)findViewById(R.id.profiles_layout);
			btn_cancel = (ImageView)findViewById(R.id.btnCancel);
			image_video = (ImageView)findViewById(R.id.image_video); 
			play_video = (ImageView)findViewById(R.id.play_video);
			list_profiles = (ListView)findViewById(R.id.list_profiles);
			// myContext already points at this activity here, so the activity's own onClick
			// handles these taps.
			btn_cancel.setOnClickListener(myContext);
			play_video.setOnClickListener(myContext);
			btn_empty_create_profile.setOnClickListener(myContext);
			btn_create_profile.setOnClickListener(myContext);
		}
		
		/**
		 * Hands the bottom bar view to the application-wide BottomNavigationBar instance and marks
		 * the home button as selected for this screen.
		 */
		public void navigationBarInit(){
			navigation = (View) findViewById(R.id.navigation);
			BottomNavigationBar navigationBar=BottomNavigationBar.get(getApplication());
			navigationBar.navigationBarInit(myContext,navigation);
			navigationBar.setEventName("MY_PROFILE");
			navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
			navigationBar.setRequiredSave(false);
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnCancel:
				CommonMethods.addActionPerformedEventSectionOnFlurry("MY_PROFILE", "Header_Tab_Bar", "Close");
				finish();
				break;
				
			// Both create buttons open the same add screen, with the extra addType set to profile;
			// one sits in the empty layout and one in the list layout.
			case R.id.btn_empty_create_profile:
			case R.id.btn_create_profile:
				CommonMethods.addActionPerformedEventOnFlurry("MY_PROFILE", "Profile_Created");
				Intent intent = new Intent(myContext, AddActivity.class);
				intent.putExtra("addType", "profile");
				startActivity(intent);
				break;
			case R.id.play_video:
				// When the named video app is not installed, the tap does nothing; exceptions from
				// starting the intent are shown as a toast.
				if(CommonMethods.isAppInstalled("com.google.android.youtube", myContext)){
					try{
						CommonMethods.addActionPerformedEventOnFlurry("HELP_VIDEOS", "Video_");
				        startActivity(getYouTubeIntent(myContext, csEmptyVideoURL));
			            
					}catch(Exception e){
						Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
		/**
		 * Runs only when the list came back empty; it picks the help video configured for this
		 * screen and loads its thumbnail into image_video.
		 */
		public void showEmptyVideoImage(){
			
			if(xRefTable.isEmptyVideosExist(myContext)){
				List<OptionType> emptyVideoTypeInfoList = xRefTable.getEmptyVideoList(myContext);
				for(int index = 0; index < emptyVideoTypeInfoList.size(); index++){
					OptionType optionTypeInfo = emptyVideoTypeInfoList.get(index);
					// The id match ignores case, and only the first matching option is used; its
					// option name holds the video URL.
					if(optionTypeInfo.csOptionID.equalsIgnoreCase("mpr_blank")){
						csEmptyVideoURL = optionTypeInfo.csOptionName;
						break;
					}
				}
				// The last path segment of the URL is taken as the video ID, which then fills in a
				// thumbnail image URL.
				String csVideoID = CommonMethods.getFileNameFromPath(csEmptyVideoURL); 
				String csImageURL = "https://img.youtube.com/vi/" + csVideoID + "/1.jpg";
				
				CommonMethods.ShowImage(myContext, image_video, csImageURL);
			}
		}

	    /**
	     * Builds a VIEW intent for the URL and pins it to the first resolving activity whose class
	     * name contains youtube; if none matches, the intent stays implicit and the system picks a
	     * handler.
	     */
	    public static Intent getYouTubeIntent(Context c, String videoURL) {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
	        PackageManager pm = c.getPackageManager();
	        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
	        for (int i = 0; i < resolveInfos.size(); i++) {
	            ResolveInfo ri = resolveInfos.get(i);
	            if (ri.activityInfo.name.contains("youtube"))
	            {
	                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	                break;
	            }
	        }
	        return intent;
	    }

		
		/**
		 * Row adapter over profileInfoList; each row's listeners capture that row's ProfileInfo,
		 * so taps act on the right profile even after the list changes.
		 */
		public class ProfileInfoAdapter extends ArrayAdapter<ProfileInfo>{
			Context myProfilesContext;
			final CharSequence[] chooseImage = {getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};
			public ProfileInfoAdapter(Context context, ArrayList<ProfileInfo> children) {
				super(context,0, children);
				this.myProfilesContext = context;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Reads the activity's list directly, which is the same list the adapter was built
				// on in getProfileListHandler.
				final ProfileInfo profileInfo = profileInfoList.get(position);			
				// A new row view is inflated on every call, so each row starts from the layout
				// defaults before the code below changes visibility.
				View listItem = LayoutInflater.from(getContext()).inflate(R.layout.my_profiles_row, parent, false);
				ImageView imgProfile = (ImageView)listItem.findViewById(R.id.profile_image_group_member);
				ImageView imgRefresh = (ImageView)listItem.findViewById(R.id.img_refresh);
				ImageView imgEdit = (ImageView)listItem.findViewById(R.id.img_edit);
				ProgressBar progressBar = (ProgressBar)listItem.findViewById(R.id.img_progress_bar);
				TextView txtProfileType = (TextView)listItem.findViewById(R.id.text_profile_type);
				TextView txtProfileName = (TextView)listItem.findViewById(R.id.text_profile_name);
				TextView txtVisits = (TextView)listItem.findViewById(R.id.text_visits);
				View v = (View)listItem.findViewById(R.id.btn_separator);
				LinearLayout layout_expire = (LinearLayout)listItem.findViewById(R.id.layout_expire);
				
				// Chooses the singular label only for exactly one visitor, e.g. 1 gives the
				// singular form and 0 or 5 give the plural form.
				String visitors = String.valueOf(profileInfo.nVisitors) + " " + ((profileInfo.nVisitors == 1)? getResources().getString(R.string.id_visitor):getResources().getString(R.string.id_visitors));
				String views = String.valueOf(profileInfo.nViews) + " " + ((profileInfo.nViews == 1)? getResources().getString(R.string.id_view):getResources().getString(R.string.id_views));
				String enquiries = String.valueOf(profileInfo.nEnquiries) + " " + ((profileInfo.nEnquiries == 1)? getResources().getString(R.string.id_enquiry):getResources().getString(R.string.id_enquiries));
				
				txtProfileName.setText(profileInfo.csName);
				txtVisits.setText(visitors);
				
				// Unknown type strings fall through every branch and leave the type label at its
				// layout default; community rows also append their type description after a dash.
				if(profileInfo.csType.equalsIgnoreCase(AppConstants.BUSINESS)){
					txtProfileType.setText(getResources().getString(R.string.id_business_small));
				}
				else if(profileInfo.csType.equalsIgnoreCase(AppConstants.WORKER)){
					txtProfileType.setText(getResources().getString(R.string.id_view_worker));
				}
				else if(profileInfo.csType.equalsIgnoreCase(AppConstants.MACHINERY)){
					txtProfileType.setText(getResources().getString(R.string.id_machinery_small));
				}
				else if(profileInfo.csType.equalsIgnoreCase(AppConstants.COMMUNITY)){
					txtProfileType.setText(getResources().getString(R.string.id_view_community) + "-" + profileInfo.communityTypeDesc);
				}
				
				String csImageURL = profileInfo.csImageURL;
				
				// An empty URL, including the literal string null that the handler turns into "",
				// shows the default avatar and hides the row's progress bar.
				if(csImageURL.length() > 0){
					CommonMethods.ShowImageWithCrop(myContext, imgProfile, csImageURL);
				}
				else{
					imgProfile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
					progressBar.setVisibility(View.GONE);
				}
				// Status 0 marks a deactivated profile: it can only be edited, so the refresh icon
				// and its separator are hidden.
				if(profileInfo.csStatus.equalsIgnoreCase("0")){
					v.setVisibility(View.GONE);
					imgRefresh.setVisibility(View.GONE);
					imgEdit.setVisibility(View.VISIBLE);
				}
				else{
					 imgRefresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.home_refresh, myContext));
				}
				
				// The badge colour depends on active status, time left and type. Deactivated or
				// non-positive expiry gives the red tooltip. For example, a worker with 300
				// minutes left fails the 120 check but passes the 720 check and goes orange. A
				// community of org type 1 with 300 minutes fails both checks and goes transparent,
				// as does any business row.
				if(profileInfo.nExpires > 0 && !profileInfo.csStatus.equalsIgnoreCase("0")){
					if(profileInfo.nExpires <= 120 && (profileInfo.csType.equalsIgnoreCase(AppConstants.MACHINERY) || 
							profileInfo.csType.equalsIgnoreCase(AppConstants.WORKER) ||
							(profileInfo.csType.equalsIgnoreCase(AppConstants.COMMUNITY) && profileInfo.csOrgType.equalsIgnoreCase("1")))){
						CommonMethods.setViewBackground(layout_expire, R.drawable.orange_tooltip, myContext);
					}
					else if(profileInfo.nExpires <= 720 && (profileInfo.csType.equalsIgnoreCase(AppConstants.MACHINERY) || 
							profileInfo.csType.equalsIgnoreCase(AppConstants.WORKER) ||
							(profileInfo.csType.equalsIgnoreCase(AppConstants.COMMUNITY) && profileInfo.csOrgType.equalsIgnoreCase("2")))){
						CommonMethods.setViewBackground(layout_expire, R.drawable.orange_tooltip, myContext);
					}
					else{
						layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
					}
					
				}
				else{
					CommonMethods.setViewBackground(layout_expire, R.drawable.red_tooltip, myContext);
				}
				
				// Status 0 reads as deactivated and status 2 as expired. Any other status shows
				// time left: minutes under 60, then whole hours under 24, then days. For example,
				// 45 gives the minutes string with 45 and 1 gives the one-minute string.
				String expireText = "";
				if(profileInfo.csStatus.equalsIgnoreCase("0")){
					expireText = getResources().getString(R.string.id_de_activated);
				}
				else if(profileInfo.csStatus.equalsIgnoreCase("2")){
					expireText = getResources().getString(R.string.id_expired);
				}
				else{
					if(profileInfo.nExpires < 60){
						if(profileInfo.nExpires == 1){
							expireText = getResources().getString(R.string.id_expires_in_one_minute);
						}
						else{
							expireText = String.format(getResources().getString(R.string.id_expires_in_x_minutes), String.valueOf(profileInfo.nExpires));
						}
					}
					else{
						// Hours and days come from CommonMethods conversions of the minute count;
						// the exact value of 1 selects the singular strings.
						int nHours = CommonMethods.getHoursFromMinutes(profileInfo.nExpires);
						if(nHours < 24){
							if(nHours == 1){
								expireText = getResources().getString(R.string.id_expires_in_one_hour);
							}
							else{
								expireText = String.format(getResources().getString(R.string.id_expires_in_x_hours), String.valueOf(nHours));
							}
							
						}
						else{
							int nDays = CommonMethods.getDaysFromMinutes(profileInfo.nExpires);
							if(nDays == 1){
								expireText = getResources().getString(R.string.id_expires_in_one_day);
							}
							else{
								expireText = String.format(getResources().getString(R.string.id_expires_in_x_days), String.valueOf(nDays));
							}
						}	
					}
				}
				
				imgRefresh.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// selectedProfile must be set before refreshProfile runs, because its
						// worker thread reads this row's id and type from that field.
						selectedProfile = profileInfo;
						CommonMethods.addActionPerformedEventSectionOnFlurry("MY_PROFILE", "Profile", "Refreshed");
						MyProfilesActivity.this.refreshProfile();
					}
				});
				
				imgEdit.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						MyProfilesActivity.this.openProfile(profileInfo);
					}
				});
				// Tapping the row body opens a read-only view screen for the profile's type,
				// passing its id under a type-specific extra key; unknown types do nothing.
				listItem.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						if (profileInfo.csType.equalsIgnoreCase(AppConstants.BUSINESS)) {
							Intent intent = new Intent(myContext, ViewBusinessProfileActivity.class);
							intent.putExtra("csBusinessID", profileInfo.csID);
							startActivity(intent);
						} else if (profileInfo.csType.equalsIgnoreCase(AppConstants.WORKER)) {
							Intent intent = new Intent(myContext, ViewWorkerProfileActivity.class);
							intent.putExtra("csWorkerID", profileInfo.csID);
							startActivity(intent);
						} else if (profileInfo.csType.equalsIgnoreCase(AppConstants.MACHINERY)) {
							Intent intent = new Intent(myContext, ViewMachineryProfileActivity.class);
							intent.putExtra("csMachineryID", profileInfo.csID);
							startActivity(intent);
						} else if (profileInfo.csType.equalsIgnoreCase(AppConstants.COMMUNITY)) {
							Intent intent = new Intent(myContext, ViewCommunityProfileActivity.class);
							intent.putExtra("csCommunityID", profileInfo.csID);
							startActivity(intent);
						}
					}
				});
				return listItem;
			}
		}	
		
		
		/**
		 * Must be called on the main thread, since it shows the dialog there. The worker thread
		 * always answers through getProfileListHandler: what 1 carries the parsed JSON, -1 a
		 * non-200 status, and 0 an error message after any exception.
		 */
		public void GetProfilesList() {
			progressDialog = ProgressDialog.show(MyProfilesActivity.this, "", getResources().getString(R.string.id_loading), true);
			// The dialog cannot be dismissed by the user, so only the handler closes it once the
			// request ends.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			
			Thread getProfileListThread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpAppRequest appRequest = new HttpAppRequest(myContext);
		            
		            try{
		            	JSONObject requestParam = new JSONObject();
			            JSONObject dataParams = new JSONObject();

			            // The request body carries only the language code.
			            requestParam.put("lang", CommonMethods.getLangCode());
			            
			            Log.e(AppConstants.TAG, "My Profile Param mpr = " + requestParam.toString());

			            String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mpr";

			            // Sent as a PUT of the JSON text to the base URL plus /mpr.
			            AppResponse appResponse = appRequest.putJSONData(csURL, requestParam.toString(), true);

		            	if(appResponse.getStatusCode() == 200){
		            		BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));	
							StringBuffer sb = new StringBuffer("");
							String line = "";
							String LineSeparator = System.getProperty("line.separator");
		            		
							try{
								// Lines are joined with the platform line separator before
								// parsing; the separator does not affect the JSON.
								while ((line = rd.readLine()) != null){
									sb.append(line + LineSeparator);
								}
							}finally{
								rd.close();
							}
							String responseBody = sb.toString();
							Log.e(AppConstants.TAG, "MPR result = " + responseBody);
							JSONObject jsonObject = new JSONObject(responseBody);
							// The parsed object is passed to the handler so that all list and view
							// changes happen on the main thread.
							getProfileListHandler.obtainMessage(1, jsonObject).sendToTarget();	
		            	}
		            	else{
		            		getProfileListHandler.sendEmptyMessage(-1);
		            	}
		            }
		            catch(Exception e){
		            	e.printStackTrace();
		            	String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
		            	getProfileListHandler.obtainMessage(0, errorMessage).sendToTarget();	
		            }
				}
			});
			getProfileListThread.start();			
		}//End of GetProfilesList()...
		
		/**
		 * Asks for confirmation with the profile name filled into the message, and only opens the
		 * edit screen on yes.
		 */
		public void editProfileMessage(final ProfileInfo profileInfo){
			try{
				String alertMessage = String.format(getResources().getString(R.string.id_edit_post_profile), profileInfo.csName);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
				alertDialog.setMessage(alertMessage);
				
				alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						MyProfilesActivity.this.openProfile(profileInfo);
						arg0.cancel();
					}
				});
				alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});
				alertDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Opens the edit screen that matches the profile type and sets bRefresh, so the list
		 * reloads on the next onResume. Business profiles also pass expiry, status and the digital
		 * shop flag; unknown types open nothing and leave the flag alone.
		 */
		public void openProfile(ProfileInfo profileInfo){
			CommonMethods.addActionPerformedEventSectionOnFlurry("MY_HOME", "My_Profile", "Edited");
			if(profileInfo.csType.equalsIgnoreCase(AppConstants.BUSINESS)){
				bRefresh = true;
				Intent addBusinessProfile = new Intent(myContext, BusinessProfileSettingsActivity.class);
				addBusinessProfile.putExtra("csBusinessID", profileInfo.csID);
				addBusinessProfile.putExtra("csBusinessName", profileInfo.csName);
				addBusinessProfile.putExtra("nProfileExpires", profileInfo.nExpires);
				addBusinessProfile.putExtra("csStatus", profileInfo.csStatus);
				addBusinessProfile.putExtra("isDigitalShop", profileInfo.isDigitalShop);
				startActivity(addBusinessProfile);
			}
			else if(profileInfo.csType.equalsIgnoreCase(AppConstants.WORKER)){
				bRefresh = true;
				Intent addWorkerProfile = new Intent(myContext, AddWorkerProfileActivity.class);
				addWorkerProfile.putExtra("csWorkerID", profileInfo.csID);
				addWorkerProfile.putExtra("csWorkerName", profileInfo.csName);
				startActivity(addWorkerProfile);
			}
			else if(profileInfo.csType.equalsIgnoreCase(AppConstants.MACHINERY)){
				bRefresh = true;
				Intent addMachineryProfile = new Intent(myContext, AddMachineryProfileActivity.class);
				addMachineryProfile.putExtra("csMachineryID", profileInfo.csID);
				addMachineryProfile.putExtra("csMachineryName", profileInfo.csName);
				startActivity(addMachineryProfile);
			}
			else if(profileInfo.csType.equalsIgnoreCase(AppConstants.COMMUNITY)){
				bRefresh = true;
				Intent addCommunityProfile = new Intent(myContext, AddCommunityProfileActivity.class);
				addCommunityProfile.putExtra("csCommunityID", profileInfo.csID);
				addCommunityProfile.putExtra("csCommunityName", profileInfo.csName);
				startActivity(addCommunityProfile);
			}
		}
		
		/**
		 * Same thread-and-handler pattern as GetProfilesList, but every failure, including a
		 * non-200 status, posts what 0 with the network failure text.
		 */
		public void refreshProfile() {
			progressDialog = ProgressDialog.show(MyProfilesActivity.this, "", getResources().getString(R.string.id_refreshing), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			
			Thread refreshProfileThread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpAppRequest appRequest = new HttpAppRequest(myContext);
		            
		            try{
		            	JSONObject requestParam = new JSONObject();
			            JSONObject dataParams = new JSONObject();
			            
			            // Reads the row chosen in the adapter's refresh listener; both id and type
			            // are sent because updateExpiresValue matches on the pair.
			            dataParams.put("id", selectedProfile.csID);
			            dataParams.put("type", selectedProfile.csType);
			            
			            // The profile fields are nested under data, next to the language code at
			            // the top level.
			            requestParam.put("data", dataParams);
			            requestParam.put("lang", CommonMethods.getLangCode());

			            String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refresh";

			            AppResponse appResponse = appRequest.putJSONData(csURL, requestParam.toString(), true);

		            	if(appResponse.getStatusCode() == 200){
		            		BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));	
							StringBuffer sb = new StringBuffer("");
							String line = "";
							String LineSeparator = System.getProperty("line.separator");
		            		
							try{
								while ((line = rd.readLine()) != null){
									sb.append(line + LineSeparator);
								}
							}finally{
								rd.close();
							}
							String responseBody = sb.toString();
							JSONObject jsonObject = new JSONObject(responseBody);
							Log.e(AppConstants.TAG, responseBody);
							refreshProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
		            	}
		            	else{
		            		refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
		            	}
		            }
		            catch(Exception e){
		            	e.printStackTrace();
		            	String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
		            	refreshProfileHandler.obtainMessage(0, errorMessage).sendToTarget();	
		            }
				}
			});
			refreshProfileThread.start();			
		}//End of refreshProfile()...
		
		/**
		 * Finds the first profile whose id and type both match selectedProfile, ignoring case, and
		 * stores the new expiry as an int. notifyDataSetChanged then rebuilds the rows, so the
		 * badge and text are recomputed.
		 */
		public void updateExpiresValue(String csExpires){
			for(int index =0; index < profileInfoList.size(); index++){
				ProfileInfo p = profileInfoList.get(index);
				if(p.csID.equalsIgnoreCase(selectedProfile.csID) && p.csType.equalsIgnoreCase(selectedProfile.csType)){
					p.nExpires = Integer.parseInt(csExpires);
					break;
				}
			}
			profileInfoAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Bound to the thread that builds the activity, so handleMessage runs on the main thread
		 * where views may be changed.
		 */
		Handler getProfileListHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// Clearing first means any failure, or a what -1 message with no message box,
				// leaves an empty list and shows the empty layout.
				profileInfoList.clear();
				
				if(msg.what == 1){
					
					try{									
						JSONObject jsonObject = (JSONObject)msg.obj; 
						// A data array takes precedence; a result object is only checked when data
						// is absent.
						if(jsonObject.has("data")){
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							  // getString and getInt throw when a key is missing. The catch below
							  // then shows the error, but profiles already added in this loop stay
							  // in the list and are still displayed.
							  for(int index = 0; index < jsonArray.length(); index++){
								  JSONObject childObject = jsonArray.getJSONObject(index);
				            	 
								  String csID = childObject.getString("id");
								  String csType = childObject.getString("type");
								  String csName = childObject.getString("name");
								  int nVisitors = childObject.getInt("visitors");
								  int nViews = childObject.getInt("views");
								  int nExpires = childObject.getInt("expires");
								  int nEnquiries = childObject.getInt("enquiries");
								  String csImageURL = childObject.getString("image");
								  String csStatus = childObject.getString("status");
								  String isDigitalShop = childObject.getString("shop");
								  String csOrgType = childObject.getString("community_org_type");
								  String communityTypeDesc = childObject.getString("CommunityTypeDesc");
								  boolean bDigitalShop = false;
								  // The server may send the literal text null for no image; it
								  // becomes "" so getView falls back to the avatar.
								  if(null != csImageURL){
									  csImageURL = csImageURL.equalsIgnoreCase("null") ? "" : csImageURL;
								  }
								  // Only the value 1, ignoring case, marks a digital shop; an
								  // empty value leaves it false.
								  if(null != isDigitalShop && isDigitalShop.length() > 0){
									  bDigitalShop = isDigitalShop.equalsIgnoreCase("1");
								  }
								  profileInfoList.add(new ProfileInfo(csID, csType, csName, csStatus, csImageURL, csOrgType, communityTypeDesc, nVisitors, nViews, nExpires, nEnquiries, bDigitalShop));
				              }
						}
						else if(jsonObject.has("result")){
							JSONObject resultObject = jsonObject.getJSONObject("result"); 
							// A failed result shows its reason only when a code is present;
							// otherwise nothing is shown and the empty layout appears.
							if(!resultObject.getString("status").equalsIgnoreCase("success")){
								if (resultObject.has("code")){
									String code = resultObject.getString("code");
									String reason = resultObject.getString("reason");
									CommonMethods.showMessageBox("", reason, MyProfilesActivity.this.myContext);
								}
							}
						}
					}
					catch(JSONException e){
						CommonMethods.showMessageBox("", e.getMessage(), myContext);
					}
					
				}
				else if(msg.what == 0){
					String msgResult = (String)msg.obj;
					CommonMethods.showMessageBox("", msgResult, myContext);
				}
				
				// A new adapter is built on every load, bound to the refilled shared list.
				if(profileInfoList.size() > 0){
					emptyLayout.setVisibility(View.GONE);
					profiles_layout.setVisibility(View.VISIBLE);
					profileInfoAdapter = new ProfileInfoAdapter(myContext, profileInfoList);
					list_profiles.setAdapter(profileInfoAdapter);
					profileInfoAdapter.setNotifyOnChange(true);
				}
				else{
					emptyLayout.setVisibility(View.VISIBLE);
					showEmptyVideoImage();
					profiles_layout.setVisibility(View.GONE);
				}
			}//public void handleMessage(Message msg)...
		};
		
		/**
		 * Handles the refresh reply on the main thread: a success result updates only the selected
		 * row's expiry, and a failure shows the server's reason when a code is present.
		 */
		Handler refreshProfileHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();				
				if(msg.what == 1){					
					try{									
						JSONObject jsonObject = (JSONObject)msg.obj; 
						if(jsonObject.has("result")){
							JSONObject resultObject = jsonObject.getJSONObject("result");
							String status = resultObject.getString("status");
							if(status.equalsIgnoreCase("success")){
								// The expiry arrives as a string and is parsed to an int in
								// updateExpiresValue.
								String csExpires = resultObject.getString("expires");
								updateExpiresValue(csExpires);
							}
							else{
								if(resultObject.has("code")){
									String code = resultObject.getString("code");
									String reason = resultObject.getString("reason");
									CommonMethods.showMessageBox("", reason, MyProfilesActivity.this.myContext);
								}
							}
						}
					}
					catch(JSONException e){
						CommonMethods.showMessageBox("", e.getMessage(), myContext);
					}					
				}
				else if(msg.what == 0){
					// what 0 carries the failure text posted by refreshProfile's worker thread.
					String msgResult = (String)msg.obj;
					CommonMethods.showMessageBox("", msgResult, myContext);
				}
				else if(msg.what == 0){
					String msgResult = (String)msg.obj;
					CommonMethods.showMessageBox("", msgResult, myContext);
				}
			}//public void handleMessage(Message msg)...
		};
	
	
}
