/*
 * Shows the confirmation screen after a worker, machinery or community profile is saved, with
 * buttons to view it, share it, go home or close. onCreate reads the profile ID, name and type
 * from the launching intent. init then wires the buttons and picks the message and analytics event
 * name from the type. navigationBarInit hands that event name to the bottom bar, so init has to
 * run first. Closing, back and a return from the started profile view all finish with RESULT_OK;
 * the home button finishes without setting a result.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;

public class ConfirmProfileActivity extends Activity implements View.OnClickListener
{
	String csProfileID = "";
	String csProfileName = "";
	String csProfileType = "";
	/**
	 * Analytics event name sent with every button event and passed to the bottom bar; it stays
	 * empty if the type matches none of the three constants.
	 */
	String csEventName = "";
	LinearLayout view_profile_layout;
	LinearLayout share_profile_layout;
	LinearLayout back_profile_layout;
	ImageView btn_cancel;
	
	TextView text_confirm_msg;
	ConfirmProfileActivity myContext;
	View navigation;
	/**
	 * Request code for the profile view; onActivityResult compares against it.
	 */
	int CONFIRM_INTENT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// layout uses it; from Lollipop on, the activity's declared theme is kept.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_profile);
		
		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

		// Expects csProfileID, csProfileName and csProfileType extras; csProfileType drives both
		// the message in init and the routing in onClick.
		Bundle bundle = getIntent().getExtras();
		csProfileID = bundle.getString("csProfileID");
		csProfileName = bundle.getString("csProfileName");		
		csProfileType = bundle.getString("csProfileType");
		
		// init must come before navigationBarInit because it sets myContext and csEventName, and
		// the bar setup reads both.
		init();
		navigationBarInit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back behaves like the close button and reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void init() 
	{
		myContext = this;

		view_profile_layout = (LinearLayout)findViewById(R.id.view_profile_layout);
		share_profile_layout = (LinearLayout)findViewById(R.id.share_profile_layout);
		back_profile_layout = (LinearLayout)findViewById(R.id.back_profile_layout);
		btn_cancel = (ImageView)findViewById(R.id.btnCancel);
		text_confirm_msg = (TextView)findViewById(R.id.text_confirm_msg);

		btn_cancel.setOnClickListener(this);
		view_profile_layout.setOnClickListener(this);
		share_profile_layout.setOnClickListener(this);
		back_profile_layout.setOnClickListener(this);

		// Matching ignores case; if no branch matches, the layout's own text stays and csEventName
		// remains empty.
		if (csProfileType.equalsIgnoreCase(AppConstants.WORKER)) {
			text_confirm_msg.setText(getResources().getString(R.string.id_worker_profile_created));
			csEventName = "CONFIRM_WORKER_PROFILE_CREATED";
		} else if (csProfileType.equalsIgnoreCase(AppConstants.MACHINERY)) {
			text_confirm_msg.setText(getResources().getString(R.string.id_machinery_profile_created));
			csEventName = "CONFIRM_MACHINERY_PROFILE_CREATED";
		}
		if (csProfileType.equalsIgnoreCase(AppConstants.COMMUNITY)) {
			text_confirm_msg.setText(getResources().getString(R.string.id_community_profile_created));
			csEventName = "CONFIRM_COMMUNITY_PROFILE_CREATED";
		}

	}
	public void navigationBarInit()
	{
		navigation = findViewById(R.id.navigation);
		BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName(csEventName);
		// Highlights the add tab and turns off the bar's save requirement for this screen.
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
		bottomNavigationBar.setRequiredSave(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e(AppConstants.TAG , "Result Code = "+resultCode);
		Log.e(AppConstants.TAG ,"requestCode = "+requestCode);
		// Any return from the child started with CONFIRM_INTENT closes this screen too, whatever
		// resultCode the child gave, so the caller sees RESULT_OK.
		if(requestCode == CONFIRM_INTENT)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {

		Intent in = null;

		switch (v.getId()) 
		{
		case R.id.btnCancel:		
			CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName,"Header_Tab_Bar","Close");
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.view_profile_layout:

			// Each profile type opens its own viewer, and the ID goes under a differently named
			// extra: csWorkerID, csMachineryID or csCommunityID.
			if (csProfileType.equalsIgnoreCase(AppConstants.WORKER)) 
			{
				in = new Intent(myContext, ViewWorkerProfileActivity.class);
				in.putExtra("csWorkerID", csProfileID);				
			} 
			else if (csProfileType.equalsIgnoreCase(AppConstants.MACHINERY)) 
			{
				in = new Intent(myContext, ViewMachineryProfileActivity.class);
				in.putExtra("csMachineryID", csProfileID);				
			}
			if (csProfileType.equalsIgnoreCase(AppConstants.COMMUNITY)) 
			{
				in = new Intent(myContext, ViewCommunityProfileActivity.class);
				in.putExtra("csCommunityID", csProfileID);				
			}
			CommonMethods.addActionPerformedEventOnFlurry(csEventName,"View_Your_Profile");
			startActivityForResult(in, CONFIRM_INTENT);

			break;

		case R.id.share_profile_layout:
			CommonMethods.addActionPerformedEventOnFlurry(csEventName,"Share_Your_Profile");
			ShareApp.shareCreatedViewedProfilePost(myContext, csProfileName, csProfileType, csProfileID, true, true);
			break;

		case R.id.back_profile_layout:		
			CommonMethods.addActionPerformedEventOnFlurry(csEventName,"Home");
			in = new Intent(myContext,MyHomeActivity.class);
			// NEW_TASK together with CLEAR_TASK discards every activity in the task so that home
			// becomes its root; this screen is then finished with no result set.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myContext.startActivity(in);
			myContext.finish();
			break;

		default:
			break;
		}
	}
}
