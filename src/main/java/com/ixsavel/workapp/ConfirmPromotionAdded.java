/*
 * Shows the confirmation screen after a business promotion is saved, offering to view the
 * business, add a product, add another promotion, share the business, go home or close. onCreate
 * reads the business and promotion IDs, the business name and the delivery settings from the
 * intent. init wires the buttons, and navigationBarInit stores the bottom bar in a field that
 * onResume uses later. Child screens are started with request code CONFIRM_INTENT, and when any of
 * them returns, this screen finishes with RESULT_OK. The fixed event name
 * CONFIRM_PROMOTION_CREATED tags every analytics call.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;

public class ConfirmPromotionAdded extends Activity implements View.OnClickListener
{
	/**
	 * The delivery settings arrive as extras and are forwarded unchanged to the add-product and
	 * add-promotion screens.
	 */
	String csBusinessID, csPromotionID, csBusinessName,csDeliveryOption="",csDeliveryType="",csCountryWideCharges="",csInternationalCharges="";
	LinearLayout view_business_layout;
	LinearLayout add_product_layout;
	LinearLayout add_another_promotion_layout;
	LinearLayout share_business_layout;
	LinearLayout back_profile_layout;
	ImageView btn_cancel;
	ConfirmPromotionAdded myContext;
	View navigation;
	/**
	 * Request code for every child started here; the close button also returns this value as its
	 * result code.
	 */
	int CONFIRM_INTENT = 1;
	/**
	 * Null until navigationBarInit runs in onCreate; onResume reads it, which works because
	 * onCreate completes before onResume.
	 */
	BottomNavigationBar bottomNavigationBar =null;
	
	@Override
    protected void onResume()
	{
	  super.onResume();
	  // Reapplied every time the screen comes to the foreground, not just at creation, so the
	  // bar's save requirement stays off whenever this screen is shown.
	  bottomNavigationBar.setRequiredSave(false);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate and setContentView for the inflated layout
		// to use it.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_promotion_added);
		
		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

		// Expects all seven extras; getString returns null for a missing key, and such nulls are
		// passed on as they are to the child screens.
		Bundle bundle = getIntent().getExtras();
		csBusinessID = bundle.getString("csBusinessID");
		csPromotionID = bundle.getString("csPromotionID");		
		csBusinessName = bundle.getString("csBusinessName");
		csDeliveryOption = bundle.getString("csDeliveryOption");
		csDeliveryType = bundle.getString("csDeliveryType");
		csCountryWideCharges = bundle.getString("csCountryWideCharges");
		csInternationalCharges = bundle.getString("csInternationalCharges");
		
		init();
		navigationBarInit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back reports RESULT_OK and closes, the same as when a child screen returns.
		setResult(Activity.RESULT_OK);
		finish();
	}
		
	public void init() 
	{
		myContext = this;		

		view_business_layout = (LinearLayout)findViewById(R.id.view_business_layout);
		add_product_layout = (LinearLayout)findViewById(R.id.add_product_layout);
		add_another_promotion_layout = (LinearLayout)findViewById(R.id.add_another_promotion_layout);
		share_business_layout = (LinearLayout)findViewById(R.id.share_business_layout);
		back_profile_layout = (LinearLayout)findViewById(R.id.back_profile_layout);		
		btn_cancel = (ImageView)findViewById(R.id.btnCancel);
		
		btn_cancel.setOnClickListener(this);		
		view_business_layout.setOnClickListener(this);
		add_product_layout.setOnClickListener(this);
		add_another_promotion_layout.setOnClickListener(this);
		share_business_layout.setOnClickListener(this);
		back_profile_layout.setOnClickListener(this);
	}
	
	public void navigationBarInit()
	{
		navigation = findViewById(R.id.navigation);
		// The bar is fetched through the application and kept in a field so that onResume can
		// reach it.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("CONFIRM_PROMOTION_CREATED");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
		bottomNavigationBar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v)
	{
		Intent in = null;

		switch (v.getId())
		{
			case R.id.btnCancel:		
				CommonMethods.addActionPerformedEventSectionOnFlurry("CONFIRM_PROMOTION_CREATED","Header_Tab_Bar","Close");
				// Close returns the value of CONFIRM_INTENT, 1, as the result code, while back and
				// onActivityResult return RESULT_OK.
				setResult(CONFIRM_INTENT);
				finish();
				break;
				
			case R.id.view_business_layout:		
				CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROMOTION_CREATED","View_Your_Business");
				in = new Intent(myContext, AddBusinessProfileActivity.class);
				in.putExtra("csBusinessID", csBusinessID);
				startActivityForResult(in, CONFIRM_INTENT);
				break;
				
			case R.id.add_product_layout:		
				CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROMOTION_CREATED","Add_Product");
				in = new Intent(myContext, AddProductActivity.class);
				in.putExtra("csBusinessID", csBusinessID);
				// An empty product ID is sent, together with the business's delivery settings as
				// this screen received them.
				in.putExtra("csProductID", "");
				in.putExtra("csDeliveryOption", csDeliveryOption);
			    in.putExtra("csDeliveryType", csDeliveryType);
			    in.putExtra("csCountryWideCharges", csCountryWideCharges);
			    in.putExtra("csInternationalCharges", csInternationalCharges);
				startActivityForResult(in, CONFIRM_INTENT);
				break;
				
			case R.id.add_another_promotion_layout:		
				CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROMOTION_CREATED","Add_Another_Promotion");
				in = new Intent(myContext, AddPromotionActivity.class);
				in.putExtra("csBusinessID", csBusinessID);
				// Same as the product case, with an empty promotion ID in place of this
				// promotion's ID.
				in.putExtra("csPromotionID", "");
				in.putExtra("csDeliveryOption", csDeliveryOption);
			    in.putExtra("csDeliveryType", csDeliveryType);
			    in.putExtra("csCountryWideCharges", csCountryWideCharges);
			    in.putExtra("csInternationalCharges", csInternationalCharges);
				startActivityForResult(in, CONFIRM_INTENT);
				break;
				
			case R.id.share_business_layout:		
				CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROMOTION_CREATED","Share_Your_Business");
				// Shares the business rather than the promotion, using the business name, the
				// BUSINESS type and the business ID.
				ShareApp.shareCreatedViewedProfilePost(myContext, csBusinessName, AppConstants.BUSINESS,  csBusinessID, true, true);
				
				break;
				
			case R.id.back_profile_layout:		
				CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROMOTION_CREATED","Home");
				in = new Intent(myContext,MyHomeActivity.class);
				// NEW_TASK with CLEAR_TASK empties the task so that home becomes its root, then
				// this screen finishes with no result set.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				myContext.startActivity(in);
				myContext.finish();
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e(AppConstants.TAG , "Result Code = "+resultCode);
		Log.e(AppConstants.TAG ,"requestCode = "+requestCode);
		// Any child returning with this request code closes this screen too and ignores
		// resultCode. For example, opening add product and then backing out sends this screen's
		// caller RESULT_OK.
		if(requestCode == CONFIRM_INTENT)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
