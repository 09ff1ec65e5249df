/*
 * Fetches a page of RV and auto listings for a business from the server and hands the parsed
 * results to a registered listener on the UI thread. getAutoInfoList can show a blocking progress
 * dialog, marks a request as in progress, and sends the JSON request on a background thread. That
 * thread posts the outcome to getListingHandler as message 1 (parsed response), -1 (non-200
 * status) or 0 (exception text). The handler dismisses the dialog, turns each post into an
 * RVAutoListing with its media, and then calls the listener, in the error cases too, with whatever
 * was parsed. setListener must be called before a result arrives, and the context must be an
 * Activity because setApiStatus casts it.
 */
package com.ixsavel.workapp_v2.listing.rv_auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRVAutoInfoList
{
	Context myContext;
	/**
	 * Set true when a request starts and cleared only 2000 ms after it finishes (see
	 * setApiStatus), so callers can read it before starting another request.
	 */
	public boolean isApiinProgress;
	MyListingListener myListingListener = null;
	/**
	 * Kept across calls so the handler can dismiss it; it is only created when the caller asks for
	 * a progress bar.
	 */
	ProgressDialog progressDialog;

	public interface MyListingListener extends EventListener
	{
		public void onGetMyList(ArrayList<RVAutoListing> listingInfo, int totalResults);
	}

	public MyRVAutoInfoList(Context context)
	{
		myContext = context;
	}

	/**
	 * Returns at once; the result reaches the listener later through getListingHandler.
	 */
	public void getAutoInfoList(final String csBusinessId,final String csSearchString,final int resultfrom,boolean isShowProgressbar)
	{
		isApiinProgress = true;
		if(isShowProgressbar) {
			// Back presses and outside touches cannot close it; only the handler dismisses it.
			progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Network work runs off the UI thread; anything touching the dialog, message boxes or the
		// listener goes back through getListingHandler or runOnUiThread.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject reqJsonObject = new JSONObject();
					reqJsonObject.put("business_id",csBusinessId);
					// With resultfrom 20 the body gets "resultfrom":20; with 0 the key is left out
					// entirely.
					if(resultfrom != 0)
					{
						reqJsonObject.put("resultfrom", resultfrom);
					}
					reqJsonObject.put("searchlisting", csSearchString);

					reqJsonObject.put("lang", CommonMethods.getLangCode());


					String url_response_string = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/rvlistings";
					AppResponse responseObject = httpRequest.putJSONData(url_response_string,reqJsonObject.toString(),false);
					if(responseObject.getStatusCode() == 200)
					{
						String strResponse = responseObject.getContentData();
						Logger.errorLog(strResponse);
						JSONObject responseObjet = new JSONObject(strResponse);
						// The text is parsed here on the worker thread; malformed text throws into
						// the catch, which reports the generic network-failure message instead.
						getListingHandler.obtainMessage(1, responseObjet).sendToTarget();
					}
					else
					{
						// -1 matches neither handler branch, so no message box appears and the
						// listener receives an empty list and 0.
						getListingHandler.sendEmptyMessage(-1);
					}
					setApiStatus();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// On this path the flag timer starts before the error message is posted;
					// either way the flag clears 2 s later.
					setApiStatus();
					getListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Created by the default constructor while the object is built, so it is bound to that
	 * thread's Looper; the class must be built on the UI thread for handleMessage to touch the
	 * dialog.
	 */
	Handler getListingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
			// If a JSONException hits part way through, posts already added are kept, e.g. a bad
			// third post yields two listings and totalResults 0.
			ArrayList<RVAutoListing> listingInfo = new ArrayList<RVAutoListing>();
			int totalResults = 0;
			try
			{
				if(msg.what == 1)
				{
					JSONObject responseObject = (JSONObject)msg.obj;
					// Without a posts key the response counts as empty and summary is not read.
					if(responseObject.has("posts"))
					{
						JSONArray postsArray = responseObject.getJSONArray("posts");
						for (int i = 0; i < postsArray.length(); i++)
						{
							JSONObject postJsonObject = postsArray.getJSONObject(i);
							String csId = postJsonObject.getString("id");
							String csName = postJsonObject.getString("name");
							String csDescription = postJsonObject.getString("description");
							String strPrice = postJsonObject.getString("price");
							String csPaymentIntervalTypeId = postJsonObject.getString("PaymentIntervalTypeId");
							String csLocation = postJsonObject.getString("PostAddress");
							String csAutoPostTypeInd = postJsonObject.getString("AutoPostTypeInd");
							postJsonObject.getString("PaymentIntervalType");
							String csCurrencyCode = postJsonObject.getString("CurrencyCode");
							String csCurrencySymbol = postJsonObject.getString("CurrencySymbol");
							String csShowStreetInSearchInd = postJsonObject.getString("ShowStreetinSearchInd");
							String csStreetAddress = postJsonObject.getString("PostStreetAddress");
							String csPostAddress = postJsonObject.getString("PostAddress");
							// Only exactly 1 counts as true; 0, 2 or any other number gives false.
							boolean isLike = postJsonObject.getInt("is_liked")==1 ? true : false;
							boolean isBookmark = postJsonObject.getInt("is_bookmarked")==1 ? true : false;
							int nRating = postJsonObject.getInt("average_rating");
							int nTotalLike = postJsonObject.getInt("total_likes");
							long nUpdateTime = postJsonObject.getLong("updatedate");
							OptionType paymentIntervalCode = CommonXRefMethods.getPaymentIntervalCode(csPaymentIntervalTypeId,myContext);
							RVAutoListing autoListingInfo = new RVAutoListing();
							autoListingInfo.csId = csId;
							autoListingInfo.csName = csName;
							autoListingInfo.csDescription = csDescription;
							autoListingInfo.csPrice = strPrice;
							autoListingInfo.csLocation = csLocation;
							autoListingInfo.csCurrencyCode = csCurrencyCode;
							autoListingInfo.csCurrencySymbol = csCurrencySymbol;
							autoListingInfo.paymentIntervalOption = paymentIntervalCode;
							autoListingInfo.autoFor = csAutoPostTypeInd;
							// Only "0" hides the street; "1", an empty string or any other text
							// shows it.
							autoListingInfo.isShowStreetAddress = csShowStreetInSearchInd.equalsIgnoreCase("0")?false:true;
							autoListingInfo.csStreetAddress = csStreetAddress;
							autoListingInfo.csLocation = csPostAddress;
							autoListingInfo.isLike = isLike;
							autoListingInfo.isBookmark = isBookmark;
							autoListingInfo.csCurrencyCode = csCurrencyCode;
							autoListingInfo.csCurrencySymbol = csCurrencySymbol;
							autoListingInfo.nTotalLikes = nTotalLike;
							autoListingInfo.nRating = nRating;
							autoListingInfo.nUpdateDate = nUpdateTime;
							JSONArray images = new JSONArray();
							images = postJsonObject.getJSONArray("images");
							int imgSize = images.length();
							for (int j = 0; j < imgSize; j++)
							{
								JSONObject image = images.getJSONObject(j);
								String image_med = image.getString("image_medium");
								String image_full = image.getString("image_full");
								String coverimage = image.getString("coverimage");
								String imageType = image.getString("image_type");
								String strVideoUrl = "";
								if(image.has("videoUrl"))
									strVideoUrl = image.getString("videoUrl");
								// Defaults to the 1-based array position, so the third entry
								// without an order field gets index 3; an order field replaces it.
								int nMediaIndex = j + 1;
								if(image.has("order"))
									nMediaIndex = image.getInt("order");
								// image type 15 is a video entry
								if (imageType.equalsIgnoreCase("15"))
								{
									// A video entry with no URL is dropped; it never falls through
									// to the image branch.
									if(strVideoUrl.length() > 0) {
										MediaInfo mediaInfo = new MediaInfo();
										mediaInfo.isImage = false;
										mediaInfo.csMediaVideoURL = strVideoUrl;
										mediaInfo.csImageCover = coverimage;
										mediaInfo.nMediaIndex = nMediaIndex;
										autoListingInfo.mediaInfo.add(mediaInfo);
									}
								}else if(image_full != null)
								{
									// An image entry is kept only with a non-empty full-size URL,
									// which fills two of the constructor arguments.
									if(image_full.length() > 0)
									{
										MediaInfo mediaInfo = new MediaInfo(nMediaIndex, coverimage, image_full, image_med, image_full);
										autoListingInfo.mediaInfo.add(mediaInfo);
									}
								}
							}
							listingInfo.add(autoListingInfo);
						}
						// Read only after every post parsed; a missing summary throws, leaving
						// totalResults 0 but keeping the parsed posts.
						JSONObject summaryObject = responseObject.getJSONObject("summary");
						totalResults = summaryObject.getInt("totalresults");
					}
				}
				else if(msg.what ==0)
				{
					String errorString = (String) msg.obj;
					CommonMethods.showMessageBox("", errorString, myContext);
				}
			}
			catch(JSONException e)
			{
				CommonMethods.showMessageBox("", e.getMessage(), myContext);
			}
			myListingListener.onGetMyList(listingInfo, totalResults);
		}
	};

	public void setListener(MyListingListener listener)
	{
		myListingListener = listener;
	}

	/**
	 * The Handler is created inside runOnUiThread so it binds to the main Looper; the worker
	 * thread that calls this has none, and a plain new Handler() there would throw.
	 */
	public void setApiStatus()
	{
		((Activity) myContext).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						isApiinProgress = false;
					}
				}, 2000);
			}
		});
	}
}
