/*
 * Shows the promotions of one business, loaded from a server, and opens AddPromotionActivity to
 * add or edit one. onCreate reads the business and delivery extras, binds the views and sets up
 * the bottom navigation bar. onResume loads the list only while bRefresh is set. GetPromotionList
 * posts the request on a worker thread and passes the outcome to getPromotionListHandler as a
 * Message. The handler rebuilds promoInfoList, shows it through PromotionInfoAdapter or shows the
 * empty layout. Adding sets bRefresh so the list reloads on return; editing reloads only when
 * onActivityResult reports an update.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagePromotionsActivity extends Activity implements View.OnClickListener
{
	ImageView btn_cancel;
	LinearLayout btn_add_new_promotions,btn_empty_add_new_promotion;
	ListView list_manage_promotions;
	/**
	 * Shared by the handler, which refills it, and by the adapter, which reads rows from it by
	 * position.
	 */
	ArrayList<PromotionInfo> promoInfoList = new ArrayList<PromotionInfo>();
	PromotionInfo selectedPromo = null;
	String csBusinessID,csBusinessName;
	/**
	 * These four start empty, are overwritten by the launching extras, and are overwritten again
	 * when a response carries profile_data, so later Add and Edit intents pass the newest values.
	 */
	String csDeliveryOption = "";
	String csDeliveryType = "";
	String csCountryWideCharges = "";
	String csInternationalCharges = "";
	ProgressDialog progressDialog;
	RelativeLayout emptyLayout,promotions_layout;
	/**
	 * Starts true so the first onResume after onCreate loads the list; onResume then clears it.
	 */
	boolean bRefresh =true;
	/**
	 * Request code checked in onActivityResult to recognise a return from the edit screen.
	 */
	int EDIT_PROMOTION_INTENT = 1;
	View navigation;

	/**
	 * Loads at most once per set of bRefresh, so returning from an edit does not reload here; that
	 * case goes through onActivityResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(bRefresh){
			if(!CommonMethods.isNetworkAvailable(myContext)){
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			}
			else{
				GetPromotionList();
			}
			bRefresh = false;
		}
	}
	
	
	/**
	 * Assigned in init(), so it is null until onCreate has called init; the click listeners,
	 * handler and adapter all rely on it.
	 */
	ManagePromotionsActivity myContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The theme must be set before super.onCreate and setContentView for it to apply to the
		// inflated layout.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_promotions);
		
		Logger.writeErrorLog(this, this.getClass().getSimpleName()+": class started");
		
		// Expects the launching intent to carry these extras; a missing key leaves the matching
		// field null, which then flows into the Add and Edit intents.
		Bundle bundle = getIntent().getExtras();
		csBusinessID = bundle.getString("csBusinessID");
		csBusinessName = bundle.getString("csBusinessName");
		csDeliveryOption = bundle.getString("csDeliveryOption");
		csDeliveryType = bundle.getString("csDeliveryType");
		csCountryWideCharges = bundle.getString("csCountryWideCharges");
		csInternationalCharges = bundle.getString("csInternationalCharges");
		
		// init must run before navigationBarInit, which passes myContext, and before onResume,
		// which uses it.
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * When this screen is the only one left in its task, back asks for confirmation instead of
	 * closing straight away.
	 */
	@Override
	public void onBackPressed() {
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
	
		} else {
			super.onBackPressed();
		}
	}
	
	/* Exit Confirmation message from the user */
	public void exitMessage() {
		// Yes finishes the activity and No only closes the dialog; any failure while building or
		// showing it is printed and the activity stays open.
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					ManagePromotionsActivity.this.finish();
					dialog.cancel();
				}
			});
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init()
	{
		myContext = this;
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		btn_add_new_promotions = (LinearLayout) findViewById(R.id.btn_add_new_promotions);
		btn_empty_add_new_promotion = (LinearLayout) findViewById(R.id.btn_empty_add_new_promotion);
		promotions_layout = (RelativeLayout) findViewById(R.id.promotions_layout);
		btn_cancel = (ImageView)findViewById(R.id.btnCancel);
		list_manage_promotions = (ListView) findViewById(R.id.list_manage_promotions);
		// The activity itself handles these clicks in onClick, dispatched by view id.
		btn_cancel.setOnClickListener(myContext);
		btn_add_new_promotions.setOnClickListener(myContext);
		btn_empty_add_new_promotion.setOnClickListener(myContext);
	}
	
	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);
		// The navigation bar object is obtained from the Application, so its state is shared with
		// other screens that use it.
		BottomNavigationBar navigationbar = BottomNavigationBar
				.get(getApplication());

		navigationbar.navigationBarInit(myContext, navigation);
		navigationbar.setEventName("MANAGE_PROMOTION");
		navigationbar
				.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		// Marks that leaving through the bar needs no save step on this screen.
		navigationbar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnCancel:
		{
			CommonMethods.addActionPerformedEventSectionOnFlurry("MANAGE_PROMOTION", "Header_Tab_Bar", "Close");
			finish();
			break;
		}
		case R.id.btn_add_new_promotions:
		// Both add buttons share one path: the one in the list header and the one on the empty
		// layout.
		case R.id.btn_empty_add_new_promotion:
		{
			CommonMethods.addActionPerformedEventSectionOnFlurry("MANAGE_PROMOTION", "Promotion", "Add_New");
			// Set before leaving so the next onResume reloads the list and picks up the new
			// promotion.
			bRefresh = true;
			Intent addintent = new Intent(myContext,AddPromotionActivity.class);
			addintent.putExtra("csBusinessID", csBusinessID);
			addintent.putExtra("csBusinessName", csBusinessName);
			// Empty id and name tell AddPromotionActivity this is a new promotion rather than an
			// edit.
			addintent.putExtra("csPromotionID", "");
			addintent.putExtra("csPromotionName", "");
			addintent.putExtra("csDeliveryOption", csDeliveryOption);
			addintent.putExtra("csDeliveryType", csDeliveryType);
			addintent.putExtra("csCountryWideCharges", csCountryWideCharges);
			addintent.putExtra("csInternationalCharges",csInternationalCharges);
			startActivity(addintent);
			break;
		}
		default:
			break;
		}
	}
	
	public class PromotionInfoAdapter extends ArrayAdapter<PromotionInfo>
	{
		Context managePromotionsContext;
		public PromotionInfoAdapter(Context context, ArrayList<PromotionInfo> promoInfoList) {
			// Resource id 0 is passed because getView inflates its own row layout instead of
			// relying on ArrayAdapter's default.
			super(context, 0, promoInfoList);
			managePromotionsContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Reads from the activity's promoInfoList, which is the same list handed to the
			// constructor.
			final PromotionInfo promotionInfo = promoInfoList.get(position);
			// A new row is inflated on every call; convertView is never reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.manage_promo_row, parent, false);
			ImageView imgEdit = (ImageView) convertView.findViewById(R.id.img_edit);
			ImageView imgProduct = (ImageView) convertView.findViewById(R.id.promo_image);
			ProgressBar img_progress_bar = (ProgressBar) convertView.findViewById(R.id.img_progress_bar);
			TextView text_promo_name = (TextView) convertView.findViewById(R.id.text_promo_name);
			TextView text_promo_expire = (TextView) convertView.findViewById(R.id.text_promo_expire);
			LinearLayout layout_expire = (LinearLayout) convertView.findViewById(R.id.layout_expire);
			text_promo_name.setText(promotionInfo.csName);
			text_promo_expire.setText(getResources().getString(R.string.id_expires)+" "+CommonMethods.getDateTimeWithoutOffSetInString(promotionInfo.nExpireDate, true));
			// With no medium image path the spinner is hidden at once, since no image load will
			// start to replace it.
			if(promotionInfo.promotionImage.csMediumPath.length() > 0){
				CommonMethods.ShowImage(myContext, imgProduct, promotionInfo.promotionImage.csMediumPath);
			}
			else{
				img_progress_bar.setVisibility(View.GONE);
			}
			String strExpire = "";
			if(promotionInfo.nExpireRemaining <= 0){
				strExpire = getResources().getString(R.string.id_expired);
			}
			else if(promotionInfo.nExpireRemaining < 60){
				if(promotionInfo.nExpireRemaining == 1){
					strExpire = getResources().getString(R.string.id_expires_in_one_minute);
				}
				else{
					strExpire = String.format(getResources().getString(R.string.id_expires_in_x_minutes),String.valueOf(promotionInfo.nExpireRemaining));
				}
			}
			else{
				int nHours = CommonMethods.getHoursFromMinutes((int)promotionInfo.nExpireRemaining);
				if(nHours < 24){
					if(nHours == 1){
						strExpire = getResources().getString(R.string.id_expires_in_one_hour);
					}
					else{
						String strHours = String.valueOf(nHours);
						strExpire = String.format(getResources().getString(R.string.id_expires_in_x_hours),strHours);
					}
				}
				else{
					int nDays = CommonMethods.getDaysFromMinutes((int)promotionInfo.nExpireRemaining);
					if(nDays == 1){
						strExpire = getResources().getString(R.string.id_expires_in_one_day);
					}
					else{
						String strDays = String.valueOf(nDays);
						strExpire = String.format(getResources().getString(R.string.id_expires_in_x_days),strDays);
					}
				}
			}
			// Background marks urgency: remaining time 0 or below is red, 1 to 120 is orange (for
			// example 90), and above 120 is transparent (for example 121).
			if(promotionInfo.nExpireRemaining <= 0){
				CommonMethods.setViewBackground(layout_expire, R.drawable.red_tooltip, myContext);
			}
			else if(promotionInfo.nExpireRemaining <= 120){
				CommonMethods.setViewBackground(layout_expire, R.drawable.orange_tooltip, myContext);
			}
			else{
				layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
			}
			imgEdit.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("MANAGE_PROMOTION", "Promotion", "Edited");
					// Cleared so onResume does not reload on return; the reload depends on the
					// result checked in onActivityResult.
					bRefresh = false;
					Intent addintent = new Intent(myContext,AddPromotionActivity.class);
					addintent.putExtra("csBusinessID", csBusinessID);
					addintent.putExtra("csBusinessName", csBusinessName);
					addintent.putExtra("csPromotionID", promotionInfo.csId);
					addintent.putExtra("csPromotionName", promotionInfo.csName);
					addintent.putExtra("csDeliveryOption", csDeliveryOption);
					addintent.putExtra("csDeliveryType", csDeliveryType);
					addintent.putExtra("csCountryWideCharges", csCountryWideCharges);
					addintent.putExtra("csInternationalCharges",csInternationalCharges);
					// Started for a result so the edit screen can report whether the promotion
					// changed.
					startActivityForResult(addintent,EDIT_PROMOTION_INTENT);
				}
			});
			return convertView;
		}
	}
	
	public void GetPromotionList(){
		// The dialog cannot be cancelled by back or an outside touch, so it stays until the
		// handler dismisses it.
		progressDialog = ProgressDialog.show(ManagePromotionsActivity.this, "", getResources().getString(R.string.id_loading),true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The request runs on a worker thread because Android does not allow network I/O on the
		// main thread; results return through the handler.
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				HttpAppRequest httpClientRequest=new HttpAppRequest(ManagePromotionsActivity.this.myContext);
				try 
				{
					JSONObject jobjectMain = new JSONObject();
					JSONObject dataObject = new JSONObject();
					JSONObject resultObject  = new JSONObject();
					// Request body has the form {"data":{"id":businessId},"lang":code}.
					dataObject.put("id", csBusinessID);
					jobjectMain.put("data", dataObject);
					jobjectMain.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Manage Promotion = "+jobjectMain.toString());
					AppResponse httpResponse = httpClientRequest.putJSONData(com.ixsavel.workapp.WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mpm",jobjectMain.toString(),true);	
					int nStatusCode=httpResponse.getStatusCode();
					
					// Outcomes map to message codes: 200 with parsed JSON sends 1 with the object,
					// any other status sends -1 with no object, and any exception sends 0 with a
					// localised error text.
					if(nStatusCode==200)
					{
						InputStream inputStream = httpResponse.getContent();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuffer stringBuilder = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						try
						{
							while ((line = bufferedReader.readLine()) != null) 
							{
								// Each line is re-joined with the platform separator so the JSON
								// text keeps its line breaks.
								stringBuilder.append(line + NL);
							}
						}
						finally
						{
							// Closes the reader even when readLine throws; the exception then
							// reaches the outer catch and becomes message 0.
							bufferedReader.close();	
						}
						String response=stringBuilder.toString();
						Log.e(AppConstants.TAG, response);
						JSONObject jsonObject = new JSONObject(response);
						getPromotionListHandler.obtainMessage(1, jsonObject).sendToTarget();	
						return;
					}
					else
					{
						getPromotionListHandler.sendEmptyMessage(-1);
						return;
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					String errmsg=myContext.getResources().getString(R.string.id_network_response_failure);
					getPromotionListHandler.obtainMessage(0,errmsg).sendToTarget();
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler getPromotionListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			// The list is cleared before any branch, so failures and code -1 end with the empty
			// layout shown.
			promoInfoList.clear();
			if(msg.what==1)
			{
				try 
				{
					JSONObject jsonObject =  (JSONObject) msg.obj;
					// profile_data is optional; when present its three values replace the delivery
					// fields taken from the intent.
					if(jsonObject.has("profile_data"))
					{
						JSONObject jResObj = jsonObject.getJSONObject("profile_data");
						
						csDeliveryType = jResObj.getString("DeliveryChargeTypeId");
						csCountryWideCharges = jResObj.getString("CountryWideDeliveryChargeAmt");
						csInternationalCharges = jResObj.getString("InternationalDeliveryChargeAmt");
					}
					// "result" is only examined when "data" is absent; a response with both is
					// treated as a plain list.
					if(jsonObject.has("data"))
					{
						JSONArray jBusinessArr = jsonObject.getJSONArray("data");
						for(int i=0;i<jBusinessArr.length();i++)
						{
							JSONObject jPromoObj = jBusinessArr.getJSONObject(i);
							
							String name = jPromoObj.getString("name");
							String description = jPromoObj.getString("text");
							String fullPath = "";
							String thumbPath = "";
							String mediumPath = "";
							String amcId = jPromoObj.getString("id");
							String businessId = jPromoObj.getString("businessid");
							String expiryDateInGMT=jPromoObj.getString("expiredate");
							long nExpire = jPromoObj.getLong("expires");
							// The image is read as a string first and only parsed as an object
							// when it is valid, non-empty JSON; the three paths are read only if
							// image_thumb exists, and only the medium path is kept.
							String strImage = jPromoObj.getString("image");
							if(CommonMethods.isValidJSONObject(strImage) && strImage.length() > 0)
							{
								JSONObject jImage = jPromoObj.getJSONObject("image");
								if(jImage.has("image_thumb")){
									thumbPath = jImage.getString("image_thumb");
									mediumPath = jImage.getString("image_medium");
									fullPath = jImage.getString("image_full");
								}
								
							}
							// The expiry date arrives as a numeric string and is parsed as an int,
							// then widened to long.
							long nExpireDate = Integer.parseInt(expiryDateInGMT);
							PromotionInfo promotionInfo = new PromotionInfo(amcId, businessId,name, description, mediumPath, nExpireDate,nExpire);
							promoInfoList.add(promotionInfo);
						}
						
					}
					else if(jsonObject.has("result")) {
						JSONObject jResObj = jsonObject.getJSONObject("result");
						String status = jResObj.getString("status");
						// A non-success status shows the server's reason only when a code is also
						// present; otherwise nothing is shown.
						if(!status.equalsIgnoreCase("success")) {
							if(jResObj.has("code")) {
								String code = jResObj.getString("code");
								String reason = jResObj.getString("reason");
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
					}
				} 
				catch (JSONException e) 
				{
					// Promotions added before the JSON error stay in the list and are still
					// displayed below.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if(msg.what == 0) {
				CommonMethods.showMessageBox("", (String)msg.obj, myContext);
			}
			// A fresh adapter is set on every load rather than notifying the old one.
			if(promoInfoList.size() > 0){
				emptyLayout.setVisibility(View.GONE);
				promotions_layout.setVisibility(View.VISIBLE);
				PromotionInfoAdapter adapter = new PromotionInfoAdapter(myContext,promoInfoList);
				list_manage_promotions.setAdapter(adapter);
				adapter.setNotifyOnChange(true);
			}
			else{
				emptyLayout.setVisibility(View.VISIBLE);
				promotions_layout.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e(AppConstants.TAG, "Result Code = "+resultCode);
		Log.e(AppConstants.TAG, "requestCode = "+requestCode);
		// Only a successful return from the edit request counts, and it reloads only when the
		// extras say isUpdated; without a network a message is shown instead.
		if(requestCode == EDIT_PROMOTION_INTENT && resultCode== Activity.RESULT_OK){
			if(data.getExtras().getBoolean("isUpdated")){
				if(!CommonMethods.isNetworkAvailable(myContext)){
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
				}
				else{
					GetPromotionList();
				}
			}
		}
	}
}
