/*
 * Shows the confirmation after a job, event, sale, rent or task post is created, with options to
 * view the post, share it, return home, or close. onCreate reads the post ID, name and type from
 * the intent extras. init binds the views and derives csEventName from the type; navigationBarInit
 * then hands that name to the bottom bar, and onClick uses it for analytics. Viewing the post
 * starts the detail screen for its type with request code CONFIRM_INTENT, and when that screen
 * returns, onActivityResult closes this one with RESULT_OK.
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

public class ConfirmPostActivity extends Activity implements View.OnClickListener {

    ConfirmPostActivity myContext;
    LinearLayout view_post_layout, share_post_layout, back_post_layout;
    ImageView btn_cancel;
    String csPostID, csPostName, csPostType;
    /**
     * Stays empty when csPostType matches none of the five known types. Every matched type sets
     * the same value.
     */
    String csEventName = "";
    int CONFIRM_INTENT = 1;
    View navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(CommonMethods.isBuildBelowLollipop())
        {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_post);
        Logger.writeErrorLog(this,  this.getClass().getSimpleName()+": class started");
        // Extras must be present. csPostType must also be non-null, because init and onClick call
        // equalsIgnoreCase on it.
        Bundle bundle = getIntent().getExtras();
        csPostID = bundle.getString("csPostID");
        csPostName = bundle.getString("csPostName");
        csPostType = bundle.getString("csPostType");
        // init must run before navigationBarInit, because the bottom bar needs both myContext and
        // csEventName, and init sets both.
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
        // Back reports RESULT_OK, matching the close button and the child-return path.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void init() {
        myContext = this;

        view_post_layout = (LinearLayout) findViewById(R.id.view_post_layout);
        share_post_layout = (LinearLayout) findViewById(R.id.share_post_layout);
        back_post_layout = (LinearLayout) findViewById(R.id.back_post_layout);

        btn_cancel = (ImageView) findViewById(R.id.btnCancel);

        btn_cancel.setOnClickListener(this);

        view_post_layout.setOnClickListener(this);
        share_post_layout.setOnClickListener(this);
        back_post_layout.setOnClickListener(this);

        // Matching ignores case, so the type string only has to equal one of the AppConstants
        // values letter for letter.
        if (csPostType.equalsIgnoreCase(AppConstants.JOB)) {
            csEventName = "CONFIRM_POST";
        } else if (csPostType.equalsIgnoreCase(AppConstants.EVENT)) {
            csEventName = "CONFIRM_POST";
        } else if (csPostType.equalsIgnoreCase(AppConstants.SALE)) {
            csEventName = "CONFIRM_POST";
        } else if (csPostType.equalsIgnoreCase(AppConstants.RENT)) {
            csEventName = "CONFIRM_POST";
        } else if (csPostType.equalsIgnoreCase(AppConstants.TASK)) {
            csEventName = "CONFIRM_POST";
        }
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName(csEventName);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.view_post_layout:

                // Each type opens its own detail screen and passes the post ID under a key
                // specific to that type. For example, a type equal to AppConstants.RENT in any
                // case opens ViewRentItemActivity with csRentItemID set to csPostID.
                if (csPostType.equalsIgnoreCase(AppConstants.JOB)) {
                    intent = new Intent(myContext, ViewJobActivity.class);
                    intent.putExtra("csJobID", csPostID);
                } else if (csPostType.equalsIgnoreCase(AppConstants.EVENT)) {
                    intent = new Intent(myContext, ViewEventActivity.class);
                    intent.putExtra("csEventID", csPostID);
                } else if (csPostType.equalsIgnoreCase(AppConstants.SALE)) {
                    intent = new Intent(myContext, ViewSaleItemActivity.class);
                    intent.putExtra("csSaleItemID", csPostID);
                } else if (csPostType.equalsIgnoreCase(AppConstants.RENT)) {
                    intent = new Intent(myContext, ViewRentItemActivity.class);
                    intent.putExtra("csRentItemID", csPostID);
                } else if (csPostType.equalsIgnoreCase(AppConstants.TASK)) {
                    intent = new Intent(myContext, ViewTaskActivity.class);
                    intent.putExtra("csTaskID", csPostID);
                }
                CommonMethods.addActionPerformedEventOnFlurry(csEventName, "View_Your_Profile");
                startActivityForResult(intent, CONFIRM_INTENT);
                break;

            case R.id.share_post_layout:

                CommonMethods.addActionPerformedEventOnFlurry(csEventName, "Share_Your_Profile");
                // The post type itself is passed as the shared content type, whereas the business
                // confirmation screens pass AppConstants.BUSINESS. No request code is used, so
                // this screen stays open.
                ShareApp.shareCreatedViewedProfilePost(myContext, csPostName, csPostType, csPostID,true,true);

                break;

            case R.id.back_post_layout:

                CommonMethods.addActionPerformedEventOnFlurry(csEventName, "Home");
                intent = new Intent(myContext, MyHomeActivity.class);
                // Clears the whole task so home becomes the only screen, then finishes this one
                // without setting a result.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myContext.startActivity(intent);
                myContext.finish();
                break;
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Header_Tab_Bar", "Close");
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        // Any child started with CONFIRM_INTENT closes this screen with RESULT_OK, whatever
        // resultCode it returned.
        if (requestCode == CONFIRM_INTENT) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
