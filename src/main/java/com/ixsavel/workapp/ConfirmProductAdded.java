/*
 * Shows the confirmation after a product is added to a business, with options to view the
 * business, add another product or a promotion, share the business, open the product list, or
 * close. onCreate copies the business and product identity and four delivery fields from the
 * intent extras. init binds the views and sets the message text, and navigationBarInit stores the
 * bottom bar in a field so that onResume can reset its save flag each time the screen resumes.
 * Every child screen is started with CONFIRM_INTENT, and returning from any of them closes this
 * screen with RESULT_OK.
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
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;

public class ConfirmProductAdded extends Activity implements View.OnClickListener {
    LinearLayout view_business_layout, add_another_product_layout, add_promotion_layout, share_business_layout, back_shop_layout;
    ConfirmProductAdded myContext;
    View navigation;
    DrawerLayout drawer;
    ImageView btn_cancel;
    String csProductID, csProductName, csBusinessID, csBusinessName,
            csDeliveryOption="", csDeliveryType="", csCountryWideCharges="", csInternationalCharges="";
    TextView text_product_msg;
    int CONFIRM_INTENT = 1;
    /**
     * Assigned in navigationBarInit during onCreate, which always runs before onResume reads it.
     */
    BottomNavigationBar bottomNavigationBar = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at creation, so the flag is false each time this
        // screen comes back to the foreground.
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(CommonMethods.isBuildBelowLollipop())
        {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_product_added);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        // Extras must be present; getExtras returns null when the intent has none.
        Bundle bundle = getIntent().getExtras();
        csBusinessID = bundle.getString("csBusinessID");
        csBusinessName = bundle.getString("csBusinessName");
        csProductID = bundle.getString("csProductID");
        csProductName = bundle.getString("csProductName");
        csDeliveryOption = bundle.getString("csDeliveryOption");
        csDeliveryType = bundle.getString("csDeliveryType");
        csCountryWideCharges = bundle.getString("csCountryWideCharges");
        csInternationalCharges = bundle.getString("csInternationalCharges");
        // init must run first because navigationBarInit passes myContext, which init assigns.
        init();
        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller, the same result as the child-return path.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void init() {
        myContext = this;

        view_business_layout = (LinearLayout) findViewById(R.id.view_business_layout);
        add_another_product_layout = (LinearLayout) findViewById(R.id.add_another_product_layout);
        add_promotion_layout = (LinearLayout) findViewById(R.id.add_promotion_layout);
        share_business_layout = (LinearLayout) findViewById(R.id.share_business_layout);
        back_shop_layout = (LinearLayout) findViewById(R.id.back_shop_layout);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        text_product_msg = (TextView) findViewById(R.id.text_product_msg);

        btn_cancel.setOnClickListener(this);
        view_business_layout.setOnClickListener(this);
        add_another_product_layout.setOnClickListener(this);
        add_promotion_layout.setOnClickListener(this);
        share_business_layout.setOnClickListener(this);
        back_shop_layout.setOnClickListener(this);

        // The text is a fixed resource string and does not change with the product.
        String message = getResources().getString(R.string.id_product_has_been_created);
        text_product_msg.setText(message);
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("CONFIRM_PRODUCT_ADDED");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.view_business_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PRODUCT_ADDED", "View_Your_Business");
                intent = new Intent(myContext, ViewBusinessProfileActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                startActivityForResult(intent, CONFIRM_INTENT);
                break;
            case R.id.add_another_product_layout:
                    CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PRODUCT_ADDED", "Add_Product");
                    // Unlike the business-profile confirmation, this option has no digital-shop
                    // check. It always opens the add-product screen, passing an empty csProductID
                    // instead of the ID of an existing product.
                    intent = new Intent(myContext, AddProductActivity.class);
                    intent.putExtra("csBusinessID", csBusinessID);
                    intent.putExtra("csProductID", "");
                    intent.putExtra("csDeliveryOption", csDeliveryOption);
                    intent.putExtra("csDeliveryType", csDeliveryType);
                    intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                    intent.putExtra("csInternationalCharges", csInternationalCharges);
                    startActivityForResult(intent, CONFIRM_INTENT);
                break;
            case R.id.add_promotion_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PRODUCT_ADDED", "Add_Another_Promotion");
                intent = new Intent(myContext, AddPromotionActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                // An empty csPromotionID is passed, together with the same four delivery fields
                // that were received in onCreate.
                intent.putExtra("csPromotionID", "");
                intent.putExtra("csDeliveryOption", csDeliveryOption);
                intent.putExtra("csDeliveryType", csDeliveryType);
                intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                intent.putExtra("csInternationalCharges", csInternationalCharges);
                startActivityForResult(intent, CONFIRM_INTENT);
                break;
            case R.id.share_business_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PRODUCT_ADDED", "Share_Your_Business");
                // Shares the business rather than the product, using AppConstants.BUSINESS as the
                // content type. No request code is used, so this screen stays open.
                ShareApp.shareCreatedViewedProfilePost(myContext, csBusinessName, AppConstants.BUSINESS, csBusinessID,true,true);
                break;
            case R.id.back_shop_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PRODUCT_ADDED", "Back_To_Your_Profiles");
                // Started for a result like the other children, so coming back from the product
                // list also closes this screen.
                intent = new Intent(myContext, ManageProductsActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                startActivityForResult(intent, CONFIRM_INTENT);
                break;
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("CONFIRM_PRODUCT_ADDED", "Header_Tab_Bar", "Close");
                // Sets no result, unlike back press and the child-return path. The caller
                // therefore receives RESULT_CANCELED unless setResult was called earlier.
                finish();
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        // The result code is ignored. Any child started with CONFIRM_INTENT closes this screen
        // with RESULT_OK.
        if (requestCode == CONFIRM_INTENT) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
