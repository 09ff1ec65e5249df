/*
 * Shows the confirmation screen after a business profile is saved, with options to view the
 * business, add a product or a promotion, share the business, go home, or close. onCreate copies
 * the business ID, name, digital-shop flag and four delivery fields from the launching intent's
 * extras. init then binds every option view to the single onClick handler, and navigationBarInit
 * configures the bottom bar. Child screens are started with request code CONFIRM_INTENT, and when
 * any of them returns, onActivityResult closes this screen with RESULT_OK as well.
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

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;

public class ConfirmBusinessProfile extends Activity implements View.OnClickListener {

    /**
     * Decides whether products can be added. When false, init greys the add-product text and
     * onClick ignores taps on that option.
     */
    boolean isDigitalShop;
    ConfirmBusinessProfile myContext;
    TextView text_add_products;
    LinearLayout view_business_layout, add_product_layout, add_promotion_layout, share_business_layout, back_profile_layout;
    ImageView btn_cancel;
    /**
     * Copied from the launching intent and forwarded unchanged to the add-product and
     * add-promotion screens.
     */
    String csBusinessID, csBusinessName, csDeliveryOption,
            csDeliveryType, csCountryWideCharges, csInternationalCharges;
    /**
     * Request code shared by every child screen; onActivityResult matches on it to close this
     * screen when the child returns.
     */
    int CONFIRM_INTENT = 1;
    View navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Holo theme must be set before super.onCreate and setContentView so the views are
        // inflated with it. Lollipop and later keep the theme they already have.
        if(CommonMethods.isBuildBelowLollipop())
        {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_business_profile);
        Logger.writeErrorLog(this,  this.getClass().getSimpleName()+": class started");
        // getExtras returns null when the intent carries no extras, so callers must always supply
        // them. A missing isDigitalShop key falls back to false, and missing strings come back as
        // null.
        Bundle bundle = getIntent().getExtras();
        csBusinessID = bundle.getString("csBusinessID");
        csBusinessName = bundle.getString("csBusinessName");
        isDigitalShop = bundle.getBoolean("isDigitalShop", false);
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
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void init() {
        myContext = this;
        view_business_layout = (LinearLayout) findViewById(R.id.view_business_layout);
        add_product_layout = (LinearLayout) findViewById(R.id.add_product_layout);
        add_promotion_layout = (LinearLayout) findViewById(R.id.add_promotion_layout);
        share_business_layout = (LinearLayout) findViewById(R.id.share_business_layout);
        back_profile_layout = (LinearLayout) findViewById(R.id.back_profile_layout);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        text_add_products = (TextView) findViewById(R.id.text_add_products);
        btn_cancel.setOnClickListener(this);
        view_business_layout.setOnClickListener(this);
        add_product_layout.setOnClickListener(this);
        add_promotion_layout.setOnClickListener(this);
        share_business_layout.setOnClickListener(this);
        back_profile_layout.setOnClickListener(this);

        // Only the colour changes here. The click listener is still registered, and onClick
        // ignores it when the shop is not digital.
        if (!isDigitalShop)
            text_add_products.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));

    }


    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        // Uses the same event name as this screen's own analytics calls in onClick, and shows the
        // Add button as selected.
        bottomNavigationBar.setEventName("CONFIRM_PROFILE_CREATED");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.view_business_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROFILE_CREATED", "View_Your_Business");
                intent = new Intent(myContext, ViewBusinessProfileActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                startActivityForResult(intent, CONFIRM_INTENT);
                break;
            case R.id.add_product_layout:
                // For a non-digital shop this case does nothing: no analytics event and no screen
                // change.
                if (isDigitalShop) {
                    CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROFILE_CREATED", "Add_Product");
                    intent = new Intent(myContext, AddProductActivity.class);
                    intent.putExtra("csBusinessID", csBusinessID);
                    // An empty csProductID is passed instead of the ID of an existing product.
                    intent.putExtra("csProductID", "");
                    intent.putExtra("csBusinessName", csBusinessName);
                    intent.putExtra("csDeliveryOption", csDeliveryOption);
                    intent.putExtra("csDeliveryType", csDeliveryType);
                    intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                    intent.putExtra("csInternationalCharges", csInternationalCharges);
                    startActivityForResult(intent, CONFIRM_INTENT);
                }
                break;
            case R.id.add_promotion_layout:

                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROFILE_CREATED", "Add_Another_Promotion");
                intent = new Intent(myContext, AddPromotionActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                intent.putExtra("csBusinessName", csBusinessName);
                intent.putExtra("csPromotionID", "");
                intent.putExtra("csDeliveryOption", csDeliveryOption);
                intent.putExtra("csDeliveryType", csDeliveryType);
                intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                intent.putExtra("csInternationalCharges", csInternationalCharges);
                startActivityForResult(intent, CONFIRM_INTENT);
                break;
            case R.id.share_business_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROFILE_CREATED", "Share_Your_Business");
                // Sharing uses no request code, so onActivityResult never closes this screen
                // because of it.
                ShareApp.shareCreatedViewedProfilePost(myContext, csBusinessName, AppConstants.BUSINESS, csBusinessID,true,true);

                break;
            case R.id.back_profile_layout:
                CommonMethods.addActionPerformedEventOnFlurry("CONFIRM_PROFILE_CREATED", "Home");
                intent = new Intent(myContext, MyHomeActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes every activity in the current task, so
                // home becomes the only screen. finish is also called, and no result is set on
                // this path.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myContext.startActivity(intent);
                myContext.finish();
                break;
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("CONFIRM_PROFILE_CREATED", "Header_Tab_Bar", "Close");
                setResult(Activity.RESULT_OK);
                finish();
                break;

        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        // The result code is ignored. Any child launched with CONFIRM_INTENT, even a cancelled
        // one, closes this screen with RESULT_OK.
        if (requestCode == CONFIRM_INTENT) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
