/*
 * Creates, saves as draft, fetches and updates an event listing on the server. Each request is
 * built on a new worker thread from the shared eventInfo (or only its id) and sent to /addpost,
 * /vev or /updateevent. The reply is passed as a Message to a Handler on the thread that built the
 * object. Four of the five handlers dismiss the shared progress dialog. They either parse the
 * reply into an EventInfo and hand it to one of three listeners, or show a message box. The
 * listener a handler uses must be set before its reply arrives, and the object must be built on a
 * thread with a Looper.
 */
package com.ixsavel.workapp_v2.listing.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditEventInfo
{
	/**
	 * Supplies string and boolean resources, builds each HttpAppRequest and is the parent for
	 * dialogs and message boxes. It is read on worker threads as well as in the handlers.
	 */
	Context myContext;
	/**
	 * Holds only the dialog from the latest call to addEventInfo, addEventInfoForEdit,
	 * getEventInfo or updateEvent. callDraftApi never assigns it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Kept by reference and is the only source of request fields. Workers read its fields when
	 * they run, not when the public method is called. addUpdateHandler and draftUpdateHandler
	 * write the server id back into it, and updateEventHandler writes the message heading and
	 * text. The two parsing handlers build separate EventInfo instances instead.
	 */
	EventInfo eventInfo;
	/**
	 * All three listeners start as null, and the handlers call them without a null check. A reply
	 * that reaches a handler before its setter has run throws NullPointerException on the
	 * handler's thread.
	 */
	AddEditInfoListener addEditInfoListener = null;
	GetEventInfoListener getEventInfoListener = null;
	UpdateEventListener updateEventListener = null;

	/**
	 * onUpdate is called by getEditListingHandler with a newly parsed event, and by
	 * addUpdateHandler and draftUpdateHandler with the shared eventInfo once its id is set.
	 * onError is called only by getEditListingHandler, when the reply has no eventpostdetail but
	 * does have Error.
	 */
	public interface AddEditInfoListener extends EventListener
	{
		public void onUpdate(EventInfo eventInfo);
		public void onError(String strError);
	}
	/**
	 * Receives the event parsed by getEventDetailHandler from the mode "get" reply to
	 * addEventInfoForEdit.
	 */
	public interface GetEventInfoListener extends EventListener
	{
		public void onUpdate(EventInfo eventInfo);
		public void onError(String strError);
	}
	/**
	 * onSuccess receives the reply's "msg" text and the shared eventInfo, after its heading and
	 * text are filled in. onFailure receives the reply's "reason".
	 */
	public interface UpdateEventListener extends EventListener
	{
		public void onSuccess(String strMsg, EventInfo eventInfo);
		public void onFailure(String strError);
	}
	public void setUpdateListener(UpdateEventListener listener) {
		updateEventListener = listener;
	}
	public void setListener(AddEditInfoListener listener){
		addEditInfoListener = listener;
	}
	public void setListenerForGetInfo(GetEventInfoListener listener){
		getEventInfoListener = listener;
	}


	/**
	 * The Handler fields are created during construction with the no-arg Handler constructor,
	 * which binds each one to the calling thread's Looper. Build this object on a thread with a
	 * Looper, normally the UI thread, so replies arrive there.
	 */
	public AddEditEventInfo(Context context, EventInfo info){
		myContext = context;
		eventInfo = info;
	}

	/**
	 * Sends the whole event with status eActivate, in mode add or edit. Several nested objects are
	 * dereferenced without checks: eventType, contactInfo, addressInfo, currencyCountry,
	 * visibilityOption, selectedEnquiryOption, selectedBusiness, and userPaymentGateway when
	 * selling. If any is null, the NullPointerException lands in the catch and is reported as the
	 * generic network failure.
	 */
	public void addEventInfo(){

		// Not cancelable, so the user stays blocked until addUpdateHandler dismisses the dialog.
		progressDialog = ProgressDialog.show(myContext, "",
				myContext.getResources().getString(R.string.id_saving), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);


		// The request runs off the UI thread because Android rejects network calls on the main
		// thread. Results come back through addUpdateHandler: 1 with the parsed reply, 0 with an
		// error string, including the network failure text for a non-200 status.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Created on the worker thread, so the blocking request never runs on the
				// handler's thread.
				HttpAppRequest mobHttpRequest = new HttpAppRequest(myContext);
				try {

					JSONObject jsonParam = new JSONObject();
					JSONObject jsonData = new JSONObject();

					// Empty for an event not yet stored. The same value decides the add or edit
					// mode further down.
					jsonData.put("post_event_detail_id", eventInfo.csId);
					jsonData.put("post_option", AppConstants.EVENT);
					jsonData.put("post_title", eventInfo.csName);
					jsonData.put("post_description", eventInfo.csDescription);

					jsonData.put("post_type", eventInfo.eventType.csOptionID);

					jsonData.put("event_start_date", eventInfo.nStartDateTime);
					jsonData.put("event_end_date", eventInfo.nEndDateTime);
					jsonData.put("post_email", eventInfo.contactInfo.csEmailAddress);
					jsonData.put("post_website", eventInfo.contactInfo.csWebSite);
					jsonData.put("address", eventInfo.addressInfo.csLocation);
					jsonData.put("street_address", eventInfo.addressInfo.csStreetAddress);
					jsonData.put("show_street_address", eventInfo.addressInfo.isShowStreetAddress);
					jsonData.put("latitude", eventInfo.addressInfo.csLatitude);
					jsonData.put("longitude", eventInfo.addressInfo.csLongitude);
					jsonData.put("area", eventInfo.addressInfo.csArea);
					jsonData.put("country", eventInfo.addressInfo.csCountry);
					jsonData.put("city", eventInfo.addressInfo.csCity);
					jsonData.put("state", eventInfo.addressInfo.csState);
					jsonData.put("postal_code", eventInfo.addressInfo.csPostalCode);

					jsonData.put("event_ticket_website", eventInfo.csTicketWebsite);
					jsonData.put("price", eventInfo.csTicketPrice);

					// Sent as the string "1" or "0". The gateway id is read only when selling, so
					// userPaymentGateway may be null when isSellThroughWorkApp is false.
					jsonData.put("SellThroughWorkAppInd", eventInfo.isSellThroughWorkApp?"1":"0");
					if(!eventInfo.isSellThroughWorkApp) {
						jsonData.put("UserPaymentGatewayId", "");
					} else {
						jsonData.put("UserPaymentGatewayId", eventInfo.userPaymentGateway.csOptionID);
					}

					jsonData.put("ProfileLanguage", eventInfo.csListingLanguage);
					jsonData.put("PostCurrencyCountryId", eventInfo.currencyCountry.csCountryID);
					jsonData.put("PostVisibilityTypeId", eventInfo.visibilityOption.csOptionID);
					jsonData.put("PostVisibilityItemId", "");
					jsonData.put("PostEnquiriesToInd", eventInfo.contactInfo.selectedEnquiryOption.csOptionID);
					jsonData.put("TeamMemberUserId", eventInfo.contactInfo.csContactId);
					jsonData.put("TeamMemberName", eventInfo.contactInfo.csContactName);
					jsonData.put("TeamMemberEmail", eventInfo.contactInfo.csEmailAddress);
					jsonData.put("TeamMemberCountry", eventInfo.contactInfo.csCountryCode);
					jsonData.put("TeamMemberDialingCode", eventInfo.contactInfo.csDialCode);
					jsonData.put("TeamMemberPhoneNo", eventInfo.contactInfo.csPhoneNumber);
					// The key was already put above. JSONObject keeps one entry per key, so this
					// replaces it with the same value.
					jsonData.put("SellThroughWorkAppInd", eventInfo.isSellThroughWorkApp?"1":"0");
					jsonData.put("BusinessProfileId", eventInfo.selectedBusiness.csOptionID);
					// eActivate here; callDraftApi sends eDraft for the same key.
					jsonData.put("status", CommonMethods.ListingStatus.eActivate.getValue());


					JSONArray mediaJsonArray = new JSONArray();
					// The order value uses the list index i, which also counts entries that are
					// skipped. For [video, image, image] the two images get order 2 and 3.
					for(int i=0; i<eventInfo.mediaInfoList.size(); i++)
					{
						MediaInfo mediaInfo = eventInfo.mediaInfoList.get(i);

						if(mediaInfo.isImage)
						{
							// An image qualifies by a non-empty csMediumPath, but the URL sent is
							// csMediaFull.
							if(mediaInfo.csMediumPath.length()>0)
							{
								JSONObject mediaObj = new JSONObject();
								mediaObj.put("url", mediaInfo.csMediaFull);
								mediaObj.put("title", mediaInfo.csMediaTitle);
								mediaObj.put("type", "image");
								mediaObj.put("order", i+1);

								mediaJsonArray.put(mediaObj);
							}
						}
						else
						{
							// A video qualifies only with a non-empty URL. It carries
							// MediaDuration and no order.
							if(mediaInfo.csMediaVideoURL.length()>0)
							{
								JSONObject mediaObj = new JSONObject();
								mediaObj.put("url", mediaInfo.csMediaVideoURL);
								mediaObj.put("title", mediaInfo.csMediaTitle);
								mediaObj.put("type", "video");
								mediaObj.put("MediaDuration", mediaInfo.csMediaDurarion);

								mediaJsonArray.put(mediaObj);
							}
						}
					}

					// The images key is left out when no entry qualified, rather than sent as an
					// empty array.
					if(mediaJsonArray.length()>0)
						jsonParam.put("images", mediaJsonArray);

					jsonParam.put("lang", CommonMethods.getLangCode());
					// An empty csId gives mode add. Any non-empty id, for example one written back
					// by addUpdateHandler, gives mode edit.
					if(eventInfo.csId.length()>0)
						jsonParam.put("mode", "edit");
					else
						jsonParam.put("mode", "add");


					// Logged before data is attached below, so this output shows only images, lang
					// and mode.
					Log.e(AppConstants.TAG, "Paraam  = " + jsonParam);

					// Chosen by the isTablet boolean resource: 6 when it is true, 2 otherwise. It
					// is put into jsonData, which is attached to jsonParam just below.
					if(myContext.getResources().getBoolean(R.bool.isTablet))
						jsonData.put("RecCreatedFromApp", 6);
					else
						jsonData.put("RecCreatedFromApp", 2);

					jsonParam.put("data", jsonData);

					// Only status 200 counts as a reply. Any other status sends message 0 with the
					// network failure text.
					AppResponse userResponse = mobHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/addpost", jsonParam.toString(), true);
					int statusCode = userResponse.getStatusCode();
					if (statusCode == 200) {
						String responseStr = userResponse.getContentData();
						Log.e(AppConstants.TAG, responseStr);
						// Parsing happens on the worker, so a body that is not a JSON object
						// throws here and goes to the catch as message 0.
						JSONObject jsonObject = new JSONObject(responseStr);
						addUpdateHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else {
						addUpdateHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				} catch (Exception e) {
					// Any exception, including a NullPointerException from a missing nested object
					// while building the body, ends here with the same generic text.
					e.printStackTrace();

					String strErr = myContext.getResources().getString(R.string.id_network_response_failure);
					addUpdateHandler.obtainMessage(0, strErr).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Asks /addpost, in mode "get", for the stored values of the event with csId. The body holds
	 * only the id and the post option. getEventDetailHandler parses the reply and passes it to
	 * getEventInfoListener.
	 */
	public void addEventInfoForEdit(){

		progressDialog = ProgressDialog.show(myContext, "",
				myContext.getResources().getString(R.string.id_saving), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpAppRequest mobHttpRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonParam = new JSONObject();
					JSONObject jsonData = new JSONObject();

					jsonData.put("post_event_detail_id", eventInfo.csId);
					jsonData.put("post_option", AppConstants.EVENT);
					jsonParam.put("data", jsonData);

					jsonParam.put("lang", CommonMethods.getLangCode());
					jsonParam.put("mode", "get");


					AppResponse userResponse = mobHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/addpost", jsonParam.toString(), true);
					int statusCode = userResponse.getStatusCode();
					if (statusCode == 200) {
						String responseStr = userResponse.getContentData();
						Log.e(AppConstants.TAG, responseStr);
						JSONObject jsonObject = new JSONObject(responseStr);
						getEventDetailHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else {
						// -1 matches neither branch of getEventDetailHandler. Only the dialog
						// closes; no listener runs and no message appears.
						getEventDetailHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();

					String strErr = myContext.getResources().getString(R.string.id_network_response_failure);
					getEventDetailHandler.obtainMessage(0, strErr).sendToTarget();
				}
			}
		});
		thread.start();
	}


	/**
	 * Saves the event with status eDraft. It shows no dialog and tolerates a null eventType,
	 * visibilityOption or selectedEnquiryOption, and zero dates. It still dereferences
	 * contactInfo, addressInfo, currencyCountry and selectedBusiness, and userPaymentGateway when
	 * selling. Exceptions are only printed, and no message is sent.
	 */
	public void callDraftApi() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpAppRequest mobHttpRequest = new HttpAppRequest(myContext);
				try {

					JSONObject jsonParam = new JSONObject();
					JSONObject jsonData = new JSONObject();

					jsonData.put("post_event_detail_id", eventInfo.csId);
					jsonData.put("post_option", AppConstants.EVENT);
					jsonData.put("post_title", eventInfo.csName);
					jsonData.put("post_description", eventInfo.csDescription);

					// A draft without a chosen type is sent as type "1".
					if (eventInfo.eventType == null)
						jsonData.put("post_type", "1");
					else
						jsonData.put("post_type", eventInfo.eventType.csOptionID);

					// Defaults apply only when both times are 0. If only one is 0, both are sent
					// as they are. With now = 1,000,000 ms, the draft gets start 1,000,000 and end
					// 1,600,000.
					if (eventInfo.nStartDateTime == 0 && eventInfo.nEndDateTime == 0) {
						long nStartTime = System.currentTimeMillis();
						jsonData.put("event_start_date", nStartTime);
						// 10 * 60 * 1000 = 600,000 ms, so the end is ten minutes after the start.
						jsonData.put("event_end_date", nStartTime + 10 * 60 * 1000);
					} else {
						jsonData.put("event_start_date", eventInfo.nStartDateTime);
						jsonData.put("event_end_date", eventInfo.nEndDateTime);
					}

					jsonData.put("post_email", eventInfo.contactInfo.csEmailAddress);
					jsonData.put("post_website", eventInfo.contactInfo.csWebSite);
					jsonData.put("address", eventInfo.addressInfo.csLocation);
					jsonData.put("street_address", eventInfo.addressInfo.csStreetAddress);
					jsonData.put("show_street_address", eventInfo.addressInfo.isShowStreetAddress);
					jsonData.put("latitude", eventInfo.addressInfo.csLatitude);
					jsonData.put("longitude", eventInfo.addressInfo.csLongitude);
					jsonData.put("area", eventInfo.addressInfo.csArea);
					jsonData.put("country", eventInfo.addressInfo.csCountry);
					jsonData.put("city", eventInfo.addressInfo.csCity);
					jsonData.put("state", eventInfo.addressInfo.csState);
					jsonData.put("postal_code", eventInfo.addressInfo.csPostalCode);


					jsonData.put("event_ticket_website", eventInfo.csTicketWebsite);
					jsonData.put("price", eventInfo.csTicketPrice);

					jsonData.put("SellThroughWorkAppInd", eventInfo.isSellThroughWorkApp?"1":"0");
					if(!eventInfo.isSellThroughWorkApp) {
						jsonData.put("UserPaymentGatewayId", "");
					} else {
						jsonData.put("UserPaymentGatewayId", eventInfo.userPaymentGateway.csOptionID);
					}


					jsonData.put("ProfileLanguage", eventInfo.csListingLanguage);
					jsonData.put("PostCurrencyCountryId", eventInfo.currencyCountry.csCountryID);

					// Sent as an empty string when no visibility option is chosen yet.
					if (eventInfo.visibilityOption != null)
						jsonData.put("PostVisibilityTypeId", eventInfo.visibilityOption.csOptionID);
					else
						jsonData.put("PostVisibilityTypeId", "");

					jsonData.put("PostVisibilityItemId", "");

					// An empty string stands in when no enquiry option is chosen yet.
					if (eventInfo.contactInfo.selectedEnquiryOption != null) {
						jsonData.put("PostEnquiriesToInd", eventInfo.contactInfo.selectedEnquiryOption.csOptionID);
					} else {
						jsonData.put("PostEnquiriesToInd", "");
					}

					jsonData.put("TeamMemberUserId", eventInfo.contactInfo.csContactId);
					jsonData.put("TeamMemberName", eventInfo.contactInfo.csContactName);
					jsonData.put("TeamMemberEmail", eventInfo.contactInfo.csEmailAddress);
					jsonData.put("TeamMemberCountry", eventInfo.contactInfo.csCountryCode);
					jsonData.put("TeamMemberDialingCode", eventInfo.contactInfo.csDialCode);
					jsonData.put("TeamMemberPhoneNo", eventInfo.contactInfo.csPhoneNumber);
					jsonData.put("SellThroughWorkAppInd", eventInfo.isSellThroughWorkApp?"1":"0");
					jsonData.put("BusinessProfileId", eventInfo.selectedBusiness.csOptionID);
					// The draft status is the one difference in meaning from the body built by
					// addEventInfo.
					jsonData.put("status", CommonMethods.ListingStatus.eDraft.getValue());


					JSONArray mediaJsonArray = new JSONArray();
					for (int i = 0; i < eventInfo.mediaInfoList.size(); i++) {
						MediaInfo mediaInfo = eventInfo.mediaInfoList.get(i);

						if (mediaInfo.isImage) {
							if (mediaInfo.csMediumPath.length() > 0) {
								JSONObject mediaObj = new JSONObject();
								mediaObj.put("url", mediaInfo.csMediaFull);
								mediaObj.put("title", mediaInfo.csMediaTitle);
								mediaObj.put("type", "image");
								mediaObj.put("order", i + 1);

								mediaJsonArray.put(mediaObj);
							}
						} else {
							if (mediaInfo.csMediaVideoURL.length() > 0) {
								JSONObject mediaObj = new JSONObject();
								mediaObj.put("url", mediaInfo.csMediaVideoURL);
								mediaObj.put("title", mediaInfo.csMediaTitle);
								mediaObj.put("type", "video");
								mediaObj.put("MediaDuration", mediaInfo.csMediaDurarion);

								mediaJsonArray.put(mediaObj);
							}
						}
					}

					if (mediaJsonArray.length() > 0)
						jsonParam.put("images", mediaJsonArray);

					jsonParam.put("lang", CommonMethods.getLangCode());
					if (eventInfo.csId.length() > 0)
						jsonParam.put("mode", "edit");
					else
						jsonParam.put("mode", "add");


					Log.e(AppConstants.TAG, "Paraam  = " + jsonParam);

					if (myContext.getResources().getBoolean(R.bool.isTablet))
						jsonData.put("RecCreatedFromApp", 6);
					else
						jsonData.put("RecCreatedFromApp", 2);

					jsonParam.put("data", jsonData);

					AppResponse userResponse = mobHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", jsonParam.toString(), true);
					int statusCode = userResponse.getStatusCode();
					if (statusCode == 200) {
						String responseStr = userResponse.getContentData();
						Log.e(AppConstants.TAG, responseStr);
						JSONObject jsonObject = new JSONObject(responseStr);
						draftUpdateHandler.obtainMessage(1, jsonObject).sendToTarget();
					} else {
						// draftUpdateHandler has no branch for -1, so a non-200 status produces no
						// output.
						draftUpdateHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// Failures, including JSON errors and null nested objects, are only printed.
					// The caller gets no callback or message.
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Fetches the full listing from /vev by id alone. getEditListingHandler reads a reply shaped
	 * differently from the addpost "get" reply, and reports through addEditInfoListener.
	 */
	public void getEventInfo(){

		progressDialog = ProgressDialog.show(myContext, "",
				myContext.getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpAppRequest mobHttpRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonParams = new JSONObject();
					JSONObject jsonData1 = new JSONObject();

					jsonData1.put("id", eventInfo.csId);
					jsonParams.put("data", jsonData1);
					jsonParams.put("lang", CommonMethods.getLangCode());

					// Logs the whole request body, including the event id.
					Logger.errorLog("Get Auto Param = " + jsonParams.toString());

					AppResponse appResponse = mobHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/vev", jsonParams.toString(), true);

					int nDetStatusCode = appResponse.getStatusCode();

					if (nDetStatusCode == 200) {
						final String strResult = appResponse.getContentData();
						Logger.errorLog(strResult);

						JSONObject jsonObject = new JSONObject(strResult);
						getEditListingHandler.obtainMessage(1,jsonObject).sendToTarget();
					}
					else {
						// -1 matches neither branch of getEditListingHandler, so only the dialog
						// is dismissed.
						getEditListingHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String strErr = myContext.getResources().getString(R.string.id_network_response_failure);
					getEditListingHandler.obtainMessage(0, strErr).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Sends only the fields of one section, named in "step", to /updateevent. Every matched branch
	 * includes post_event_detail_id, and all but eContact carry the status from eStatus, so
	 * eStatus must be non-null. An option that none of the branches matches sends data with only
	 * RecCreatedFromApp.
	 */
	public void updateEvent(EventInfo.EventOptions evOption){

		progressDialog = ProgressDialog.show(myContext, "",
				myContext.getResources().getString(R.string.id_saving), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpAppRequest mobHttpRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonParam = new JSONObject();
					JSONObject jsonData = new JSONObject();


					if(evOption== EventInfo.EventOptions.eBasic){
						jsonData.put("post_event_detail_id", eventInfo.csId);
						jsonData.put("post_title", eventInfo.csName);
						jsonData.put("post_description", eventInfo.csDescription);
						jsonData.put("BusinessProfileId",eventInfo.selectedBusiness.csOptionID);
						jsonData.put("PostStatusInd",eventInfo.eStatus.getValue());
						jsonData.put("street_address",eventInfo.addressInfo.csStreetAddress);
						jsonData.put("show_street_address",eventInfo.addressInfo.isShowStreetAddress);
						jsonData.put("address",eventInfo.addressInfo.csLocation);
						jsonData.put("latitude", eventInfo.addressInfo.csLatitude);
						jsonData.put("longitude", eventInfo.addressInfo.csLongitude);
						jsonData.put("ProfileLanguage", eventInfo.csListingLanguage);
						jsonData.put("area", eventInfo.addressInfo.csArea);
						jsonData.put("country", eventInfo.addressInfo.csCountry);
						jsonData.put("city", eventInfo.addressInfo.csCity);
						jsonData.put("state", eventInfo.addressInfo.csState);
						jsonData.put("postal_code", eventInfo.addressInfo.csPostalCode);
					}
					else if(evOption== EventInfo.EventOptions.ePhotos){
						// The flag goes with the full current media list, which is built by the
						// same rules as in addEventInfo.
						jsonData.put("isMediaChanged",eventInfo.isMediaChanged);

						jsonData.put("post_event_detail_id", eventInfo.csId);
						jsonData.put("PostStatusInd", eventInfo.eStatus.getValue());

						JSONArray mediaJsonArray = new JSONArray();

						for(int i = 0; i< eventInfo.mediaInfoList.size(); i++)
						{
							MediaInfo mediaInfo = eventInfo.mediaInfoList.get(i);

							if(mediaInfo.isImage)
							{
								if(mediaInfo.csMediumPath.length()>0)
								{
									JSONObject mediaObj = new JSONObject();
									mediaObj.put("url", mediaInfo.csMediaFull);
									mediaObj.put("title", mediaInfo.csMediaTitle);
									mediaObj.put("type", "image");
									mediaObj.put("order", i+1);

									mediaJsonArray.put(mediaObj);
								}
							}
							else
							{
								if(mediaInfo.csMediaVideoURL.length()>0)
								{
									JSONObject mediaObj = new JSONObject();
									mediaObj.put("url", mediaInfo.csMediaVideoURL);
									mediaObj.put("title", mediaInfo.csMediaTitle);
									mediaObj.put("type", "video");
									mediaObj.put("MediaDuration", mediaInfo.csMediaDurarion);

									mediaJsonArray.put(mediaObj);
								}
							}
						}
						// Unlike add and draft, images is always put here. An empty list is sent
						// as an empty array.
						jsonData.put("images", mediaJsonArray);
					}
					else if(evOption== EventInfo.EventOptions.eCost){
						jsonData.put("post_event_detail_id", eventInfo.csId);
						jsonData.put("post_type", eventInfo.eventType.csOptionID);
						jsonData.put("event_start_date", eventInfo.nStartDateTime);
						jsonData.put("event_end_date", eventInfo.nEndDateTime);
						jsonData.put("PostStatusInd", eventInfo.eStatus.getValue());
					}
					else if(evOption== EventInfo.EventOptions.eTickets){
						jsonData.put("post_event_detail_id", eventInfo.csId);
						jsonData.put("price", eventInfo.csTicketPrice);
						jsonData.put("PostCurrencyCountryId", eventInfo.currencyCountry.csCountryID);
						jsonData.put("event_ticket_website",eventInfo.csTicketWebsite);
						// Same rule as in addEventInfo: the gateway id is read only when selling
						// through the app.
						if(!eventInfo.isSellThroughWorkApp)
							jsonData.put("UserPaymentGatewayId", "");
						else
							jsonData.put("UserPaymentGatewayId",eventInfo.userPaymentGateway.csOptionID);
						jsonData.put("SellThroughWorkAppInd", eventInfo.isSellThroughWorkApp?"1":"0");
						jsonData.put("PostStatusInd", eventInfo.eStatus.getValue());
					}
					else if(evOption== EventInfo.EventOptions.eContact){
						jsonData.put("post_event_detail_id", eventInfo.csId);

						jsonData.put("TeamMemberUserId", eventInfo.contactInfo.csContactId);
						jsonData.put("TeamMemberName", eventInfo.contactInfo.csContactName);
						jsonData.put("TeamMemberEmail", eventInfo.contactInfo.csEmailAddress);
						jsonData.put("TeamMemberCountry", eventInfo.contactInfo.csCountryCode);
						jsonData.put("TeamMemberDialingCode", eventInfo.contactInfo.csDialCode);
						jsonData.put("TeamMemberPhoneNo", eventInfo.contactInfo.csPhoneNumber);
						jsonData.put("BusinessProfileId", eventInfo.selectedBusiness.csOptionID);
						jsonData.put("PostEnquiriesToInd", eventInfo.contactInfo.selectedEnquiryOption.csOptionID);

						jsonData.put("post_website", eventInfo.contactInfo.csWebSite);
						jsonData.put("PostStatusInd", eventInfo.eStatus.getValue());
						jsonData.put("post_email", eventInfo.contactInfo.csEmailAddress);
						jsonData.put("post_option", AppConstants.EVENT);

						// visibilityOption and contactInfo.selectedEnquiryOption are dereferenced
						// without checks here, unlike in callDraftApi.
						jsonData.put("PostVisibilityTypeId", eventInfo.visibilityOption.csOptionID);
						jsonData.put("PostVisibilityItemId", "");
					}

					if(myContext.getResources().getBoolean(R.bool.isTablet))
						jsonData.put("RecCreatedFromApp", 6);
					else
						jsonData.put("RecCreatedFromApp", 2);

					jsonParam.put("data", jsonData);

					String langCode = CommonMethods.getLangCode();
					// The step name is the value EventOptions.toString gives for the chosen
					// section.
					jsonParam.put("step", EventInfo.EventOptions.toString(evOption));
					jsonParam.put("lang", langCode);

					Log.e(AppConstants.TAG, "Update Event Paraam  = "+jsonParam);

					AppResponse appResponse = mobHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/updateevent", jsonParam.toString(), true);
					int nDetStatusCode = appResponse.getStatusCode();

					if (nDetStatusCode == 200) {
						String strResult = appResponse.getContentData();
						Log.e(AppConstants.TAG, strResult);
						JSONObject jsonObject = new JSONObject(strResult);
						updateEventHandler.obtainMessage(1,jsonObject).sendToTarget();
					}
					else {
						// A non-200 status becomes message 0, which updateEventHandler shows in a
						// message box.
						updateEventHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					String strErr = myContext.getResources().getString(R.string.id_network_response_failure);
					updateEventHandler.obtainMessage(0, strErr).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * This reply nests its fields under "result", unlike the top-level status read by
	 * addUpdateHandler. On success the heading and text are copied into the shared eventInfo
	 * before onSuccess is called. A failure with a reason calls onFailure. A reply without result
	 * or status, or a failure without a reason, only closes the dialog.
	 */
	Handler updateEventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every reply dismisses only the dialog most recently shown by this
			// object. Calls that show a dialog should therefore not overlap.
			progressDialog.dismiss();
			if(msg.what==1) {
				try
				{
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.has("result"))
					{
						JSONObject resultObj = jsonObject.getJSONObject("result");

						if(resultObj.has("status"))
						{
							if(resultObj.getString("status").equalsIgnoreCase("success"))
							{
								eventInfo.csMessageHeading = resultObj.getString("message_heading");
								eventInfo.csMessageText = resultObj.getString("message_text");
								updateEventListener.onSuccess(resultObj.getString("msg"), eventInfo);
							}
							else if(resultObj.has("reason"))
							{
								updateEventListener.onFailure(resultObj.getString("reason"));
							}
						}
					}
				}
				catch (JSONException e)
				{
					// A missing message_heading, message_text or msg on success throws
					// JSONException, and its text is shown instead of a callback.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if(msg.what==0) {
				CommonMethods.showMessageBox("",(String)msg.obj, myContext);
			}
		}
	};
	/**
	 * Builds a new EventInfo from the first element of eventpostdetail in the /vev reply. An empty
	 * array, or a reply with neither eventpostdetail nor Error, only closes the dialog. Any
	 * required key that is absent throws JSONException, which is caught below and shown as a
	 * message box.
	 */
	Handler getEditListingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if(msg.what==1) {
				try {
					JSONObject   jsonObject = (JSONObject)msg.obj;
					if(jsonObject.has("eventpostdetail"))
					{
						JSONArray jsonArrayData = jsonObject.getJSONArray("eventpostdetail");
						if(jsonArrayData.length()>0){
							JSONObject childObject = jsonArrayData.getJSONObject(0);

							String postId = childObject.getString("post_event_detail_id");
							String listingOwnerId = childObject.getString("userid");
							String postTypeId = childObject.getString("post_type");
							String postTypeTitle = childObject.getString("post_type_name");
							String postOptionTypeId = childObject.getString("post_option_id");
							String poststatusInd = childObject.getString("status");
							String price = childObject.getString("price");
							String postTitle = childObject.getString("post_title");
							String postDescription = childObject.getString("post_description");
							String showStreetAddress = childObject.getString("show_street_address");
							String streetAddress = childObject.getString("street_address");
							String address = childObject.getString("address");
							String postWebsite = childObject.getString("post_website");
							String userPaymentGatewayId = childObject.getString("UserPaymentGatewayId");
							String ticketWebSite = childObject.getString("event_ticket_website");
							String sellThroughWorkApp = childObject.getString("SellThroughWorkAppInd");
							String currencyCountryId = childObject.getString("PostCurrencyCountryId");
							String rspMessageEnquiryTo = childObject.getString("PostEnquiriesToInd");
							String businessProfileId = childObject.getString("BusinessProfileId");
							String businessProfileName = childObject.getString("BusinessProfileName");
							//----------businessProfilePhoneNumber----------------
							String businessProfilePhoneNumber = "";
							// BusinessProfilePhoneNo, PrimaryContactUserId, videoUrl and order are
							// optional; each keeps its default when absent. Every other key read
							// here must be present.
							if(childObject.has("BusinessProfilePhoneNo")){
								businessProfilePhoneNumber = childObject.getString("BusinessProfilePhoneNo");
							}


							String latitude = childObject.getString("latitude");
							String longitude = childObject.getString("longitude");
							String area = childObject.getString("area");
							String city = childObject.getString("city");
							String state = childObject.getString("state");
							String postalCode = childObject.getString("postcode");
							String country = childObject.getString("country");
							String startDate = childObject.getString("event_start_date");
							String endDate = childObject.getString("event_end_date");

							long  jsonPostDate = childObject.getLong("post_date");
							long jsonUpdateDate = childObject.getLong("update_date");

							String postedBy = childObject.getString("posted_by");
							String ownerinfo = childObject.getString("OwnerUserId");

							String primaryContactUserId = "";
							if(childObject.has("PrimaryContactUserId") )
							{
								primaryContactUserId = childObject.getString("PrimaryContactUserId");
							}

							String trackingId = childObject.getString("ActivityTrackingId");
							String messageThreadId = childObject.getString("MessageThreadId");
							String strIsContact = childObject.getString("is_contact");
							String strIsBlocked = childObject.getString("is_blocked");

							String postOwner = childObject.getString("owner");
							String editingAllowed = childObject.getString("editing_allowed");
							String shareUrl = childObject.getString("share_url");
							String shareUrlBitly = childObject.getString("share_url_bitly");

							// is_liked, is_bookmarked and isSameCountry are true only for the
							// integer 1. owner and editing_allowed are true only for the text "1",
							// ignoring case.
							boolean isLiked = childObject.getInt("is_liked") == 1;
							boolean isBookmarked = childObject.getInt("is_bookmarked") == 1;
							boolean isOwner = postOwner.equalsIgnoreCase("1");
							boolean isEditingAllowed = editingAllowed.equalsIgnoreCase("1");
							boolean isSameCountry = childObject.getInt("isSameCountry") == 1;

							int averageRating = childObject.getInt("average_rating");
							int likeCount = childObject.getInt("total_likes");

							String propertyVisibilityType = childObject.getString("PostVisibilityTypeId");
							String listingLang = childObject.getString("ProfileLanguage");

							JSONArray jsonImageArray = childObject.getJSONArray("images");

							ArrayList<MediaInfo> arrayImages = new ArrayList<>();
							for(int i =0; i<jsonImageArray.length(); i++)
							{
								JSONObject jsonImageObj = jsonImageArray.getJSONObject(i);

								String strImageThumb = jsonImageObj.getString("image_thumb");
								String strImageMedium = jsonImageObj.getString("image_medium");
								String strImageFull = jsonImageObj.getString("image_full");

								String coverImage = jsonImageObj.getString("coverimage");
								String strMediaType = jsonImageObj.getString("image_type");

								String videoURL = "";
								if(jsonImageObj.has("videoUrl")) {
									videoURL = jsonImageObj.getString("videoUrl");
								}

								// Defaults to the 1-based array position, and the reply's order
								// replaces it when present. The third element without an order
								// gets 3.
								int nOrder = i+1;
								if(jsonImageObj.has("order")) {
									nOrder = jsonImageObj.getInt("order");
								}

								//mediaType=15 for video
								if(strMediaType.equalsIgnoreCase("15"))
								{
									// A type-15 entry without a video URL is dropped, and so is an
									// image without a full-size path.
									if(videoURL.length()>0)
									{
										MediaInfo mediaInfo = new MediaInfo();
										mediaInfo.isImage = false;
										mediaInfo.csMediaVideoURL = videoURL;
										mediaInfo.csImageCover = coverImage;
										mediaInfo.nMediaIndex = nOrder;
										arrayImages.add(mediaInfo);
									}
								}
								else
								{
									//Only add the image to the list when its full image path exists
									if(strImageFull!=null && strImageFull.length()>0) {
										MediaInfo mediaInfo = new MediaInfo(nOrder, coverImage, strImageThumb, strImageMedium, strImageFull);
										arrayImages.add(mediaInfo);
									}
								}
							}
							CommonMethods.sortImageInfoList(arrayImages);

							OptionType optionTypeVisibility = CommonXRefMethods.getVisibility(propertyVisibilityType, myContext);
							OptionType optionTypeEvent = new OptionType(postTypeId, postTypeTitle);
							OptionType optionTypeBusiness = null;

							// The business option is built only for a non-empty id. Otherwise
							// selectedBusiness stays null on the new event.
							if(businessProfileId!=null && businessProfileId.length()>0) {
								optionTypeBusiness = new OptionType(businessProfileId, businessProfileName, businessProfilePhoneNumber );
							}

							AddressInfo addressInfo = new AddressInfo();
							addressInfo.csLocation = address;
							addressInfo.csStreetAddress = streetAddress;
							addressInfo.csLatitude = latitude;
							addressInfo.csLongitude = longitude;
							addressInfo.csCity = city;
							addressInfo.csCountry = country;
							addressInfo.csArea = area;
							addressInfo.csState = state;
							addressInfo.csPostalCode = postalCode;
							// Any value other than "0" turns the flag on: "1" gives true, "0"
							// gives false.
							addressInfo.isShowStreetAddress = !showStreetAddress.equalsIgnoreCase("0");

							OptionType optionTypeEnquiry = CommonXRefMethods.getEnquiryOption(rspMessageEnquiryTo, myContext);
							// This ContactInfo carries only the enquiry option and website. Team
							// members come separately from TeamMemberArray into contactInfos.
							ContactInfo contactInfo = new ContactInfo();
							contactInfo.selectedEnquiryOption = optionTypeEnquiry;
							contactInfo.csWebSite = postWebsite;

							// This local hides the field of the same name. The object given to the
							// constructor is left unchanged, and the listener receives this new
							// instance.
							EventInfo eventInfo = new EventInfo();
							eventInfo.csPrimaryContactUserId = primaryContactUserId;
							eventInfo.csId = postId;
							eventInfo.csOwnerID = listingOwnerId;
							eventInfo.csName = postTitle;
							eventInfo.csDescription = postDescription;
							eventInfo.updateDate = jsonUpdateDate;
							eventInfo.createdDate = jsonPostDate;
							eventInfo.csMessageThreadID = messageThreadId;
							eventInfo.csTrackingID = trackingId;
							eventInfo.csBitlyURL = shareUrlBitly;
							eventInfo.csShareURL = shareUrl;
							eventInfo.csListingLanguage = listingLang;
							eventInfo.addressInfo = addressInfo;
							eventInfo.contactInfo = contactInfo;
							eventInfo.contactInfos = CommonMethods.getTeamMemberList(childObject.getJSONArray("TeamMemberArray"));
							eventInfo.isBlocked = !strIsBlocked.equalsIgnoreCase("0");
							eventInfo.isContact = !strIsContact.equalsIgnoreCase("0");
							eventInfo.isSameCountry = isSameCountry;
							eventInfo.isOwner = isOwner;
							eventInfo.isEditing_allowed = isEditingAllowed;
							eventInfo.isLiked = isLiked;
							eventInfo.isBookmarked = isBookmarked;

							eventInfo.totalLikes = likeCount;
							eventInfo.averageRating = averageRating;

							// The dates arrive as strings. Long.parseLong throws
							// NumberFormatException, not JSONException, on non-numeric text, so
							// the catch below does not cover it. The same holds for
							// Integer.parseInt on status.
							eventInfo.nStartDateTime = Long.parseLong(startDate);
							eventInfo.nEndDateTime = Long.parseLong(endDate);
							eventInfo.csTicketWebsite = ticketWebSite;
							eventInfo.csTicketPrice = price;
							eventInfo.isSellThroughWorkApp = !sellThroughWorkApp.equalsIgnoreCase("0");
							// Only the gateway id is known here, so the option's title is left
							// empty.
							eventInfo.userPaymentGateway = new OptionType(userPaymentGatewayId,"");
							eventInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(poststatusInd));
							eventInfo.currencyCountry = CommonMethods.getSelectedCountry(currencyCountryId, myContext);
							eventInfo.selectedBusiness = optionTypeBusiness;
							eventInfo.visibilityOption = optionTypeVisibility;
							eventInfo.eventType = optionTypeEvent;
							eventInfo.mediaInfoList = arrayImages;

							addEditInfoListener.onUpdate(eventInfo);
						}
					}
					else{
						// Reached when the reply has no eventpostdetail. Error text goes to
						// onError; without Error nothing is reported.
						if(jsonObject.has("Error")) {
							String error = jsonObject.getString("Error");
							addEditInfoListener.onError(error);
						}
					}
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if(msg.what==0) {
				CommonMethods.showMessageBox("",(String)msg.obj, myContext);
			}
		}
	};

	/**
	 * Reads the reply to addEventInfoForEdit, whose event is the first element of its "data"
	 * array. An empty or missing array throws JSONException and shows its message. Unlike
	 * getEditListingHandler, this one requires TeamMemberUserId and the related TeamMember keys.
	 */
	Handler getEventDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if(msg.what==1)
			{
				try {
					JSONObject   jsonObject = (JSONObject)msg.obj;
					JSONArray    jsonArrayData = jsonObject.getJSONArray("data");

					JSONObject childObject = jsonArrayData.getJSONObject(0);

					String postId = childObject.getString("post_event_detail_id");
					String listingOwnerId = childObject.getString("userid");
					String postTypeId = childObject.getString("post_type");
					String postTypeTitle = childObject.getString("post_type_name");
					String postOptionTypeId = childObject.getString("post_option_id");
					String poststatusInd = childObject.getString("status");
					String price = childObject.getString("price");
					String postTitle = childObject.getString("post_title");
					String postDescription = childObject.getString("post_description");
					String showStreetAddress = childObject.getString("show_street_address");
					String streetAddress = childObject.getString("street_address");
					String address = childObject.getString("address");
					String postWebsite = childObject.getString("post_website");
					String userPaymentGatewayId = childObject.getString("UserPaymentGatewayId");
					String ticketWebSite = childObject.getString("event_ticket_website");
					String sellThroughWorkApp = childObject.getString("SellThroughWorkAppInd");
					String currencyCountryId = childObject.getString("PostCurrencyCountryId");
					String rspMessageEnquiryTo = childObject.getString("PostEnquiriesToInd");
					String businessProfileId = childObject.getString("BusinessProfileId");
					String businessProfileName = childObject.getString("BusinessProfileName");
					//----------businessProfilePhoneNumber----------------
					String businessProfilePhoneNumber = "";
					if(childObject.has("BusinessProfilePhoneNo")){
						businessProfilePhoneNumber = childObject.getString("BusinessProfilePhoneNo");
					}

					String latitude = childObject.getString("latitude");
					String longitude = childObject.getString("longitude");
					String area = childObject.getString("area");
					String city = childObject.getString("city");
					String state = childObject.getString("state");
					String postalCode = childObject.getString("postcode");
					String country = childObject.getString("country");
					String startDate = childObject.getString("event_start_date");
					String endDate = childObject.getString("event_end_date");

					long  jsonPostDate = childObject.getLong("post_date");
					long jsonUpdateDate = childObject.getLong("update_date");

					String postedBy = childObject.getString("posted_by");
					String ownerinfo = childObject.getString("OwnerUserId");

					String primaryContactUserId = "";
					if(childObject.has("PrimaryContactUserId"))
					{
						primaryContactUserId = childObject.getString("PrimaryContactUserId");
					}

					String trackingId = childObject.getString("ActivityTrackingId");
					String messageThreadId = childObject.getString("MessageThreadId");
					String strIsContact = childObject.getString("is_contact");
					String strIsBlocked = childObject.getString("is_blocked");

					String postOwner = childObject.getString("owner");

					boolean isLiked = childObject.getInt("is_liked")==1;
					boolean isBookmarked = childObject.getInt("is_bookmarked")==1;
					boolean isOwner = postOwner.equalsIgnoreCase("1");

					int averageRating = childObject.getInt("average_rating");
					int likeCount = childObject.getInt("total_likes");

					String propertyVisibilityType = childObject.getString("PostVisibilityTypeId");
					String listingLang = childObject.getString("ProfileLanguage");

					JSONArray jsonImageArray = childObject.getJSONArray("images");

					ArrayList<MediaInfo> arrayImages = new ArrayList<>();
					for(int i =0; i<jsonImageArray.length(); i++)
					{
						JSONObject jsonImageObj = jsonImageArray.getJSONObject(i);

						String strImageThumb = jsonImageObj.getString("image_thumb");
						String strImageMedium = jsonImageObj.getString("image_medium");
						String strImageFull = jsonImageObj.getString("image_full");

						String coverImage = jsonImageObj.getString("coverimage");
						String strMediaType = jsonImageObj.getString("image_type");

						String videoURL = "";
						if(jsonImageObj.has("videoUrl")) {
							videoURL = jsonImageObj.getString("videoUrl");
						}

						int nOrder = i+1;
						if(jsonImageObj.has("order")) {
							nOrder = jsonImageObj.getInt("order");
						}

						//mediaType=15 for video
						if(strMediaType.equalsIgnoreCase("15"))
						{
							if(videoURL.length()>0)
							{
								MediaInfo mediaInfo = new MediaInfo();
								mediaInfo.isImage = false;
								mediaInfo.csMediaVideoURL = videoURL;
								mediaInfo.csImageCover = coverImage;
								mediaInfo.nMediaIndex = nOrder;
								arrayImages.add(mediaInfo);
							}
						}
						else
						{
							//Only add the image to the list when its full image path exists
							if(strImageFull!=null && strImageFull.length()>0) {
								MediaInfo mediaInfo = new MediaInfo(nOrder, coverImage, strImageThumb, strImageMedium, strImageFull);
								arrayImages.add(mediaInfo);
							}
						}
					}
					CommonMethods.sortImageInfoList(arrayImages);

					OptionType optionTypeVisibility = CommonXRefMethods.getVisibility(propertyVisibilityType, myContext);
					OptionType optionTypeEvent = new OptionType(postTypeId, postTypeTitle);
					OptionType optionTypeBusiness = null;

					if(businessProfileId!=null && businessProfileId.length()>0) {
						optionTypeBusiness = new OptionType(businessProfileId, businessProfileName, businessProfilePhoneNumber );
					}

					AddressInfo addressInfo = new AddressInfo();
					addressInfo.csLocation = address;
					addressInfo.csStreetAddress = streetAddress;
					addressInfo.csLatitude = latitude;
					addressInfo.csLongitude = longitude;
					addressInfo.csCity = city;
					addressInfo.csCountry = country;
					addressInfo.csArea = area;
					addressInfo.csState = state;
					addressInfo.csPostalCode = postalCode;
					addressInfo.isShowStreetAddress = !showStreetAddress.equalsIgnoreCase("0");

					ContactInfo contactInfo = new ContactInfo();
					// Filled from the team member id. The website and enquiry option follow, as in
					// getEditListingHandler.
					contactInfo.csContactId = childObject.getString("TeamMemberUserId");
					contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(rspMessageEnquiryTo, myContext);
					contactInfo.csWebSite = postWebsite;

					EventInfo eventInfo = new EventInfo();
					eventInfo.csPrimaryContactUserId = primaryContactUserId;
					eventInfo.csId = postId;
					eventInfo.csOwnerID = listingOwnerId;
					eventInfo.csName = postTitle;
					eventInfo.csDescription = postDescription;
					eventInfo.updateDate = jsonUpdateDate;
					eventInfo.createdDate = jsonPostDate;
					eventInfo.csMessageThreadID = messageThreadId;
					eventInfo.csTrackingID = trackingId;
					// This reply gives no share links, so both are set to empty strings.
					eventInfo.csBitlyURL = "";
					eventInfo.csShareURL = "";
					eventInfo.csListingLanguage = listingLang;
					eventInfo.addressInfo = addressInfo;
					eventInfo.contactInfo = contactInfo;


					TeamMember teamMember = new TeamMember();
					// matches tests the whole string as a regex, so only exactly "0" skips this
					// block. Any other id, such as "12", fills selectedTeamMember; with "0" it
					// stays unset.
					if(!childObject.getString("TeamMemberUserId").matches("0")){
						teamMember.csUserID = childObject.getString("TeamMemberUserId");
						teamMember.csUserName = childObject.getString("TeamMemberName");
						teamMember.contactInfo.csEmailAddress = childObject.getString("TeamMemberEmail");
						teamMember.contactInfo.csCountryCode = childObject.getString("TeamMemberCountry");
						teamMember.contactInfo.csDialCode = childObject.getString("TeamMemberDialingCode");
						teamMember.contactInfo.csPhoneNumber = childObject.getString("TeamMemberPhoneNo");
						eventInfo.selectedTeamMember = teamMember;
					}


					eventInfo.isBlocked = !strIsBlocked.equalsIgnoreCase("0");
					eventInfo.isContact = !strIsContact.equalsIgnoreCase("0");
					// Fixed values are used here rather than the reply's values: isSameCountry is
					// always false and editing is always allowed.
					eventInfo.isSameCountry = false;
					eventInfo.isOwner = isOwner;
					eventInfo.isEditing_allowed = true;
					eventInfo.isLiked = isLiked;
					eventInfo.isBookmarked = isBookmarked;

					eventInfo.totalLikes = likeCount;
					eventInfo.averageRating = averageRating;

					eventInfo.nStartDateTime = Long.parseLong(startDate);
					eventInfo.nEndDateTime = Long.parseLong(endDate);
					eventInfo.csTicketWebsite = ticketWebSite;
					eventInfo.csTicketPrice = price;
					eventInfo.isSellThroughWorkApp = !sellThroughWorkApp.equalsIgnoreCase("0");
					eventInfo.userPaymentGateway = new OptionType(userPaymentGatewayId,"");
					eventInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(poststatusInd));
					eventInfo.currencyCountry = CommonMethods.getSelectedCountry(currencyCountryId, myContext);
					eventInfo.selectedBusiness = optionTypeBusiness;
					eventInfo.visibilityOption = optionTypeVisibility;
					eventInfo.eventType = optionTypeEvent;

					getEventInfoListener.onUpdate(eventInfo);
				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if(msg.what==0) {
				CommonMethods.showMessageBox("",(String)msg.obj, myContext);
			}
		}
	};


	/**
	 * Reads status at the top level of the addpost reply. On success the server id is written into
	 * the shared eventInfo before onUpdate. A later addEventInfo or callDraftApi on the same
	 * object therefore sends mode edit.
	 */
	Handler addUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if(msg.what==1) {
				try {
					JSONObject jsonObject = (JSONObject)msg.obj;
					if (jsonObject.has("status"))
					{
						String strStatus = jsonObject.getString("status");
						if (strStatus.equalsIgnoreCase("success"))
						{
							eventInfo.csId = jsonObject.getString("post_event_detail_id");
							eventInfo.csMessageHeading = jsonObject.getString("message_heading");
							eventInfo.csMessageText = jsonObject.getString("message_text");
							addEditInfoListener.onUpdate(eventInfo);
						}
						else {
							// When reason is present, code must be present too, or JSONException
							// shows its own text. The code "gen_update" gets showUpdateMessageBox;
							// any other code gets a plain message box.
							if (jsonObject.has("reason")) {
								String errorCode = jsonObject.getString("code");
								String strError = jsonObject.getString("reason");
								if( errorCode.equalsIgnoreCase("gen_update")) {
									CommonMethods.showUpdateMessageBox("", strError, myContext);
								}
								else {
									CommonMethods.showMessageBox("", strError, myContext);
								}
							}
						}
					}
				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if(msg.what==0) {
				CommonMethods.showMessageBox("",(String)msg.obj, myContext);
			}
		}
	};

	/**
	 * Does not touch progressDialog, because callDraftApi never shows one. On success it updates
	 * the shared eventInfo exactly as addUpdateHandler does. A non-success status, a JSON error,
	 * or message 0 or -1 produce no callback or message.
	 */
	Handler draftUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1) {
				try {
					JSONObject jsonObject = (JSONObject)msg.obj;
					if (jsonObject.has("status"))
					{
						String strStatus = jsonObject.getString("status");
						if (strStatus.equalsIgnoreCase("success"))
						{
							// Storing the returned id means repeated draft saves on the same
							// object send mode edit instead of creating another listing.
							eventInfo.csId = jsonObject.getString("post_event_detail_id");
							eventInfo.csMessageHeading = jsonObject.getString("message_heading");
							eventInfo.csMessageText = jsonObject.getString("message_text");
							addEditInfoListener.onUpdate(eventInfo);
						}
					}
				}
				catch (JSONException e) {
				}
			}
			else if(msg.what==0) {
				String strErr = (String) msg.obj;
			}
		}
	};
}
