/*
 * Shows a tutorial screen with a greeting, a what's-fresh panel and a bottom navigation bar, and
 * leaves it for the quick search or add screens. onCreate reads the first name from the launching
 * intent. init then binds the views and builds the WhatsFresh panel, navigationBarInit wires the
 * bottom bar, and updateText fills four hint labels with a black first line and a red second line.
 * onResume, onPause and onDestroy all use the panel, so they rely on init having created it.
 * Pressing back on the task's root asks for confirmation before closing.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener, WhatsFresh.WhatsFreshListener {
	//Common
	TutorialActivity myContext;

	//sideMenu;
	BottomNavigationBar bottomNavigationBar = null;

	//Top View objects
	TextView text_title,text_user_name;
	/**
	 * First name taken from the intent extras; it is read in onCreate before init so the greeting
	 * can include it.
	 */
	String csFirstName;

	//whatsfresh
	View whatsFreshView = null;
	/**
	 * Created in WhatsFreshViewInit; the lifecycle callbacks dereference it without a null check.
	 */
	WhatsFresh whatsFresh = null;

	TextView text_whats_fresh,text_click_here_post_profile,text_click_here_searching,text_click_here_messaging, text_click_here_settings;
	LinearLayout btn_quick_search;

	//navigation
	View navigation;

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the panel as running while the screen is in the foreground; onPause sets it back
		// to false.
		whatsFresh.isActivityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		whatsFresh.isActivityRunning = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		Logger.writeErrorLog(TutorialActivity.this,getClass().getSimpleName() + ": class started");

		// getExtras() must be non-null, so this activity needs an intent that carries extras. If
		// the csFirstName key is missing the value is null, and the greeting concatenation then
		// shows the text "null".
		csFirstName = getIntent().getExtras().getString("csFirstName");

		// init must run first: it sets myContext, which navigationBarInit passes to the bar, and
		// it binds the TextViews that updateText writes into.
		init();
		navigationBarInit();

		updateText();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Whatsfresh Destroy
		whatsFresh.whatsFreshDestroy();
	}

	@Override
	public void onBackPressed() {
		// With no activity below this one in the task, back would close the app, so a confirmation
		// dialog is shown instead; otherwise the normal back behaviour returns to the previous
		// screen.
		if(myContext.isTaskRoot()){
			exitMessage();
		}
		else {
			super.onBackPressed();
		}
	}

	public void exitMessage(){

		try {
			// The ContextThemeWrapper gives the dialog the device default light dialog theme
			// whatever the activity theme is. Any exception while building or showing it is
			// printed and swallowed, so back then does nothing visible.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes finishes the activity and then dismisses the dialog; No only dismisses
					// it.
					finish();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init(){
		//Common
		myContext = this;

		//Top view
		text_title = (TextView) findViewById(R.id.textTitle);
		text_user_name = (TextView) findViewById(R.id.textUserName);

		text_whats_fresh = (TextView) findViewById(R.id.text_whats_fresh);
		text_click_here_post_profile = (TextView) findViewById(R.id.text_click_here_post_profile);
		text_click_here_searching = (TextView) findViewById(R.id.text_click_here_searching);
		text_click_here_messaging = (TextView) findViewById(R.id.text_click_here_messaging);
		text_click_here_settings = (TextView) findViewById(R.id.text_click_here_settings);

		btn_quick_search = (LinearLayout) findViewById(R.id.btn_quick_search);

		text_title.setText(getResources().getString(R.string.id_lets_get_started));
		// Greeting is the "hi" string, a space, then the first name from the intent.
		text_user_name.setText(getResources().getString(R.string.id_hi)+" "+csFirstName);

		// The heading is upper-cased using the device's default locale.
		text_whats_fresh.setText(getResources().getString(R.string.id_whats_fresh_in_workapp).toUpperCase());

		// The activity itself handles this click in onClick.
		btn_quick_search.setOnClickListener(myContext);

		WhatsFreshViewInit();

	}

	public void WhatsFreshViewInit(){
		whatsFreshView = findViewById(R.id.whatsFreshView);
		whatsFresh = new WhatsFresh(myContext,whatsFreshView);
		// The activity receives the panel's scroll and hint callbacks, and both are empty below.
		whatsFresh.setListener(myContext);

		//Whatsfresh init
		whatsFresh.WhatsFreshInit();
	}

	public void navigationBarInit(){

		navigation = findViewById(R.id.navigation);
		// The bar object comes from BottomNavigationBar.get with the application. It is then bound
		// to this screen's navigation view, given the MY_HOME event name, set to the home tab, has
		// its unread count refreshed and has saving turned off.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("MY_HOME");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
		bottomNavigationBar.updateUnReadMessage();
		bottomNavigationBar.setRequiredSave(false);
	}

	//--------------------------------Click Listener--------------------------------------//
	@Override
	public void onClick(View v) {
		Intent intentUnits;
		int id = v.getId();

		// The keyboard is hidden before any navigation happens.
		CommonMethods.hideSoftKeyboard(myContext);

		switch (id){

			case R.id.btn_quick_search:{
				CommonMethods.addActionPerformedEventSectionOnFlurry("MY_HOME", "Header_Tab_Bar", "Menu");
				intentUnits = new Intent(myContext,QuickSearchActivity.class);
				intentUnits.putExtra("csSearchType", "");
				// NEW_TASK with CLEAR_TASK starts the target in a fresh task and removes every
				// activity in the current one; finish() also ends this screen.
				intentUnits.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentUnits);
				finish();
				break;
			}

			// Same pattern for the add screen, logging Footer_Tab_Bar as the source and passing an
			// empty csAddType.
			case R.id.btn_add:{
				CommonMethods.addActionPerformedEventSectionOnFlurry("MY_HOME", "Footer_Tab_Bar", "Add");
				intentUnits = new Intent(myContext,AddActivity.class);
				intentUnits.putExtra("csAddType", "");
				intentUnits.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentUnits);
				finish();
				break;
			}
		}

	}
	//---------------------------------------WhatsFresh CallbackListener---------------------------------------------------------//
	//WhatsFreshScrollEvent
	@Override
	public void isScrollIdle(boolean isIdle) {

	}
	//Update Hint Text
	@Override
	public void updateTutorialHint() {

	}

	/**
	 * Builds each hint from two spans: the lead string in black, then a newline and the keyword in
	 * red appended after it. Each SpannableString gets one ForegroundColorSpan over its full
	 * length, e.g. a 14-character lead gets a span over 0 to 14. SPAN_EXCLUSIVE_EXCLUSIVE keeps
	 * the colour from spreading onto text inserted at either edge.
	 */
	public void updateText(){

		String text_before = getResources().getString(R.string.id_click_here_to_add);
		String text_red_color = getResources().getString(R.string.id_profile_post);

		Spannable wordtoSpan1 = new SpannableString(text_before);
		wordtoSpan1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_post_profile.setText(wordtoSpan1);

		// The leading newline puts the red keyword on its own line; the red span also covers the
		// newline, which has no visible effect.
		Spannable wordtoSpan2 = new SpannableString("\n"+text_red_color);
		wordtoSpan2.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_post_profile.append(wordtoSpan2);

		String text_lets_do_search1 = getResources().getString(R.string.id_click_here_to_start);
		String text_lets_do_search2 = getResources().getString(R.string.id_searching);

		wordtoSpan1 = new SpannableString(text_lets_do_search1);
		wordtoSpan1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_searching.setText(wordtoSpan1);

		wordtoSpan2 = new SpannableString("\n"+text_lets_do_search2);
		wordtoSpan2.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_searching.append(wordtoSpan2);

		String text_messaging = getResources().getString(R.string.id_messaging);

		// Reuses the black lead span built for the searching hint as this label's first line.
		text_click_here_messaging.setText(wordtoSpan1);

		wordtoSpan2 = new SpannableString("\n"+text_messaging);
		wordtoSpan2.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_messaging.append(wordtoSpan2);

		String text_click_here_for = getResources().getString(R.string.id_click_here_for);
		// text_before is reused here to hold the settings keyword.
		text_before = getResources().getString(R.string.id_settings_small);

		Spannable wordtoSpan3 = new SpannableString(text_click_here_for);
		wordtoSpan3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_settings.setText(wordtoSpan3);

		wordtoSpan2 = new SpannableString("\n"+text_before);
		wordtoSpan2.setSpan(new ForegroundColorSpan(Color.RED), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_click_here_settings.append(wordtoSpan2);


	}

}
