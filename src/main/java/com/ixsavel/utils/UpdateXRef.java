/*
 * Refreshes the cached reference tables held by xRefTable whenever this receiver's alarm fires.
 * onReceive registers a listener, then a worker thread posts the /xref version request to
 * getXRefListHandler. That handler stores the version and starts a chain: each populate method
 * either requests its table type or, when already updated, calls the next one, and each listener
 * callback stores the returned table and calls the next populate step. Every path ends in
 * setXRefTimer, which re-arms this same receiver. A DownloadTask separately saves a file to a
 * cache path while holding a wake lock.
 */
package com.ixsavel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateXRef extends BroadcastReceiver {

	/**
	 * Shared by onReceive, the populate chain, the listener and the handler; both are assigned in
	 * onReceive before any of them can run.
	 */
	xRefTable xRefTableObject = null; Context context = null;

	@Override
	public void onReceive(Context receivedContext, Intent intent) {
		
		// Kept in a field because the worker thread, handler callbacks and DownloadTask use it
		// after onReceive has returned.
		context = receivedContext.getApplicationContext();		
		Log.e(AppConstants.TAG, "Alarm On Receive Called");
		
		// Without a network this only arms the 30-minute retry; the steps below still run.
		if(!CommonMethods.isNetworkAvailable(context))
			setXRefTimer(false);		
		
		xRefTableObject = new xRefTable(context);
		// The first type key found, in this order, selects which table is stored, and each branch
		// then calls the next populate step. For example, a response holding TYPE_EVENT_TYPES is
		// saved and then populateCategoryList runs. A response with none of the keys stops the
		// chain and arms the 30-minute retry.
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			
			@Override
			public void onGetXRefData(JSONObject xRefObject) {
				Log.e(AppConstants.TAG, "Alarm On xRefObject = "+ xRefObject.toString());
				
				if(xRefObject.has(xRefTable.TYPE_INDUSTRY_CLASS)){
					xRefTable.updateIndustryClassification(context, xRefObject);
					populateCommunityTypeList();					
				} else if(xRefObject.has(xRefTable.TYPE_COMMUNITY_TYPES)){
					xRefTable.updateCommunityType(context, xRefObject);
					populateEventTypeList();
				} else if(xRefObject.has(xRefTable.TYPE_EVENT_TYPES)){
					xRefTable.updateEventType(context, xRefObject);
					populateCategoryList();
				} else if(xRefObject.has(xRefTable.TYPE_MACHINERY_CATEGORY)){
					xRefTable.updateMachineCategory(context, xRefObject);
					populateSubCategoryList();
				} else if(xRefObject.has(xRefTable.TYPE_MACHINERY_SUB_CATEGORY)){
					xRefTable.updateMachineSubCategory(context, xRefObject);
					populateCountryList();
				} else if(xRefObject.has(xRefTable.TYPE_COUNTRY)){
					xRefTable.updateCountryList(context, xRefObject);
					populateLanguageTableXRef();
				} else if(xRefObject.has(xRefTable.TYPE_LANGUAGE)){
					xRefTable.updateLanguageText(context, xRefObject);
					populateProfileVisibilityList();
				} else if(xRefObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)){
					xRefTable.updateProfileVisibility(context, xRefObject);					
					setXRefTimer(true);
				} else				
					setXRefTimer(false);
			}
		});
	
		// Both calls start asynchronous work and return at once, so the version request and the
		// file download run concurrently.
		getXRefList();	
		
		new DownloadTask(context).execute();		
	}	
	
	/**
	 * Set xRef Timer For update every 24 Hours.
	 * 
	 */
	public void setXRefTimer(boolean isUpdatedSuccessfully){		
		Log.e(AppConstants.TAG, "setXRef Alarm From Service Called");
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, UpdateXRef.class);
		PendingIntent pathUpdateIntent = PendingIntent.getBroadcast(context, 
																		AppConstants.UPDATE_XREF_PENDING_INTENT_CODE, intent, 
																		0);
		// The same request code and target class give a matching PendingIntent, so cancelling
		// first leaves at most one pending alarm for this receiver.
		alarmMgr.cancel(pathUpdateIntent);
		
		/** Need To Update Every 24 Hrs. */		
		if(isUpdatedSuccessfully)		
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ 86400000L, pathUpdateIntent);
		else	/** Retry it after 30 Minutes. */
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (30000*60), pathUpdateIntent);		
	}
	
	/**
	 * Populate Industry Classification.
	 */
	public void populateIndustryClassificationList(){
		// Each populate method follows one pattern: it requests only a table not yet marked
		// updated, and otherwise skips straight to the next step. A request continues the chain
		// from the listener when its response arrives.
		if(!xRefTable.isIndustryClassificationUpdated(context)){
			Log.e(AppConstants.TAG, "Industry xRef Table going to Update");
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_INDUSTRY_CLASS);
		}
		else {
			Log.e(AppConstants.TAG, "Industry xRef Table Updated");
			populateCommunityTypeList();
		}			
	}
	
	/**
	 * Populate Community Type.
	 */
	public void populateCommunityTypeList(){
		if(!xRefTable.isCommunityTypeUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_COMMUNITY_TYPES);
		else {
			Log.e(AppConstants.TAG, "CommunityType xRef Table Updated");
			populateEventTypeList();
		}
	}
	
	/**
	 * Populate Event Type.
	 */
	public void populateEventTypeList(){
		if(!xRefTable.isEventTypeUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_EVENT_TYPES);
		else {
			Log.e(AppConstants.TAG, "EventType xRef Table Updated");
			populateCategoryList();
		}			
	}
	
	/**
	 * Populate Category Type.
	 */
	public void populateCategoryList(){
		if(!xRefTable.isMachineCategoryUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_MACHINERY_CATEGORY);
		else {
			Log.e(AppConstants.TAG, "Category xRef Table Updated");
			populateSubCategoryList();
		}
	}
	
	/**
	 * Populate SubCategory.
	 */
	public void populateSubCategoryList(){
		if(!xRefTable.isMachineSubCategoryUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_MACHINERY_SUB_CATEGORY);
		else {
			Log.e(AppConstants.TAG, "SubCategory xRef Table Updated");
			populateCountryList();
		}
	}
	
	/**
	 * Populate Country List.
	 */
	public void populateCountryList(){
		if(!xRefTable.isCountryListUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_COUNTRY);
		else {
			Log.e(AppConstants.TAG, "Country xRef Table Updated");
			populateLanguageTableXRef();
		}
	}
	
	/**
	 * Populate Language Text.
	 */
	public void populateLanguageTableXRef(){
		if(!xRefTable.isLanguageTextUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_LANGUAGE);
		else {
			Log.e(AppConstants.TAG, "Language Table Updated");
			populateProfileVisibilityList();
		}
	}
	
	/**
	 * Populate Profile Visibility.
	 */
	public void populateProfileVisibilityList(){
		// As the last link, an already updated table ends the chain with the 30-minute retry. Only
		// a freshly stored profile visibility table reaches the 24-hour schedule.
		if(!xRefTable.isProfileVisibilityUpdated(context))
			xRefTableObject.getXRefDataForService(xRefTable.TYPE_PROFILE_VISIBILITY);
		else {
			Log.e(AppConstants.TAG, "Populate xRef Table Updated");
			setXRefTimer(false);
		}
	}
	
	/**
	 * Get XRef List From Service.
	 */	
	public void getXRefList(){
		// The network call runs off the main thread. Results come back only as messages to
		// getXRefListHandler, which also calls setXRefTimer.
		new Thread() {
			public void run() {
				HttpAppRequest appRequest = new HttpAppRequest(context);
				try {
					JSONObject jsonParams = new JSONObject();
					JSONObject jsonObj = new JSONObject();					
					// The request asks only for version data, sent together with the current
					// language code.
					jsonObj.put("type", xRefTable.TYPE_VERSION);
					String currentLang = CommonMethods.getLangCode();
					jsonParams.put("data", jsonObj);
					jsonParams.put("lang", currentLang);
					AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/xref", 
																	jsonParams.toString(), true);
					Log.d("mLogs", "run: xRef api is called");
					// Message codes: 1 carries the parsed JSON, -1 means a non-200 status, and 0
					// carries an error text.
					if (appResponse.getStatusCode() == 200) {
						// Server response data get
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						// Reading line by line drops line breaks, so the platform separator is
						// appended after each line before parsing.
						String NL = System.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								sb.append(line + NL);
							}
						} finally {
							reader.close();
						}
						String content = sb.toString();	
						Log.e(AppConstants.TAG, content);
						JSONObject jsonObject = new JSONObject(content);
						// A body that is not valid JSON throws here and ends up as message 0 from
						// the catch block.
						getXRefListHandler.obtainMessage(1, jsonObject).sendToTarget();
					} else {		
						getXRefListHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String responseErrorMsg = context.getResources().getString(R.string.id_network_response_failure);					
					getXRefListHandler.obtainMessage(0, responseErrorMsg).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Get XRef List Handler.
	 */
	Handler getXRefListHandler = new Handler(){
		// It is created with the receiver instance, so these branches run on that thread's looper
		// rather than the worker's. Every branch that does not start the chain arms the 30-minute
		// retry.
		public void handleMessage(Message msg) {			
			if (msg.what == 1) {
				try {					
					JSONObject response = (JSONObject)msg.obj;	
					// The chain starts only when the response contains "Version". Otherwise
					// nothing is requested and the 30-minute retry is armed.
					if(response.has("Version")){						
						// The version table is saved before the chain starts, so the is…Updated
						// checks in the populate methods can use it.
						xRefTable.updateVersionTable(context, response);						
						populateIndustryClassificationList();
					} else
						setXRefTimer(false);
				} catch (Exception e) {
					e.printStackTrace();
					setXRefTimer(false);
				}
			}
			
			else if (msg.what == -1)
				setXRefTimer(false);
			else if (msg.what == 0) {
				String message = (String) msg.obj;				
				Log.e(AppConstants.TAG, message);
				setXRefTimer(false);
			}			
		};
	};
	
	/**
	 * DownloadTask Class.
	 * 
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Held separately from the receiver's field, though the receiver passes it the application
		 * context.
		 */
		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private String csCachePath;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// csCachePath is already set here because onPreExecute runs before doInBackground.
				URL url = new URL(AppConstants.EMPTY_VIDEO_URL);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode() + " "	+ connection.getResponseMessage();
				}

				// this will be useful to display download percentage might be
				// -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file				
				input = connection.getInputStream();
				output = new FileOutputStream(csCachePath); 

				// The file is copied in 4096-byte chunks, and each chunk is written only after the
				// cancellation check.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;

					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// A partial file would count as downloaded, so it is removed.
				if (output != null)
					new File(csCachePath).delete();
				// The returned text only reaches onPostExecute, which ignores it apart from
				// releasing the wake lock.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				// The connection is released on every path, including the early non-200 return.
				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running during the download, even after the
			// receiver has finished. It is tagged with the task's class name.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
			mWakeLock.acquire();
			// The path comes from xRefTable and is resolved on the calling thread before the
			// background work begins.
			csCachePath = xRefTable.getEmptyVideosFilePath(context);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			// The wake lock is released here whatever the result text is, whether null, an HTTP
			// status or an exception message.
			mWakeLock.release();			
		}
	}
}
