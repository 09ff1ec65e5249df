/*
 * Shows one rating reminder, picked by the "csRatingID" intent extra, and sends the user's answer
 * back to the server. The answer is either one to five thumbs with an optional comment, or a date
 * to be reminded on. onCreate builds the views and wires the bottom bar, then getRatingData
 * fetches the reminder on a worker thread. getRatingDataHandler receives the parsed JSON on the
 * main thread and fills the form. Saving runs addRating, then updateRatingData, then
 * updateRatingHandler along the same thread-then-handler path, sharing nRatingThumbs, nRemindDate,
 * isRatingAvailable and progressDialog, while the reminder box and the thumb images clear each
 * other.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRatingActivity extends Activity implements View.OnClickListener
{
	View navigation;
	/**
	 * Reference to this activity, assigned in init(); onBackPressed and both network methods read
	 * it, so they depend on init() having run first.
	 */
	AddRatingActivity myContext;
	ImageView btn_back;
	LinearLayout btn_rate_cancel;
	LinearLayout btn_rate_save;
	ImageView btn_tick;
	ImageView image_1;
	ImageView image_2;
	ImageView image_3;
	ImageView image_4;
	ImageView image_5;
	TextView text_rate_instructions;
	EditText edit_rating_comments;
	CheckBox chk_remember_rating;
	DatePicker datePicker;
	
	/**
	 * Server ID of the rating, read from the launching intent and sent as "id" in both requests; a
	 * non-empty value marks the bottom bar as needing a save.
	 */
	String csRatingID = "";
	/**
	 * Cleared when the server reports the rating as already made; addRating then returns at once
	 * so nothing is sent again.
	 */
	boolean isRatingAvailable = true;
	/**
	 * Selected thumb count; 0 means none, and 1 to 5 light that many images in
	 * updateRatingThumbs().
	 */
	int nRatingThumbs = 0;
	/**
	 * Reminder time from the server, in seconds; 0 means no reminder is set.
	 */
	long nRemindDate = 0;
	/**
	 * Shared by both requests; each handler dismisses whichever dialog is current when its message
	 * arrives.
	 */
	ProgressDialog progressDialog = null;
	BottomNavigationBar bottomNavigationBar = null;
	/**
	 * Screen to open after a successful save; with eNone the activity just finishes instead.
	 */
	BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The theme has to be set before super.onCreate and setContentView so the inflated views
    	// pick it up.
    	if(CommonMethods.isBuildBelowLollipop())
    	{
    		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
    	}
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_rating_v2);
		Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
		
		// getExtras() must be non-null here, since the string is read from it directly.
		csRatingID = getIntent().getExtras().getString("csRatingID");
		
		// Order matters: init() sets myContext, which navigationBarInit() and getRatingData() both
		// use.
		init();
		navigationBarInit();
		getRatingData();
    }
    
    @Override
	public void onBackPressed()
    {
    	// When this is the only activity in its task, leaving would close the app, so the user is
    	// asked first; otherwise back behaves normally.
    	if(myContext.isTaskRoot())
    	{
    		Log.e(AppConstants.TAG, "This is root activity");
    		exitMessage();
    	}
    	else
    	{
    		super.onBackPressed();
    	}
	}
	
    public void exitMessage()
	{
		try
		{
			// Any exception while building or showing the dialog is caught and only printed,
			// leaving the activity open.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
						dialog.cancel();
					}
				}
			);

			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.cancel();
				}
			}
			);
			builder.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Looks up every view, registers this activity as click listener for the buttons and the five
     * thumb images, and adds the touch and check listeners that tie the comment box and reminder
     * box into the form.
     */
    public void init()
    {
    	myContext = this;
    	btn_rate_cancel = (LinearLayout)findViewById(R.id.btn_rate_cancel);
    	btn_rate_save = (LinearLayout)findViewById(R.id.btn_rate_save);
    	btn_tick = (ImageView)findViewById(R.id.btn_tick);
    	image_1 = (ImageView)findViewById(R.id.image_1);
    	image_2 = (ImageView)findViewById(R.id.image_2);
    	image_3 = (ImageView)findViewById(R.id.image_3);
    	image_4 = (ImageView)findViewById(R.id.image_4);
    	image_5 = (ImageView)findViewById(R.id.image_5);
    	btn_back = (ImageView) findViewById(R.id.btn_back);
    	text_rate_instructions = (TextView) findViewById(R.id.text_rate_instructions);
    	edit_rating_comments = (EditText) findViewById(R.id.edit_rating_comments);
    	chk_remember_rating = (CheckBox) findViewById(R.id.chk_remember_rating);
    	datePicker = (DatePicker) findViewById(R.id.datePicker);
    	
    	btn_rate_cancel.setOnClickListener(myContext);
    	btn_rate_save.setOnClickListener(myContext);
    	btn_back.setOnClickListener(myContext);
    	btn_tick.setOnClickListener(myContext);
    	image_1.setOnClickListener(myContext);
    	image_2.setOnClickListener(myContext);
    	image_3.setOnClickListener(myContext);
    	image_4.setOnClickListener(myContext);
    	image_5.setOnClickListener(myContext);
    	
    	edit_rating_comments.setOnTouchListener(new View.OnTouchListener()
    	{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// While a finger is on the comment box, its parent is told not to intercept, so
				// dragging moves the text rather than an enclosing view; ACTION_UP hands
				// interception back. Returning false leaves the EditText to handle the event
				// itself.
				if(v.getId() == R.id.edit_rating_comments)
	            {
					v.getParent().requestDisallowInterceptTouchEvent(true);
	          	
	          	switch (event.getAction() & MotionEvent.ACTION_MASK)
	          	{
		        		case MotionEvent.ACTION_UP:
		        			v.getParent().requestDisallowInterceptTouchEvent(false);
		        			break;
	          	}
	          }
	          return false;
			}
      });
    	
    	chk_remember_rating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				CommonMethods.hideSoftKeyboard(myContext);
				
				// Choosing a reminder drops any thumbs, so a save carries either a rating or a
				// reminder, never both; onClick does the reverse when a thumb is tapped.
				if(isChecked)
				{
					nRatingThumbs = 0;
					updateRatingThumbs();
				}
			}
      });
    }
    
	public void navigationBarInit()
	{
		navigation = findViewById(R.id.navigation);		
		// The bar comes from the application object and is bound to this activity's navigation
		// view before its event name and save flag are set.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("RATINGS");
		// A save is required only when there is a rating to answer; updateRatingHandler clears the
		// flag after a successful save.
		if(csRatingID != null && csRatingID.length() > 0)
		{
			bottomNavigationBar.setRequiredSave(true);
		}
	}
    
	@Override
	public void onClick(View v)
	{
		int nId = v.getId();
		
		// The keyboard is hidden on every click, whatever view was tapped.
		CommonMethods.hideSoftKeyboard(myContext);
		
		switch(nId)
		{
			case R.id.btn_rate_cancel:
				CommonMethods.addActionPerformedEventOnFlurry("RATINGS", "Cancel");
				finish();
				break;
			// The footer save button and the tick both lead to the same save path.
			case R.id.btn_rate_save:
				addRating();
				break;
			case R.id.btn_tick:
				addRating();
				break;
			// Each image sets the count to its position, e.g. image_3 gives 3, redraws, and
			// unchecks the reminder box; unchecking runs the check listener without its reset
			// branch.
			case R.id.image_1:
				nRatingThumbs = 1;
				updateRatingThumbs();
				chk_remember_rating.setChecked(false);
				break;
			case R.id.image_2:
				nRatingThumbs = 2;
				updateRatingThumbs();
				chk_remember_rating.setChecked(false);
				break;
			case R.id.image_3:
				nRatingThumbs = 3;
				updateRatingThumbs();
				chk_remember_rating.setChecked(false);
				break;
			case R.id.image_4:
				nRatingThumbs = 4;
				updateRatingThumbs();
				chk_remember_rating.setChecked(false);
				break;
			case R.id.image_5:
				nRatingThumbs = 5;
				updateRatingThumbs();
				chk_remember_rating.setChecked(false);
				break;
		}
	}
	
	/**
	 * Builds the values to send from the current form and passes them to updateRatingData; returns
	 * without any request when the rating was already made.
	 */
	public void addRating()
	{
		if(!isRatingAvailable)
		{
			return;
		}
		
		String csComments = "";
		String csThumbs = "";
		long remindMeDate = 0;
		
		// With the reminder box checked, comments and thumbs go as empty strings and only the
		// picked date is sent. Otherwise remindMeDate stays 0 and the trimmed comment and thumb
		// count are sent, e.g. 4 thumbs and " Good " give "4" and "Good".
		if(chk_remember_rating.isChecked())
		{
			//Flurry Changes
			CommonMethods.addActionPerformedEventSectionOnFlurry("RATINGS", "Reminder_Function", "Used");
			
			remindMeDate = getReminderDate();
		}
		else
		{
			csComments = edit_rating_comments.getText().toString().trim();
			if(csComments.length() > 0)
			{
				//Flurry Changes
				CommonMethods.addActionPerformedEventOnFlurry("RATINGS", "Enter_Comments");
			}
			
			csThumbs = String.valueOf(nRatingThumbs);
		}
		
		//Flurry Changes
		CommonMethods.addActionPerformedEventOnFlurry("RATINGS", "Save");
		
		updateRatingData(csComments, csThumbs, remindMeDate);
	}
	
	/**
	 * Shows a progress dialog the user cannot dismiss, then sends the rating on a new thread,
	 * because network calls may not run on the main thread. The outcome reaches
	 * updateRatingHandler as what 1 with the parsed JSON, -1 for a status other than 200, or 0
	 * with an error string for any exception; that handler closes the dialog.
	 */
	public void updateRatingData(final String csComments, final String csThumbs, final long remindMeDate)
    {
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_ratings), true);
    	progressDialog.setCancelable(false);
    	progressDialog.setCanceledOnTouchOutside(false);
    	
        new Thread(new Runnable() 
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try
				{
					// Request body shape:
					// {"data":{"id","ratingthumbs","ratingcomment","remindmedate"},"lang"}.
					JSONObject rootObj = new JSONObject();
					
					JSONObject tempObj = new JSONObject();
					JSONObject dataObj = new JSONObject();
					
					dataObj.put("id", csRatingID);
					dataObj.put("ratingthumbs", csThumbs);
					dataObj.put("ratingcomment", csComments);
					dataObj.put("remindmedate", remindMeDate);
					
					rootObj.put("data", dataObj);
					rootObj.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Param Send Rating = " + rootObj.toString());
					
					AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/sendrating", rootObj.toString(), true);
					if (appResponse.getStatusCode() == 200)
					{
						String content = "";
						// The whole body is read line by line, each line followed by the platform
						// line separator, and the reader is closed in finally even if reading
						// fails.
						BufferedReader in = new BufferedReader(new InputStreamReader(appResponse.getContent()));
	
		                StringBuffer buffer = new StringBuffer("");
		                String line = "";
		                String NL = System.getProperty("line.separator");
		                try
		                {
		                    while ((line = in.readLine()) != null)
		                    {
		                        buffer.append(line + NL);
		                    }
		                }
		                finally
		                {
		                    in.close();
		                }
		                content = buffer.toString();
		                
		                Log.e(AppConstants.TAG, content);
		                
		                // A body that is not a JSON object throws here and ends in the catch
		                // below, shown as the network failure text.
		                JSONObject jsonObject = new JSONObject(content);
		                updateRatingHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						updateRatingHandler.sendEmptyMessage(-1);
					}
		        }
				catch (Exception e)
				{
					e.printStackTrace();
					String errMsg = getResources().getString(R.string.id_network_response_failure);
					updateRatingHandler.obtainMessage(0, errMsg).sendToTarget();
		        }
            }
        }).start();
    }
    
    /**
     * Fetches the reminder for csRatingID with the same request pattern as updateRatingData,
     * sending only the ID, and posts the parsed reply to getRatingDataHandler so the form is
     * filled on the main thread.
     */
    public void getRatingData()
    {
    	progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
    	progressDialog.setCancelable(false);
    	progressDialog.setCanceledOnTouchOutside(false);
    	
        new Thread(new Runnable() 
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject rootObj = new JSONObject();
					
					JSONObject tempObj = new JSONObject();
					JSONObject dataObj = new JSONObject();
					
					dataObj.put("id", csRatingID);
					
					rootObj.put("data", dataObj);
					rootObj.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Param My Groups = " + rootObj.toString());
					
					AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getratingreminder", rootObj.toString(), true);
					if (appResponse.getStatusCode() == 200)
					{
						String content = "";
						BufferedReader in = new BufferedReader(new InputStreamReader(appResponse.getContent()));
	
		                StringBuffer buffer = new StringBuffer("");
		                String line = "";
		                String NL = System.getProperty("line.separator");
		                try
		                {
		                    while ((line = in.readLine()) != null)
		                    {
		                        buffer.append(line + NL);
		                    }
		                }
		                finally
		                {
		                    in.close();
		                }
		                content = buffer.toString();
		                
		                Log.e(AppConstants.TAG, content);
		                
		                JSONObject jsonObject = new JSONObject(content);
		                getRatingDataHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						// For a non-200 status only an empty message goes out; the handler then
						// closes the progress dialog and shows nothing.
						getRatingDataHandler.sendEmptyMessage(-1);
					}
		        }
				catch (Exception e)
				{
					e.printStackTrace();
					String errMsg = getResources().getString(R.string.id_network_response_failure);
					updateRatingHandler.obtainMessage(0, errMsg).sendToTarget();
		        }
            }
        }).start();
    }
    
	/**
	 * Created with the no-argument constructor while the activity is being constructed on the main
	 * thread, so handleMessage runs there and may touch views.
	 */
	Handler updateRatingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			progressDialog.dismiss();

			if (message.what == 1)
			{
				try
				{
					JSONObject jsonObject = (JSONObject) message.obj;
					if (jsonObject.has("result"))
					{
						String csResult = jsonObject.getString("result");
						// Only a "success" result, in any letter case, ends the screen or moves
						// on; any other result, or none, leaves the form open with no message.
						if (csResult != null && csResult.equalsIgnoreCase("success"))
						{
							if(eBottomBar == BottomNavigationBar.BottomBarOptions.eNone)
							{
								// Clearing the flag before finishing tells the bottom bar nothing
								// is left unsaved.
								bottomNavigationBar.setRequiredSave(false);
								finish();
							}
							else
							{
								bottomNavigationBar.openViewScreen(eBottomBar);
							}
						}
					}
				}
				catch (JSONException e1)
				{
					// Any JSONException while reading the reply shows its message as is.
					CommonMethods.showMessageBox("", e1.getMessage(), myContext);
				}
			}
			else if (message.what == 0)
			{
				String message_string = (String) message.obj;
				CommonMethods.showMessageBox("", message_string, myContext);
			}
		}
	};
	
	/**
	 * Fills the form from the "ratingreminder" object, or shows the server's "reason" text when a
	 * "result" object comes back instead. Every field read with getString or getLong is required,
	 * so a missing one throws and its message is shown.
	 */
	Handler getRatingDataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			progressDialog.dismiss();

			if (message.what == 1)
			{
				try
				{
					JSONObject jsonObject = (JSONObject) message.obj;
					if (jsonObject.has("ratingreminder"))
					{
						jsonObject = jsonObject.getJSONObject("ratingreminder");
						
						String csBuyerName = jsonObject.getString("buyer_name");
						String csSellerName = jsonObject.getString("seller_name");
						String csRatingComment = jsonObject.getString("RatingComment");
						String csRatingThumps = jsonObject.getString("RatingThumbsUp");
						String csIsRated = jsonObject.getString("is_rated");
						
						boolean isRated = false;
						// Only the string "1" counts as already rated; any other value leaves the
						// form editable.
						if(csIsRated != null && csIsRated.equalsIgnoreCase("1"))
						{
							isRated = true;
						}
						
						nRemindDate = jsonObject.getLong("ReminderDate");
						
						String csInstructions = String.format(getResources().getString(R.string.id_rate_your_experience_with), csBuyerName, csSellerName);
						
						// An already rated reminder gets the other instruction text, its comment
						// box, reminder box and date picker are disabled, and isRatingAvailable
						// blocks further saves.
						if(isRated == true)
						{
							isRatingAvailable = false;
							csInstructions = String.format(getResources().getString(R.string.id_rate_already_rated_with), csBuyerName, csSellerName);
							
							edit_rating_comments.setEnabled(false);
							chk_remember_rating.setEnabled(false);
							datePicker.setEnabled(false);
						}
						
						text_rate_instructions.setText(csInstructions);
						edit_rating_comments.setText(csRatingComment);
						String csCheckMessage = String.format(getResources().getString(R.string.id_remind_me_to_rate_on), csSellerName);
						chk_remember_rating.setText(csCheckMessage);
						
						// An empty or non-numeric string keeps the current value. Otherwise the
						// integer is used, and 0–5 are the values updateRatingThumbs() draws.
						if(csRatingThumps.length() > 0)
						{
							try
							{
								nRatingThumbs = Integer.parseInt(csRatingThumps);
							}
							catch (NumberFormatException e2)
							{
								e2.printStackTrace();
							}
						}
						
						// Checking the box here fires the listener set in init(), which sets
						// nRatingThumbs back to 0, so a nonzero reminder date wins over the thumbs
						// just parsed when updateRatingThumbs() draws them.
						if(nRemindDate == 0)
						{
							chk_remember_rating.setChecked(false);
						}
						else
						{
							chk_remember_rating.setChecked(true);
						}
						
						// The picker is moved before the thumbs are drawn; with nRemindDate 0 it
						// keeps its current date.
						updateDatePicker();
						updateRatingThumbs();
					}
					else if (jsonObject.has("result"))
					{
						jsonObject = jsonObject.getJSONObject("result");
						
						String csErrorCode = jsonObject.getString("code");
						String csErrorMessage = jsonObject.getString("reason");
						
						CommonMethods.showMessageBox("", csErrorMessage, myContext);
					}
				}
				catch (JSONException e1)
				{
					CommonMethods.showMessageBox("", e1.getMessage(), myContext);
				}
			}
			else if (message.what == 0)
			{
				String message_string = (String) message.obj;
				CommonMethods.showMessageBox("", message_string, myContext);
			}
		}
	};
	
	/**
	 * Moves the date picker to the day of nRemindDate; does nothing when it is 0.
	 */
	public void updateDatePicker()
	{
		if(nRemindDate != 0)
		{
			Calendar cal = Calendar.getInstance();
			
			// The raw offset excludes daylight saving. Subtracting it undoes what getReminderDate
			// adds: with a raw offset of 3,600,000 ms, a stored 1,003,600 s becomes 1,003,600,000
			// − 3,600,000 = 1,000,000,000 ms.
			int tzOffsetFix = cal.getTimeZone().getRawOffset(); // raw offset from GMT, in ms
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
			int dstOffsetFix = cal.get(Calendar.DST_OFFSET);
			
			// reminder date is sent in seconds
			cal.setTimeInMillis(nRemindDate * 1000 - tzOffsetFix);
			
			// Only year, month and day reach the picker; the month is zero-based in both Calendar
			// and DatePicker, so it passes through unchanged.
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			
			datePicker.updateDate(year, month, dayOfMonth);
		}
	}
	
	/**
	 * Draws nRatingThumbs as that many selected images from the left followed by unselected ones,
	 * e.g. 3 gives images 1 to 3 selected and 4 and 5 unselected. A value outside 0 to 5 matches
	 * no branch and leaves the images as they were.
	 */
	public void updateRatingThumbs()
	{
		if(nRatingThumbs == 0)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
		}
		else if(nRatingThumbs == 1)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
		}
		else if(nRatingThumbs == 2)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
		}
		else if(nRatingThumbs == 3)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
		}
		else if(nRatingThumbs == 4)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.unselect_rating, myContext));
		}
		else if(nRatingThumbs == 5)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_rating, myContext));
		}
	}
	
	/**
	 * Turns the picked day into the seconds value sent as "remindmedate". Only day, month and year
	 * are set, so the time of day is whatever it is when the method runs.
	 */
	public long getReminderDate()
	{
		int nDay = datePicker.getDayOfMonth();
		int nMonth = datePicker.getMonth();
		int nYear = datePicker.getYear();
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, nDay);
		cal.set(Calendar.MONTH, nMonth);
		cal.set(Calendar.YEAR, nYear);
		
		// Adding the raw offset before dividing is the inverse of updateDatePicker: 1,000,000,000
		// ms with a raw offset of 3,600,000 ms gives 1,003,600,000 / 1000 = 1,003,600 s. Integer
		// division drops any leftover milliseconds.
		int tzOffsetFix = cal.getTimeZone().getRawOffset(); // raw offset from GMT, in ms
		
		// reminder date is sent in seconds
		long time = (cal.getTimeInMillis() + tzOffsetFix) / 1000;
		
		Log.e(AppConstants.TAG, " getReminderDate = " + time);
		
		return time;
	}
}
