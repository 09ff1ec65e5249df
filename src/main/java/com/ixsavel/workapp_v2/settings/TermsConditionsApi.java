/*
 * Wraps two server calls about terms and conditions: getTermsConditions fetches terms data from
 * /tac, and agreeTermsConditions records acceptance at /rtc. Each call shows a progress dialog
 * that cannot be cancelled and sends JSON with the stored username, password and language from a
 * new thread. The reply is parsed and posted to that call's own Handler. Both Handlers bind to the
 * constructing thread's Looper, so build the object on a thread that has one, usually the main
 * thread.
 */
package com.ixsavel.workapp_v2.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsApi {

	/**
	 * ProgressDialog.show is called with this context, which needs one that can show windows, such
	 * as an Activity.
	 */
	private Context myContext;
	private TermsConditionListner mListner;
	/**
	 * One field serves both requests; each handler dismisses whatever dialog is stored when it
	 * runs.
	 */
	private ProgressDialog progressDialog;

	public TermsConditionsApi(Context context) {
		myContext = context;
	}

	/**
	 * The data object is sent empty, so this request carries only auth and lang.
	 */
	public void getTermsConditions() {
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading),
				true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread httpThread = new Thread(new Runnable() {

			@Override
			public void run() {

				final HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jsonAuth = new JSONObject();

					jsonObject.put("data", jsonData);

					jsonAuth.put("username", AppConstants.appContact.csUserName);
					jsonAuth.put("password", AppConstants.appContact.csPassword);
					jsonObject.put("auth", jsonAuth);
					jsonObject.put("lang", CommonMethods.getLangCode());

					// Only the data part is logged, the credentials stay out of the log
					Logger.errorLog(myContext,"Update Auto Param = " + jsonData.toString(), true);

					String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tac";

					AppResponse appResponse = mHttpAppRequest.putJSONData(csURL, jsonObject.toString(), true);

					if (appResponse.getStatusCode() == 200) {

						// The body is read line by line, with the platform line separator appended
						// after each line, then parsed as one JSON string. The reader is closed
						// even if reading fails.
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuilder out = new StringBuilder();
						String newLine = System.getProperty("line.separator");
						String line;
						try {
							while ((line = reader.readLine()) != null) {
								out.append(line + newLine);
							}
						} finally {
							reader.close();
						}
						String csContent = out.toString();

						JSONObject jsonObjectMain = new JSONObject(csContent);
						Logger.errorLog(csContent);
						sendTermsConditionsHandler.obtainMessage(1, jsonObjectMain).sendToTarget();
					} else {
						sendTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();

					String message = myContext.getResources().getString(R.string.id_network_response_failure);
					sendTermsConditionsHandler.obtainMessage(0, message).sendToTarget();
				}

			}
		});

		httpThread.start();
	}

	/**
	 * Inside data, updatetime is required; if it is missing, getString throws and onFailedListner
	 * gets the exception text. The success callback fires only when tcadate is also present, with
	 * version, updatetime and tcadate in that order. A reply without data or tcadate triggers no
	 * callback.
	 */
	Handler sendTermsConditionsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null)
				progressDialog.dismiss();

			if (msg.what == 1) {

				try {

					JSONObject jsonObjectMain = (JSONObject) msg.obj;

					if (jsonObjectMain.has("data")) {
						JSONObject jsonObject = jsonObjectMain.getJSONObject("data");
						String updatetime = jsonObject.getString("updatetime");

						if (jsonObject.has("tcadate")) {
							String tcadate = jsonObject.getString("tcadate");
							int tacVersion = jsonObject.getInt("version");
							mListner.onSuccessListner(tacVersion, updatetime, tcadate);
						}
					}

				} catch (JSONException e) {
					mListner.onFailedListner(e.getMessage());
				}
			} else if (msg.what == 0) {
				String message = ((String) (msg.obj));
				mListner.onFailedListner(message);
			}
		}
	};

	/**
	 * The getTermsConditions handler calls the listener directly, so set it before that request
	 * starts. The agree handler checks for null.
	 */
	public void setListner(TermsConditionListner listner) {
		mListner = listner;

	}

	/**
	 * Callbacks run on the handler's thread. onFailedListner is reached only from the
	 * getTermsConditions path, and agreeTermsAndConditions only from a successful agree reply.
	 */
	public interface TermsConditionListner {

		void onSuccessListner(int tacversion, String upeloadTime, String dateTime);

		public void agreeTermsAndConditions();

		void onFailedListner(String message);

	}

	/**
	 * Sends tcagree "1" with the stored credentials to /rtc. The last putJSONData argument is
	 * false here, whereas the fetch passes true.
	 */
	public void agreeTermsConditions() {
		progressDialog = ProgressDialog.show(myContext, "",
				myContext.getResources().getString(R.string.id_terms_and_conditions), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread httpThread = new Thread(new Runnable() {

			@Override
			public void run() {

				final HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jsonAuth = new JSONObject();
					jsonData.put("tcagree", "1");
					jsonObject.put("data", jsonData);
					jsonAuth.put("username", AppConstants.appContact.csUserName);
					jsonAuth.put("password", AppConstants.appContact.csPassword);
					jsonObject.put("auth", jsonAuth);
					jsonObject.put("lang", CommonMethods.getLangCode());

					// Only the data part is logged, the credentials stay out of the log
					Logger.errorLog(myContext,"Update Auto Param = " + jsonData.toString(), true);

					String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL()  + "/rtc";

					AppResponse appResponse = mHttpAppRequest.putJSONData(csURL, jsonObject.toString(), false);

					if (appResponse.getStatusCode() == 200) {

						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer out = new StringBuffer("");
						String newLine = System.getProperty("line.separator");
						String line;
						try {
							while ((line = reader.readLine()) != null) {
								out.append(line + newLine);
							}
						} finally {
							reader.close();
						}
						String csContent = out.toString();

						Logger.errorLog(csContent);
						JSONObject jsonObjectMain = new JSONObject(csContent);
						agreeTermsConditionsHandler.obtainMessage(1, jsonObjectMain).sendToTarget();
					} else {
						agreeTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();

					String message = myContext.getResources().getString(R.string.id_network_response_failure);
					agreeTermsConditionsHandler.obtainMessage(0, message).sendToTarget();
				}

			}
		});

		httpThread.start();

	}

	/**
	 * Failures here never reach the listener: a non-200 reply, an exception or a JSON error shows
	 * a message box, and a failure status shows the reason only when a code is present.
	 */
	Handler agreeTermsConditionsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();

			if (msg.what == 1) {

				try {

					JSONObject jsonObjectMain = (JSONObject) msg.obj;

					if (jsonObjectMain.has("result")) {
						JSONObject jsonObject = jsonObjectMain.getJSONObject("result");
						String csStatus = jsonObject.getString("status");
						if (csStatus.equalsIgnoreCase("success")) {

							if (mListner != null)
								mListner.agreeTermsAndConditions();

						}

						else {
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");
								String reason = jsonObject.getString("reason");

								CommonMethods.showMessageBox("", reason, myContext);
							}
						}

					}

				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}

			} else if (msg.what == 0) {
				String message = ((String) (msg.obj));
				CommonMethods.showMessageBox("", message, myContext);
			}
		}
	};

}
