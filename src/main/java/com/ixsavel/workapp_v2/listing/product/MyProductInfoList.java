/*
 * Fetches the product listings for one business id and hands them to a MyListingListener.
 * getInfoList shows a non-cancellable progress dialog, then a background thread posts a JSON body
 * to the "/mpd" endpoint and reports back through getListingHandler with a message code. The
 * handler dismisses the dialog and either parses a "data" array into ProductListing objects or
 * shows the server's or the network error. It then calls the listener with whatever list it built,
 * possibly empty, so setListener must be called before a response arrives.
 */
package com.ixsavel.workapp_v2.listing.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductInfoList {

	 MyListingListener myListingListener=null;
	Context myContext;
	ProgressDialog progressDialog;
	

	public MyProductInfoList(Context context){
		myContext=context;
	}
	
	
	 public void getInfoList(final String csBusinessId){
		 
		 
		    // Must be called on the UI thread, since the dialog is created here; the handler
		    // dismisses it for every message code.
		    progressDialog = ProgressDialog.show(myContext, "" ,myContext.getResources().getString(R.string.id_loading), true);
		    progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
	
			new Thread(new Runnable() {
				public void run() {
	
					HttpAppRequest mRequest = new HttpAppRequest(myContext);
	
					try {	
						JSONObject param = new JSONObject();
						JSONObject data = new JSONObject();
						JSONObject lang = new JSONObject();
						// The request body is {"data":{"id":businessId},"lang":langCode}.
						data.put("id", csBusinessId);
	
						param.put("data", data);
						param.put("lang", CommonMethods.getLangCode());
	
						String postreceiverURL = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/mpd";
	
						AppResponse mResponse = mRequest.putJSONData(postreceiverURL, param.toString(),true);
						// Message codes for the handler: 1 carries the parsed JSONObject, -1 means
						// a non-200 status, and 0 carries a network failure message string.
						if (mResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
	
							BufferedReader in = new BufferedReader(new InputStreamReader(mResponse.getContent()));
	
							String inputLine ;
							StringBuffer response = new StringBuffer("");
							String lineSep = System.getProperty("line.separator");
	
							try {
								while ((inputLine = in.readLine()) != null) {
									// Lines are rejoined with the platform line separator before
									// JSON parsing, which ignores that whitespace.
									response.append(inputLine + lineSep);
								}
							} finally {
								in.close();
							}
							String strResponse = response.toString();
	
							Log.e(AppConstants.TAG, strResponse);
	
							JSONObject mainObj = new JSONObject(strResponse);
	
							getListingHandler.obtainMessage(1,mainObj).sendToTarget();
						} else {
							getListingHandler.sendEmptyMessage(-1);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						String error = myContext.getResources().getString(R.string.id_network_response_failure);
						getListingHandler.obtainMessage(0, error).sendToTarget();
					}
	
				}
			}).start();
	}
	 
	 
		/**
		 * Built with the no-argument Handler constructor in a field initializer, so it is bound to
		 * the looper of the thread that constructs this object. That is normally the main thread,
		 * where the dialog and message boxes must run.
		 */
		Handler getListingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				ArrayList<ProductListing> productList = new ArrayList<ProductListing>();
				
				if(msg.what==1){
					try {
						
						JSONObject mainObj=(JSONObject) msg.obj;
						JSONArray dataArray = null;
						
						if(mainObj.has("data")){
							
							final String OWNER_ID="userid";
							final String BUSINESS_ID="businessid";
	
							dataArray = mainObj.getJSONArray("data");
							Logger.errorLog("PRODUCTLIST",dataArray.toString());
							// getString, getInt and the other getters throw JSONException on a
							// missing key, which ends the loop. Items parsed before that stay in
							// productList and are still delivered.
							for(int i=0;i<dataArray.length();i++) {

								JSONObject jObject = dataArray.getJSONObject(i);

								String csId = jObject.getString("id");
								String csOwnerId = jObject.getString(OWNER_ID);
								String csBusinessId = jObject.getString(BUSINESS_ID);
								String csName = jObject.getString("name");
								String csDescription = jObject.getString("description");
								String strCurrencySymbol = jObject.getString("CurrencySymbol");
								String strCurrencyCode = jObject.getString("CurrencyCode");
								String strProduct_img = jObject.getString("image");
								String ShowStreetinSearchInd=jObject.getString("ShowStreetinSearchInd");
								String strStreetAddress=jObject.getString("ProfileStreetAddress");
								String strLocation = jObject.getString("address");
								// Only the integer 1 counts as liked or bookmarked; any other
								// value gives false.
								boolean isLike =( jObject.getInt("is_liked")) == 1;
								boolean isBookmark =( jObject.getInt("is_bookmarked") == 1);
								int nRating = jObject.getInt("average_rating");
								int nTotalLikes = jObject.getInt("total_likes");
								int nProductStock = jObject.getInt("quantity");
								double nPrice = jObject.getDouble("price");
								long updateDate = jObject.getLong("updatedate");
	
								 ProductListing product = new ProductListing();
	
								product.csId=csId;
								product.csOwnerID=csOwnerId;
								product.csBusinessID=csBusinessId;
								product.csName=csName;
								product.csDescription=csDescription;
								product.csCurrencyCode=strCurrencyCode;
								product.csCurrencySymbol =strCurrencySymbol;
								product.csImage=strProduct_img;
									
								// Any value other than "0", compared ignoring case, shows the
								// street address; for example, "1" or "Y" gives true.
								product.isShowStreetAddress=!ShowStreetinSearchInd.equalsIgnoreCase("0");
								product.csStreetAddress=strStreetAddress;
								product.csLocation=strLocation;
								product.isLike=isLike;
								product.isBookmark=isBookmark;
								product.nTotalLikes=nTotalLikes;
								product.nRating=nRating;
								product.nPrice=nPrice;
								product.nStock=nProductStock;
								product.nUpdateDate=updateDate;
								productList.add(product);
							}
						}
						else if(mainObj.has("result")){
							JSONObject resObj=mainObj.getJSONObject("result");
							String status=resObj.getString("status");
							if(status.equalsIgnoreCase("success")){
							
							}
							else{
								if(resObj.has("code")){
									String code =resObj.getString("code");
									String reason =resObj.getString("reason");
									CommonMethods.showMessageBox("", reason, myContext);
								}
							}
	
						}
					} catch (JSONException ex) {
						CommonMethods.showMessageBox("", ex.getMessage(), myContext);
					}
				}
				else if(msg.what==0){
					String Message=(String) msg.obj;
					CommonMethods.showMessageBox("", Message, myContext);
				}
				// Runs for every message code, so the listener call is the single completion
				// signal, including on failure.
				myListingListener.onGetMyList(productList);
			}
		};
		
		
		
		public interface MyListingListener extends EventListener
		{
			void onGetMyList(ArrayList<ProductListing> infoList);
		}
		
		public void setListener(MyListingListener listener)
		{
			myListingListener = listener;
		}

}
