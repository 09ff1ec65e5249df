/*
 * Runs listing searches against a remote service and turns the replies into WASearchResult items
 * for a listener. getSearchResultList builds a JSON request from a WorkAppSearch's location,
 * price, sort and category filters, and getBusinessListing builds a smaller request for one
 * business. Each posts its request on a new worker thread and hands the outcome to
 * searchResultHandler as a message. The handler parses it on the thread that owns it, shows any
 * error dialog, and always finishes by calling the listener. setListener must therefore be called
 * before any reply arrives.
 */
package com.ixsavel.workapp_v2.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.BillBoard;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySearchResultList {
	
	/**
	 * Package-visible; handleMessage dismisses it, if set, before doing anything else, so a
	 * spinner shown for a request closes on success, failure or error alike.
	 */
	ProgressDialog progressDialog;
	/**
	 * Receives every parsed result; handleMessage calls it with no null check, so setListener must
	 * run before any reply arrives.
	 */
	MyListingListener myListingListener = null;
	/**
	 * Used on the worker thread for HttpAppRequest and string resources, and on the handler's
	 * thread to show message boxes.
	 */
	Context myContext;
	/**
	 * These are fields, not locals, so they keep the last real-estate item's counts across items
	 * and across calls. The auto/RV branch does not read them and sets its own counts to 0.
	 */
	int nBedCount = 0, nBathCount = 0, nGarageCount = 0, nPoolCount = 0;
	
	/**
	 * Only stores the context; nothing is sent until getSearchResultList or getBusinessListing is
	 * called.
	 */
	public MySearchResultList(Context mContext)
	{
		this.myContext = mContext;
	}
	
	/**
	 * Returns at once after starting the worker thread; the result reaches the listener later
	 * through searchResultHandler. nPageNumber is sent unchanged as "page".
	 */
	public void  getSearchResultList(final WorkAppSearch workAppSearch, final String csSuggestedString, final int nPageNumber, boolean flag)
	{
	
		Thread thread  = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HttpAppRequest myRequest = new HttpAppRequest(myContext);
				
				try
				{
					// The outer object wraps jsonData under "data" and adds the language code
					// beside it.
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jsonAddress = new JSONObject();
					
					jsonData.put("id", workAppSearch.csId);
					jsonData.put("query", csSuggestedString);
					// Location is sent only when addressInfo has a nonempty latitude, and
					// tempAddressInfo, when set, replaces it as the source. The latitude is parsed
					// as a double, so a non-numeric value throws and ends in the catch, which
					// posts the network-failure message.
					if(workAppSearch.addressInfo != null && workAppSearch.addressInfo.csLatitude.length() > 0)
					{
						if(workAppSearch.tempAddressInfo != null)
						{
							// A latitude of exactly 0.0 counts as no location. In this branch
							// country and city are then left out too, unlike the addressInfo
							// branch, which sends them either way.
							if(Double.parseDouble(workAppSearch.tempAddressInfo.csLatitude) == 0.0)
								jsonData.put("location", "");
							else
							{
								// Coordinates go out as a parenthesised pair: latitude "12.5" and
								// longitude "77.1" give "(12.5,77.1)".
								jsonData.put("location", "(" + workAppSearch.tempAddressInfo.csLatitude + "," + workAppSearch.tempAddressInfo.csLongitude + ")");
								jsonData.put("formatted_address", (workAppSearch.tempAddressInfo != null ? workAppSearch.tempAddressInfo.csLocation : ""));
								jsonData.put("user_country", workAppSearch.tempAddressInfo.csCountry);
								jsonData.put("user_city", workAppSearch.tempAddressInfo.csCity);
							}
						}
						else
						{
							if(Double.parseDouble(workAppSearch.addressInfo.csLatitude) == 0.0)
								jsonData.put("location", "");
							else
							{
								jsonData.put("location", "(" + workAppSearch.addressInfo.csLatitude + "," + workAppSearch.addressInfo.csLongitude + ")");
								jsonData.put("formatted_address", (workAppSearch.addressInfo != null ? workAppSearch.addressInfo.csLocation : ""));
							}
							
							jsonData.put("user_country", workAppSearch.addressInfo.csCountry);
							jsonData.put("user_city", workAppSearch.addressInfo.csCity);
						}
					}
					else
						jsonData.put("location", "");
					
					// Booleans are sent as the strings "1" and "0".
					jsonData.put("worldwide", (workAppSearch.isWorldWide ? "1" : "0"));
					jsonData.put("save", (workAppSearch.isSaveSearch ? "1" : "0"));
					jsonData.put("minprice", workAppSearch.minPrice);
					jsonData.put("maxprice", workAppSearch.maxPrice);
					jsonData.put("sort", (workAppSearch.SortType != null ? workAppSearch.SortType.csOptionID : ""));

					// The order is filled only when the sort option's name matches the localised
					// price label. It is empty for every other sort and when no sort is chosen.
					if(workAppSearch.SortType != null && workAppSearch.SortType.csOptionName.equalsIgnoreCase(myContext.getResources().getString(R.string.id_price)))
						jsonData.put("order", workAppSearch.csOrder);
					else
						jsonData.put("order", "");
					
					jsonData.put("distance", workAppSearch.distance);
					
					jsonData.put("page", nPageNumber);
					
					
					// Each category block below follows the same pattern. Its fields are filled
					// only when the selected category ID matches that category's option,
					// case-insensitively, and, for most blocks, a subcategory is chosen. Otherwise
					// empty-string placeholders are sent.
					if(workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)
							&& workAppSearch.subCategory != null)
					{
						if(workAppSearch.subCategory != null)
							jsonData.put("BusinessTypeId", workAppSearch.subCategory.csOptionID);
					}
					else
						jsonData.put("BusinessTypeId", "");
					
					// The four counts use -1 to mean any, which is sent as an empty string; a
					// count of 2 goes out as the number 2. When propertySpecsInfo is null, none of
					// the count, land size or pet keys are added at all.
					if(workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)
							&& workAppSearch.subCategory != null)
					{
						if(workAppSearch.subCategory != null)
							jsonData.put("PropertyTypeId", workAppSearch.subCategory.csOptionID);
						
						if(workAppSearch.PriceType != null)
							jsonData.put("RealEstatePostTypeInd", workAppSearch.PriceType.csOptionID);
						
						if(workAppSearch.propertySpecsInfo != null)
						{
							if(workAppSearch.propertySpecsInfo.nBed == -1)
								jsonData.put("BedRoomCount", "");
							else
								jsonData.put("BedRoomCount", workAppSearch.propertySpecsInfo.nBed);
						}
						
						if(workAppSearch.propertySpecsInfo != null)
						{
							if(workAppSearch.propertySpecsInfo.nBath == -1)
								jsonData.put("BathRoomCount", "");
							else
								jsonData.put("BathRoomCount", workAppSearch.propertySpecsInfo.nBath);
						}
						
						if(workAppSearch.propertySpecsInfo != null)
						{
							if(workAppSearch.propertySpecsInfo.nGarage == -1)
								jsonData.put("GarageCount", "");
							else
								jsonData.put("GarageCount", workAppSearch.propertySpecsInfo.nGarage);
						}
						
						if(workAppSearch.propertySpecsInfo != null)
						{
							if(workAppSearch.propertySpecsInfo.nPool == -1)
								jsonData.put("SwimmingPoolCount", "");
							else
								jsonData.put("SwimmingPoolCount", workAppSearch.propertySpecsInfo.nPool);
						}
						
						if(workAppSearch.propertySpecsInfo != null)
							jsonData.put("LandsizeQty", workAppSearch.propertySpecsInfo.landSizeUnit.csOptionID);

						if(workAppSearch.propertySpecsInfo != null)
						{
							if(workAppSearch.propertySpecsInfo.PetOption == null)
								jsonData.put("PetsAllowedInd", "");
							else
								jsonData.put("PetsAllowedInd", workAppSearch.propertySpecsInfo.PetOption.csOptionID);
						}
					}
					else
					{
						// Non-property searches blank these keys, but PetsAllowedInd is not among
						// them, so it is simply absent.
						jsonData.put("PropertyTypeId", "");
						jsonData.put("RealEstatePostTypeInd", "");
						jsonData.put("BedRoomCount", "");
						jsonData.put("BathRoomCount", "");
						jsonData.put("GarageCount", "");
						jsonData.put("SwimmingPoolCount", "");
						jsonData.put("LandsizeQty", "");
					}
					
					// Optional auto selections fall back to empty strings, while the year range
					// and seat count are sent as stored.
					if(workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
							&& workAppSearch.subCategory != null)
					{
						if(workAppSearch.subCategory != null)
							jsonData.put("AutoTypeId", workAppSearch.subCategory.csOptionID);
						
						if(workAppSearch.PriceType != null)
							jsonData.put("AutoPostTypeInd", workAppSearch.PriceType.csOptionID);
						
						// The payment interval is sent only for rentals, and then it carries the
						// price type's own ID.
						if(workAppSearch.PriceType != null && workAppSearch.PriceType.csOptionID.equalsIgnoreCase(AppConstants.PRICE_RENT))
							jsonData.put("PaymentIntervalTypeId", workAppSearch.PriceType.csOptionID);
						else
							jsonData.put("PaymentIntervalTypeId", "");
						
						if(workAppSearch.make != null)
							jsonData.put("AutoMake", workAppSearch.make.csOptionID);
						else
							jsonData.put("AutoMake", "");
						
						if(workAppSearch.autoModel != null)
							jsonData.put("AutoModel", workAppSearch.autoModel.csOptionID);
						else
							jsonData.put("AutoModel", "");
						
						if(workAppSearch.autoTransmission != null)
							jsonData.put("AutoTransmissionInd", workAppSearch.autoTransmission.csOptionID);
						else
							jsonData.put("AutoTransmissionInd", "");
						
						jsonData.put("AutoYearFrom", workAppSearch.autoMinYear);
						jsonData.put("AutoYearTo", workAppSearch.autoMaxYear);
						
						if(workAppSearch.autoOduMeterFrom != null)
							jsonData.put("AutoUsageCountFrom", workAppSearch.autoOduMeterFrom.csOptionID);
						else
							jsonData.put("AutoUsageCountFrom", "");
						
						if(workAppSearch.autoOduMeterTo != null)
							jsonData.put("AutoUsageCountTo", workAppSearch.autoOduMeterTo.csOptionID);
						else
							jsonData.put("AutoUsageCountTo", "");
						
						if(workAppSearch.autoFuelType != null)
							jsonData.put("AutoFuelTypeId", workAppSearch.autoFuelType.csOptionID);
						else
							jsonData.put("AutoFuelTypeId", "");
						
						if(workAppSearch.autoColor != null)
							jsonData.put("AutoColour", workAppSearch.autoColor.csOptionID);
						else
							jsonData.put("AutoColour", "");
						
						jsonData.put("AutoSeats", workAppSearch.autoSeats);
						
						if(workAppSearch.autoEngineCapacity != null)
							jsonData.put("AutoEngineCapacityCC", workAppSearch.autoEngineCapacity.csOptionID);
						else
							jsonData.put("AutoEngineCapacityCC", "");
						
						if(workAppSearch.autoBodyType != null)
							jsonData.put("AutoBodyTypeId", workAppSearch.autoBodyType.csOptionID);
						else
							jsonData.put("AutoBodyTypeId", "");
					}
					else
					{
						// Only these three auto keys are blanked; make, model and the other auto
						// filters are left out entirely for non-auto searches.
						jsonData.put("AutoTypeId", "");
						jsonData.put("AutoPostTypeInd", "");
						jsonData.put("PaymentIntervalTypeId", "");
					}
					
					if(workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)
							&& workAppSearch.subCategory != null)
					{
						if(workAppSearch.subCategory != null)
							jsonData.put("CommunityTypeId", workAppSearch.subCategory.csOptionID);
					}
					else
						jsonData.put("CommunityTypeId", "");
					
					// Event searches need no subcategory; a date of 0 or below is sent as empty.
					if(workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID))
					{
						if(workAppSearch.csDate > 0)
							jsonData.put("EventDate", workAppSearch.csDate);
						else
							jsonData.put("EventDate", "");
					}
					else
						jsonData.put("EventDate", "");
					
					// For classifieds the subcategory's ID is sent as the delivery-charge option.
					if(workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)
							&& workAppSearch.subCategory != null)
					{
						jsonData.put("DeliveryChargeOptionInd", workAppSearch.subCategory.csOptionID);
					}
					else
						jsonData.put("DeliveryChargeOptionInd", "");
				
					// search_type is always an array, holding the single category ID, or nothing
					// when no category is selected.
					JSONArray categories = new JSONArray();
					
					if(workAppSearch.category != null)
						categories.put(workAppSearch.category.csOptionID);
					
					jsonData.put("search_type", categories);
					
					jsonObject.put("data", jsonData);
					jsonObject.put("lang", CommonMethods.getLangCode());
					
					Log.e(AppConstants.TAG, "Search Paraam  = " + jsonObject);
					
					// Only HTTP 200 counts as success. Its body is parsed into a JSONObject on
					// this worker thread before posting, so malformed JSON lands in the catch
					// below.
					AppResponse appResponse = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/sch", jsonObject.toString(), true);
					
					if(appResponse.getStatusCode() == HttpsURLConnection.HTTP_OK)
					{
						String csString = appResponse.getContentData();
						Log.e(AppConstants.TAG, csString);
						JSONObject jsonObject2  = new JSONObject(csString);
						// what=1 carries the parsed reply, -1 signals a non-200 status, and 0
						// carries a user-facing error text.
						searchResultHandler.obtainMessage(1, jsonObject2).sendToTarget();
					}
					else
						searchResultHandler.sendEmptyMessage(-1);
				}
				catch(Exception e)
				{
					// Every exception here, whether from JSON building, number parsing or the
					// network, is reported the same way with the localised network-failure
					// message.
					e.printStackTrace();
					String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					searchResultHandler.obtainMessage(0, csMessage).sendToTarget();
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and handleMessage runs there. Both request methods share it, so the
	 * object must be created on a thread with a Looper, usually the main thread.
	 */
	Handler searchResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(progressDialog != null)
				progressDialog.dismiss();
			
			// The list and counters start empty and zero, and the listener gets whatever they hold
			// at the end. A -1 message, an error, or a reply without "data" therefore delivers an
			// empty list with zero totals.
			ArrayList<WASearchResult> searchResultsList = new ArrayList<WASearchResult>();
			int nTotal = 0;
			int nResultTo = 0;
			int nTotalPages = 0;
			
			if(msg.what == 1)
			{
				// Items are added as they are parsed, so a JSONException partway through the array
				// shows a message box and still passes on the items parsed before it.
				try
				{
					JSONObject jsonObject = (JSONObject) msg.obj;
					if(jsonObject.has("data"))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int n = 0; n < jsonArray.length(); n++)
						{
							JSONObject jsonObjectData = jsonArray.getJSONObject(n);
							WASearchResult searchResult = new WASearchResult();
							
							String csType = jsonObjectData.getString("type");
							
							// Billboard entries carry ad fields only and skip all listing parsing
							// below. ImageTypeId "15" marks the ad as a video.
							if(csType.equalsIgnoreCase(AppConstants.BILLBOARD))
							{
								 String adId = jsonObjectData.getString("ad_id");
								 String adimageId = jsonObjectData.getString("adimage_id");
								 String image = jsonObjectData.getString("image");
								 String url = jsonObjectData.getString("url");
								 String listing_type = jsonObjectData.getString("listing_type");
								 String listing_id = jsonObjectData.getString("listing_id");
								 String listing_name = jsonObjectData.getString("listing_name");
								 boolean IsVideo = jsonObjectData.getString("ImageTypeId").equalsIgnoreCase("15");
								 
								 searchResult.billBoard = new BillBoard(adId, adimageId, image, url, listing_id, listing_type, listing_name, IsVideo);
								 searchResultsList.add(searchResult);
							}
							else
							{
								// Every key read with getString or getInt here is required; a
								// missing one throws JSONException and stops the parse at this
								// item.
								String csOwnerID = jsonObjectData.getString("userid");
								String ID = jsonObjectData.getString("id");
								String name = jsonObjectData.getString("name");
								String description = jsonObjectData.getString("description");
								String price = jsonObjectData.getString("price");
								String Postprice = "";
								
								// PostPriceMaxAmt is optional and stays empty when absent; it is
								// copied to the result only for real estate.
								if(jsonObjectData.has("PostPriceMaxAmt"))
									Postprice = jsonObjectData.getString("PostPriceMaxAmt");
								
								String location = jsonObjectData.getString("location");
								String updatedate = jsonObjectData.getString("updatedate");
								String owner = jsonObjectData.getString("owner");
								jsonObjectData.getString("distance");
								String csCurrencyCode = jsonObjectData.getString("CurrencyCode");
								String csCurrencySymbol = jsonObjectData.getString("CurrencySymbol");
								
								String csShareURL = "";
								String csShareURL_Bitly = "";
								boolean isLiked = false, isBookmark = false;
								int nRating = 0;
								int nTotalLikes = 0;
								String image = "", csPaymentType = "";
								// Profile results carry no share, like, bookmark or rating data,
								// so those keep their defaults of empty, false and 0.
								if(!csType.equalsIgnoreCase(AppConstants.Profile))
								{									
									csShareURL = jsonObjectData.getString("share_url");
									csShareURL_Bitly = jsonObjectData.getString("share_url_bitly");
									isLiked = jsonObjectData.getInt("is_liked") == 1 ? true : false;
									isBookmark = jsonObjectData.getInt("is_bookmarked") == 1 ? true : false;
									nRating = jsonObjectData.getInt("average_rating");
									nTotalLikes = jsonObjectData.getInt("total_likes");
								}
								
								searchResult.isOwner = owner.equalsIgnoreCase("1");
								
								if(csType.equalsIgnoreCase(AppConstants.REAL_ESTATE))
								{
									// These lines overwrite the shared count fields first and then
									// copy them to this result.
									nBedCount = jsonObjectData.getInt("BedRoomCount");
									nBathCount = jsonObjectData.getInt("BathRoomCount");
									nGarageCount = jsonObjectData.getInt("GarageCount");
									nPoolCount = jsonObjectData.getInt("SwimmingPoolCount");
									csPaymentType  = jsonObjectData.getString("PaymentIntervalTypeId");
									String csIsSale = jsonObjectData.getString("RealEstatePostTypeInd");
									String csPropertySaleType = jsonObjectData.getString("PropertySaleTypeId");
									
									searchResult.isSale = csIsSale.equalsIgnoreCase(PropertyInfo.SALE);
									searchResult.nBedCount = nBedCount;
									searchResult.nBathCount = nBathCount;
									searchResult.nGarageCount = nGarageCount;
									searchResult.nPoolCount = nPoolCount;
									searchResult.csPostPriceMaxAmt = Postprice;
									
									OptionType SaleType = CommonXRefMethods.getPropertySaleType(csPropertySaleType, myContext);
									searchResult.SaleType = SaleType;
									
									JSONArray jsonImages = new JSONArray();

									jsonImages  = jsonObjectData.getJSONArray("image");
									
									// An entry keeps its server position when "order" is present;
									// otherwise its position counts from 1, so a third entry
									// without an order gets index 3. Videos are kept only with a
									// nonempty URL and images only with a nonempty full-size URL,
									// so blank entries are dropped.
									for(int nStart = 0; nStart < jsonImages.length(); nStart++)
									{
										JSONObject jsonImage = jsonImages.getJSONObject(nStart);
										
										String image_medium = jsonImage.getString("image_medium");
										String image_full = jsonImage.getString("image_full");
										String coverImage = jsonImage.getString("coverimage");
										String imageType = jsonImage.getString("image_type");
										String videoURL = "";
										int image_order = nStart + 1;
										
										if(jsonImage.has("videoUrl"))
											videoURL = jsonImage.getString("videoUrl");
										
										if(jsonImage.has("order"))
											image_order = jsonImage.getInt("order");
										else
											image_order = nStart + 1;
										
										// Type 15 marks a video entry
										if(imageType.equalsIgnoreCase("15"))
										{
											if(videoURL.length() > 0)
											{
													MediaInfo mediaInfo = new MediaInfo();
													mediaInfo.isImage = false;
													mediaInfo.csMediaVideoURL = videoURL;
													mediaInfo.csImageCover = coverImage;
													mediaInfo.nMediaIndex = image_order;
													searchResult.mediaInfo.add(mediaInfo);
											}
										}
										else 
										{
											if(image_full != null && image_full.length() > 0)
											{
												MediaInfo mediaInfo = new MediaInfo(image_order, coverImage, image_full, image_medium, image_full);
												searchResult.mediaInfo.add(mediaInfo);
											}
										}
									}
								}
								else if(csType.equalsIgnoreCase(AppConstants.AUTO) || csType.equalsIgnoreCase(AppConstants.RV_POST))
								{
									// Auto and RV posts share this parsing. getAutoType's last
									// argument tells them apart with a case-sensitive comparison
									// against AUTO, while the check that selects this branch
									// ignores case.
									String csAutoFor = jsonObjectData.getString("AutoPostTypeInd");
									String AutoTypeId = jsonObjectData.getString("AutoTypeId");
									csPaymentType = jsonObjectData.getString("PaymentIntervalTypeId");
									
									searchResult.autoFor = csAutoFor;
									// The counts are zeroed on the result itself; the shared count
									// fields are left unchanged.
									searchResult.nBedCount = 0;
									searchResult.nBathCount = 0;
									searchResult.nGarageCount = 0;
									searchResult.nPoolCount = 0;
									
									OptionType SaleType = CommonXRefMethods.getAutoType(AutoTypeId, myContext, csType.equals(AppConstants.AUTO));
									searchResult.SaleType = SaleType;
									
									JSONArray jsonImages = new JSONArray();

									jsonImages  = jsonObjectData.getJSONArray("image");
									
									// Same media rules as the real-estate loop: server order or
									// position from 1, blank videos and images dropped.
									for(int nStart = 0; nStart < jsonImages.length(); nStart++)
									{
										JSONObject jsonImage = jsonImages.getJSONObject(nStart);
										
										String image_medium = jsonImage.getString("image_medium");
										String image_full = jsonImage.getString("image_full");
										String coverImage = jsonImage.getString("coverimage");
										String imageType = jsonImage.getString("image_type");
										String videoURL = "";
										int image_order = nStart + 1;
										
										if(jsonImage.has("videoUrl"))
											videoURL = jsonImage.getString("videoUrl");
										
										if(jsonImage.has("order"))
											image_order = jsonImage.getInt("order");
										else
											image_order = nStart + 1;
										
										// Type 15 marks a video entry
										if(imageType.equalsIgnoreCase("15"))
										{
											if(videoURL.length() > 0)
											{
													MediaInfo mediaInfo = new MediaInfo();
													mediaInfo.isImage = false;
													mediaInfo.csMediaVideoURL = videoURL;
													mediaInfo.csImageCover = coverImage;
													mediaInfo.nMediaIndex = image_order;
													searchResult.mediaInfo.add(mediaInfo);
											}
										}
										else 
										{
											if(image_full != null && image_full.length() > 0)
											{
												MediaInfo mediaInfo = new MediaInfo(image_order, coverImage, image_full, image_medium, image_full);
												searchResult.mediaInfo.add(mediaInfo);
											}
										}
									}
								}
								else if(csType.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID))
								{
									// Community and event types are matched against category
									// option IDs from ListingOptions, not against AppConstants
									// names.
									String CommunityTypeId = jsonObjectData.getString("CommunityTypeId");
									String CommunityTypeDesc = jsonObjectData.getString("CommunityTypeDesc");
									
									OptionType CommunityType = new OptionType(CommunityTypeId, CommunityTypeDesc);
									searchResult.CommunityType = CommunityType;
								}
								else if(csType.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID))
								{
									// Start and end dates are read as longs and stored unchanged.
									long nStartDate = jsonObjectData.getLong("StartDate");
									long nEndDate = jsonObjectData.getLong("EndDate");
									
									searchResult.nStartDate = nStartDate;
									searchResult.nEndDate = nEndDate;
								}
								
								
								// Long.decode accepts decimal, hex with a 0x or # prefix, and
								// octal with a leading 0, so "1500" yields 1500 but "0100" yields
								// 64.
								long nUpdate = Long.decode(updatedate);
								
								// This read requires the "image" key to exist; the value actually
								// kept is the URL chosen by getImageURL.
								image = jsonObjectData.getString("image");
								image = getImageURL(jsonObjectData, csType);
								
								searchResult.csOwnerID = csOwnerID;
								searchResult.csId = ID;
								searchResult.csName = name;
								searchResult.csDescription = description;
								searchResult.csPrice = price;
								searchResult.csLocation = location;
								searchResult.csImage = image;
								searchResult.nUpdateDate = nUpdate;
								
								searchResult.csShareURL = csShareURL;
								searchResult.csBitlyURL = csShareURL_Bitly;
								
								searchResult.csCurrencyCode = csCurrencyCode;
								searchResult.csCurrencySymbol = csCurrencySymbol;
								
								searchResult.isLike = isLiked;
								searchResult.isBookmark = isBookmark;
								searchResult.nTotalLikes = nTotalLikes;
								
								searchResult.nRating = nRating;
								// Listing type and payment interval are resolved from code strings
								// through lookup helpers. csPaymentType stays empty for types that
								// never set it.
								searchResult.listingType = ListingOptions.getListingType(csType, myContext);
								searchResult.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(csPaymentType, myContext);
								
								searchResultsList.add(searchResult);
							}
						}
								
						// Totals come only from "summary", and only when the data array is
						// nonempty. For example, totalresults 45 with resultto 20 appends one
						// extra item whose csId is "-1" after the real items, while 20 of 20
						// appends none.
						if(jsonObject.has("summary") && jsonArray.length() > 0)
						{
							JSONObject jsonSumm = jsonObject.getJSONObject("summary");
							nTotal = jsonSumm.getInt("totalresults");
							nResultTo = jsonSumm.getInt("resultto");
							nTotalPages = jsonSumm.getInt("totalpages");
							
							if(searchResultsList != null && searchResultsList.size() > 0)
							{
								// More results remain: append a "load more" marker item
								if(nTotal > nResultTo)
								{
									WASearchResult searchResult = new WASearchResult();
									searchResult.csId = "-1";
									searchResultsList.add(searchResult);
								}
							}
						}
					}
					else
					{
						// Without "data", a "result" object explains the failure. Code
						// "gen_update" opens the update prompt, and any other code opens a plain
						// message box with the reason.
						if(jsonObject.has("result"))
						{
							JSONObject jsonObject2 = jsonObject.getJSONObject("result");
							String csCode = jsonObject2.getString("code");
							String csFailureMessage = jsonObject2.getString("reason");
									
							if(csCode.equalsIgnoreCase("gen_update"))
								CommonMethods.showUpdateMessageBox("", csFailureMessage, myContext);
							else
								CommonMethods.showMessageBox("", csFailureMessage, myContext);
						}
					}
				}
				catch(JSONException e)
				{
					// The exception text itself is shown to the user.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if(msg.what == 0)
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			
			// Reached for every message type, including -1, which skips both branches above; even
			// failures give the listener a call with an empty list.
			myListingListener.onGetSearchResult(searchResultsList, nTotal, nResultTo, nTotalPages);
		}
		
	};
	
	/**
	 * Loads one page of a business's listings and sends the reply through the same handler. The
	 * listener receives it in the same form as search results, so the reply is parsed with the
	 * same "data" and "summary" layout.
	 */
	public void getBusinessListing(final OptionType opt, final int nPageNumber, final String searchTyp )
	{
		Log.d("mLogs", "getBusinessListing: ");
		Thread thread  = new Thread(new Runnable() {

			@Override
			public void run() {
				
				HttpAppRequest myRequest = new HttpAppRequest(myContext);
				
				try
				{
					JSONObject jsonData = new JSONObject();
					jsonData.put("business_id", opt.csOptionID);
					// Unlike the search request, the language is fixed to "en" and there is no
					// outer wrapper; the page number goes in resultfrom.
					jsonData.put("lang", "en");
					jsonData.put("resultfrom", nPageNumber);
					jsonData.put("searchlisting", "");
					jsonData.put("searchtype",searchTyp);
					Logger.errorLog("hitting api/getalllistingsofbusiness "+ " with params" + jsonData.toString());
					AppResponse appResponse = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getalllistingsofbusiness", jsonData.toString(), false);
					
					if(appResponse.getStatusCode() == HttpsURLConnection.HTTP_OK)
					{
						String csString = appResponse.getContentData();
						Log.e(AppConstants.TAG, csString);
						JSONObject jsonObject2  = new JSONObject(csString);
						searchResultHandler.obtainMessage(1, jsonObject2).sendToTarget();
					}
					else {
						Logger.errorLog("error came in api/getalllistingsofbusiness "+ "with error code = "+
								appResponse.getStatusCode());
						searchResultHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e) {
					// Failures are logged through Logger, not as a stack trace, and are then
					// reported with the same localised message as the search.
					Logger.errorLog(e.getMessage());
					String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					searchResultHandler.obtainMessage(0, csMessage).sendToTarget();
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Returns the medium image URL from an "image" object, replaced by a nonempty cover image for
	 * job and business types. Returns an empty string when "image" is missing, is not a JSON
	 * object, or lacks image_thumb.
	 */
	public String getImageURL(JSONObject jsonData, String csType)
	{
		String csImageURL = "";
		
		try
		{
			String csImage = jsonData.getString("image");
			
			if(CommonMethods.isValidJSONObject(csImage) && csImage.length() > 0)
			{
				JSONObject imagesData = jsonData.getJSONObject("image");
				
				if(imagesData.has("image_thumb"))
				{
					// These reads discard their values but throw if a key is missing. Because
					// csImageURL is set first, a missing image_full or coverimage still leaves the
					// medium URL as the result.
					imagesData.getString("image_thumb");
					csImageURL = imagesData.getString("image_medium");
					imagesData.getString("image_full");
					String csCoverImage = imagesData.getString("coverimage");
					
					// Cover images take priority only for jobs and businesses; for other types the
					// medium URL stands even when a cover exists.
					if(csType.equalsIgnoreCase(AppConstants.JOB) || csType.equalsIgnoreCase(AppConstants.BUSINESS))
					{
						if(csCoverImage.length() > 0)
							csImageURL = csCoverImage;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return csImageURL;
	}
	
	/**
	 * Replaces any earlier listener. The handler reads this field when a reply arrives, so a
	 * listener set after the request starts still gets the result if it is set before the reply.
	 */
	public void setListener(MyListingListener _myListingListener)
	{
		this.myListingListener = _myListingListener;
	}
	
	/**
	 * One callback carries the parsed items, with a trailing "-1" marker when more results remain,
	 * plus the server's totalresults, resultto and totalpages values, or zeros when no summary was
	 * read.
	 */
	public interface MyListingListener extends EventListener{
		
		public void onGetSearchResult(ArrayList<WASearchResult> searchResults, int total, int nResultTo, int totalPages);
	}
}
