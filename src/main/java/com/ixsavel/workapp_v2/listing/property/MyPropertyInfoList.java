/*
 * Fetches a business's real-estate listings from the server on a background thread and hands them,
 * parsed into PropertyListing objects, to a registered listener. getPropertyInfoList shows a
 * blocking progress dialog, posts the business id and language code to "/realestatelistings", and
 * reports the outcome to getListingHandler as a message: what 1 carries the response JSONObject, 0
 * carries a failure text, and -1 marks a non-200 status. The handler dismisses the dialog, parses
 * "posts" with their media entries, and ends by calling onGetMyList, with an empty list when the
 * request failed. The dialog field is shared by both steps, and setListener must be called before
 * a response is handled.
 */
package com.ixsavel.workapp_v2.listing.property;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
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

public class MyPropertyInfoList {
	
      /**
       * Receives the parsed listings on the thread that owns getListingHandler.
       */
      public interface MyListingListener extends EventListener {
		 
	      public void onGetMyList(ArrayList<PropertyListing> myPropertyList);
		      
	} 
	
	/**
	 * Stays null until setListener is called; the handler calls it without a check, so a listener
	 * has to be set before a response is handled.
	 */
	MyListingListener myListingListener = null;
	Context myContext;
	/**
	 * Created in getPropertyInfoList and dismissed in the handler, so it is only meaningful
	 * between those two steps.
	 */
	ProgressDialog progressDialog;
	
	public MyPropertyInfoList(Context _Context) 
	{
		myContext = _Context;
	}
	
	public void getPropertyInfoList(final String csBusinessId)
	{
		// The dialog cannot be cancelled by back press or an outside touch, so the screen stays
		// blocked until the handler dismisses it on any outcome.
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
	    progressDialog.setCancelable(false);
	    progressDialog.setCanceledOnTouchOutside(false);
	    
	    // Network work runs off the calling thread, and results come back only through
	    // getListingHandler messages, never by touching the dialog or listener here.
	    Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				HttpAppRequest request = new HttpAppRequest(myContext);
				try 
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("business_id",csBusinessId);
					jsonObject.put("lang", CommonMethods.getLangCode());

					// The body looks like {"business_id":"42","lang":...}; only status 200 counts
					// as success, and any other status becomes message -1.
					AppResponse response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/realestatelistings", jsonObject.toString(), true);
			        if (response.getStatusCode() == 200)
			        { 
			            String output = response.getContentData();
			            Logger.errorLog(output);
			        
			            JSONObject jsonObj = new JSONObject(output);
			            // sendToTarget queues the parsed object for handleMessage on the handler's
			            // thread.
			            getListingHandler.obtainMessage(1, jsonObj).sendToTarget();
			        }
			        else
			        {
			        	getListingHandler.sendEmptyMessage(-1);
			        }
				}
				catch (Exception e) 
				{
			    	e.printStackTrace();
			    	// Any exception, including a body that fails JSONObject parsing, becomes
			    	// message 0 carrying a localized failure text for the handler to show.
			    	getListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
				}
			}
		});
	    thread.start(); 
	  
	}
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so the instance
	 * must be created on a thread with a Looper, normally the main one, where the dialog and
	 * listener calls then run.
	 */
	Handler getListingHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message inputMessage)
		{
			progressDialog.dismiss();
			
			// Starts empty so that failures (what 0 or -1) still reach the listener with an empty
			// list.
			ArrayList<PropertyListing> propertyList = new ArrayList<PropertyListing>();
			
			if(inputMessage.what == 1)
			{
				try 
				{
					JSONObject jsonObj = (JSONObject)inputMessage.obj;
					// A response without "posts" yields an empty list and no message.
					if(jsonObj.has("posts"))
					{
						JSONArray jsonArraySale = jsonObj.getJSONArray("posts");
						for(int i=0; i<jsonArraySale.length(); i++)
						{
							JSONObject jsonItem = jsonArraySale.getJSONObject(i);
							
							// getString and getInt throw JSONException on a missing key, which
							// ends the loop; items added earlier stay in the list.
							String csId = jsonItem.getString("id");
							String csName = jsonItem.getString("name");
							String csPrice = jsonItem.getString("price");
							String csPaymentInterval = jsonItem.getString("PaymentIntervalTypeId");
							String csLocation = jsonItem.getString("PostAddress");
							String csCurrencyCode = jsonItem.getString("CurrencyCode");
							String csCurrencySymbol = jsonItem.getString("CurrencySymbol");
							String csPropertySale = jsonItem.getString("RealEstatePostTypeInd");
							String csSaleType = jsonItem.getString("PropertySaleTypeId");
							String csPropertyType = jsonItem.getString("PropertyTypeId");
							int nBedRoom = jsonItem.getInt("BedRoomCount");
							int nBathRoom = jsonItem.getInt("BathRoomCount");
							int nGarage = jsonItem.getInt("GarageCount");
							int nSwimmingPool = jsonItem.getInt("SwimmingPoolCount");
							String csIsShowStreetAddress = jsonItem.getString("ShowStreetinSearchInd");
							String csStreetAddress = jsonItem.getString("PostStreetAddress");
							String csLocationInfo = jsonItem.getString("PostAddress");
							
							// Only the value 1 counts as true; 0 or any other integer gives false.
							boolean isMeLiked = jsonItem.getInt("is_liked") == 1;
							boolean isFavourited = jsonItem.getInt("is_bookmarked") == 1;
							int nRating = jsonItem.getInt("average_rating");
							int nTotalLikes = jsonItem.getInt("total_likes");
							long nTimeStamp = jsonItem.getLong("updatedate");
							
							PropertySpecsInfo info = new PropertySpecsInfo();
							info.nBed = nBedRoom;
							info.nBath = nBathRoom;
							info.nGarage = nGarage;
							info.nPool = nSwimmingPool;
							
							PropertyListing propertyItem = new PropertyListing();
							propertyItem.csId = csId;
							propertyItem.csName = csName;
							propertyItem.csPrice = csPrice;
							propertyItem.csLocation = csLocation;
							propertyItem.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(csPaymentInterval, myContext);
							propertyItem.csCurrencyCode = csCurrencyCode;
							propertyItem.csCurrencySymbol = csCurrencySymbol;
							propertyItem.propertySpecsInfo = info;
							// True when RealEstatePostTypeInd equals PropertyInfo.SALE ("1")
							// ignoring case; any other value, such as RENT's "2", marks the
							// listing as not for sale.
							propertyItem.isSale = csPropertySale.equalsIgnoreCase(PropertyInfo.SALE);
							propertyItem.SaleType = CommonXRefMethods.getPropertySaleType(csSaleType, myContext);
							propertyItem.PropertyType = CommonXRefMethods.getPropertyType(csPropertyType, myContext);
							// Any value other than "0" shows the street: "1" gives true and "0"
							// gives false.
							propertyItem.isShowStreetAddress = !csIsShowStreetAddress.equalsIgnoreCase("0");
							propertyItem.csStreetAddress = csStreetAddress;
							propertyItem.csLocation = csLocationInfo;
							propertyItem.isLike = isMeLiked;
							propertyItem.isBookmark = isFavourited;
							propertyItem.csCurrencySymbol = csCurrencySymbol;
							propertyItem.csCurrencyCode = csCurrencyCode;
							propertyItem.nTotalLikes = nTotalLikes;
							propertyItem.nRating = nRating;
							propertyItem.nUpdateDate = nTimeStamp;
							
							JSONArray jsonArrayImagesList = new JSONArray();
							jsonArrayImagesList = jsonItem.getJSONArray("images");
							
							for (int j = 0; j < jsonArrayImagesList.length(); j++)
							{
								JSONObject jsonItemImages = jsonArrayImagesList.getJSONObject(j);
								String csImageMedium = jsonItemImages.getString("image_medium");
								
								String csImageFull = jsonItemImages.getString("image_full");
								String csCoverImage = jsonItemImages.getString("coverimage");
								String csImageType = jsonItemImages.getString("image_type");
								
								String csVideoUrl = "";
								if (jsonItemImages.has("videoUrl"))
								{
									csVideoUrl = jsonItemImages.getString("videoUrl");
								}
								
								// The default index is the 1-based position, so the third entry
								// gets 3, unless an "order" value overrides it.
								int nMediaIndex = j + 1;
								if (jsonItemImages.has("order"))
								{
									nMediaIndex = jsonItemImages.getInt("order");
								}
								
								// image type "15" marks a video entry
								if (csImageType.equalsIgnoreCase("15"))
								{
									// Video entries without a non-empty videoUrl are skipped.
									if(csVideoUrl.length() > 0)
									{
										MediaInfo mediaInfo = new MediaInfo();
										mediaInfo.isImage = false;
										mediaInfo.csMediaVideoURL = csVideoUrl;
										mediaInfo.csImageCover = csCoverImage;
										mediaInfo.nMediaIndex = nMediaIndex;
										
										propertyItem.mediaInfo.add(mediaInfo);
									}
								}
								else
								{
									// Non-video entries are kept only when image_full is
									// non-empty.
									if (csImageFull != null && csImageFull.length() > 0)
									{
										MediaInfo mediaInfo = new MediaInfo(nMediaIndex, csCoverImage, csImageFull, csImageMedium, csImageFull);
										propertyItem.mediaInfo.add(mediaInfo);
									}
								}
							}
							
							propertyList.add(propertyItem);
						}
					}
				} 
				catch (JSONException e) 
				{
					// Shows the parse error text; the listener still receives the items completed
					// before the failure.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			
			else if(inputMessage.what == 0)
			{
				 // Message -1 has no branch of its own, so a non-200 status shows nothing and only
				 // delivers the empty list.
				 CommonMethods.showMessageBox("", (String)inputMessage.obj, myContext);
			}
			
			myListingListener.onGetMyList(propertyList);
		  
		}
	};

	public void setListener(MyListingListener myListingListener)
	{
		this.myListingListener = myListingListener; 
	}
}
