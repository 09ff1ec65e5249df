/*
 * Settings screen for one business profile: it shows the profile's name and lets the user open the
 * edit, products and promotions screens, switch the profile between active and inactive, refresh
 * it, or delete it. The profile's id, name, status and delivery details arrive as intent extras
 * and are kept in fields that are forwarded to the child screens. Each server action shows a
 * blocking progress dialog, runs the HTTP call on a new thread, and posts the parsed JSON or an
 * error string to a Handler that updates the UI on the main thread. The activation status is
 * flipped locally before its request is sent and flipped back when the request fails.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.home.MyHomeActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through the single onClick switch, so every clickable view registered in
 * init is routed by view id.
 */
public class BusinessProfileSettingsActivity extends Activity implements View.OnClickListener{

    TextView business_title,text_activate;
    ImageView btn_cancel;

    LinearLayout btn_edit_business_detail,btn_manage_products,btn_manage_promotions;
    ImageView img_refresh,img_activate,img_delete;

    ProgressDialog progressDialog;
    /**
     * Filled from the launching intent in onCreate; the delivery and charge values are not shown
     * here, only passed on to the products and promotions screens.
     */
    String csBusinessID="",csBusinessName="",csDeliveryOption="",csDeliveryType="";
    String csCountryWideCharges="",csInternationalCharges="";
    /**
     * Holds "1" for an active profile and "0" for an inactive one; refresh, the icons and the
     * activate request body all read it.
     */
    String csActivate="0";
    /**
     * isFromView decides where a successful delete goes: a fresh home task when true, otherwise
     * back to the previous screen.
     */
    boolean isDigitalShop = false,isFromView=false;
    View navigation;
    /**
     * Assigned at the start of init, so back presses, dialogs and the request threads depend on
     * init having run.
     */
    BusinessProfileSettingsActivity myContext;

    /**
     * Stays null until navigationBarInit runs, which is why onDestroy checks it.
     */
    BottomNavigationBar bottomNavigationBar=null;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the save-required flag each time the screen returns to the front, so coming back
        // from a child screen starts with nothing marked as needing a save.
        bottomNavigationBar.setRequiredSave(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the layout is
        // inflated with it on older devices.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_profile_settings);
        Logger.writeErrorLog(BusinessProfileSettingsActivity.this,getClass().getSimpleName()+": class started");

        // The intent is expected to carry extras; csStatus should be "0" or "1", because
        // updateActivateIcon compares it right after init.
        Bundle mBundle = getIntent().getExtras();
        csBusinessID = mBundle.getString("csBusinessID");
        csBusinessName = mBundle.getString("csBusinessName");
        csActivate = mBundle.getString("csStatus");
        isDigitalShop =mBundle.getBoolean("isDigitalShop",false);
        isFromView = mBundle.getBoolean("isFromView",false);

        // These four values are only stored and forwarded; this screen never reads them itself.
        csDeliveryOption = mBundle.getString("csDeliveryOption");
        csDeliveryType =mBundle.getString("csDeliveryType");
        csCountryWideCharges =mBundle.getString("csCountryWideCharges");
        csInternationalCharges =mBundle.getString("csInternationalCharges");

        // Order matters: init binds the views and sets myContext, which navigationBarInit passes
        // to the bar and updateActivateIcon uses to load drawables.
        init();
        navigationBarInit();
        updateActivateIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings menu item is reported as handled and does nothing else; other items go to
        // the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // When this screen is the only activity left in its task, back asks for confirmation
        // before closing instead of leaving straight away.
        if(myContext.isTaskRoot()){
            Log.e(AppConstants.TAG,"This is root activity");
            exitMessage();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Builds a light-themed yes/no dialog; yes finishes the activity, no just closes the dialog.
     * Errors while building or showing it are only printed.
     */
    public void exitMessage(){
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            dialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            dialog.setTitle(getResources().getString(R.string.id_confirm_exit));

            dialog.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing first and then cancelling the dialog closes both the
                            // screen and the prompt.
                            finish();
                            dialog.cancel();
                        }
                    });

            dialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds every view used later and registers this activity as their click listener; myContext
     * is set first because the rest of the class uses it instead of this.
     */
    public void init(){
        myContext = BusinessProfileSettingsActivity.this;
        business_title = (TextView)findViewById(R.id.business_title);
        text_activate = (TextView)findViewById(R.id.text_activate);
        btn_cancel = (ImageView)findViewById(R.id.btnCancel);
        btn_edit_business_detail = (LinearLayout)findViewById(R.id.btn_edit_business_detail);
        btn_manage_products = (LinearLayout)findViewById(R.id.btn_manage_products);
        btn_manage_promotions = (LinearLayout)findViewById(R.id.btn_manage_promotions);

        img_refresh = (ImageView)findViewById(R.id.img_refresh);
        img_activate = (ImageView)findViewById(R.id.img_activate);
        img_delete = (ImageView)findViewById(R.id.img_delete);

        // The title shows the name passed in the intent; the screen does not load it from the
        // server.
        business_title.setText(csBusinessName);

        // All seven views share one listener, so a new clickable view needs both a registration
        // here and a case in onClick.
        btn_cancel.setOnClickListener(this);
        btn_edit_business_detail.setOnClickListener(this);
        btn_manage_products.setOnClickListener(this);
        btn_manage_promotions.setOnClickListener(this);
        img_refresh.setOnClickListener(this);
        img_activate.setOnClickListener(this);
        img_delete.setOnClickListener(this);
    }

    /**
     * Attaches the shared bottom bar to this screen's navigation view, names the event source,
     * selects the home tab and clears its save flag.
     */
    public void navigationBarInit(){
        navigation = (View)findViewById(R.id.navigation);
        bottomNavigationBar =BottomNavigationBar.get(getApplication());
        // The bar object comes from the application, so onDestroy must unregister its receiver to
        // detach it from this activity.
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("BUSINESS_PROFILE_SETTINGS");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        bottomNavigationBar.setRequiredSave(false);
    }

    /**
     * Each case records an action event through CommonMethods and then navigates or starts a
     * server request; the three server actions first check the network and stop with an error box
     * when it is offline.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_edit_business_detail:
                CommonMethods.addActionPerformedEventOnFlurry("BUSINESS_PROFILE_SETTINGS", "Edit_Business_Detail");
                // isFromView is always sent as true to the edit screen, whatever value this screen
                // received.
                intent = new Intent(myContext, AddBusinessProfileActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                intent.putExtra("csBusinessName", csBusinessName);
                intent.putExtra("isFromView", true);
                startActivity(intent);
                break;
            case R.id.btn_manage_products:
                CommonMethods.addActionPerformedEventOnFlurry("BUSINESS_PROFILE_SETTINGS", "Manage_Product");
                // The products screen also gets isDigitalShop; the promotions screen below gets
                // the same extras without it.
                intent = new Intent(myContext, ManageProductsActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                intent.putExtra("csBusinessName", csBusinessName);
                intent.putExtra("isDigitalShop",isDigitalShop);
                intent.putExtra("csDeliveryOption",csDeliveryOption);
                intent.putExtra("csDeliveryType",csDeliveryType);
                intent.putExtra("csCountryWideCharges",csCountryWideCharges);
                intent.putExtra("csInternationalCharges",csInternationalCharges);
                startActivity(intent);
                break;
            case R.id.btn_manage_promotions:
                CommonMethods.addActionPerformedEventOnFlurry("BUSINESS_PROFILE_SETTINGS", "Manage_Promotion");
                intent = new Intent(myContext, ManagePromotionsActivity.class);
                intent.putExtra("csBusinessID", csBusinessID);
                intent.putExtra("csBusinessName", csBusinessName);
                intent.putExtra("csDeliveryOption",csDeliveryOption);
                intent.putExtra("csDeliveryType",csDeliveryType);
                intent.putExtra("csCountryWideCharges",csCountryWideCharges);
                intent.putExtra("csInternationalCharges",csInternationalCharges);
                startActivity(intent);
                break;
            case R.id.img_activate:
                // The check comes before the toggle, so when the device is offline the stored
                // status stays as it was.
                if(!CommonMethods.isNetworkAvailable(myContext)){
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                // The status flips before the request is sent; for example "1" becomes "0", the
                // dialog says deactivating, and the body carries status "0". The handler flips it
                // back if the call fails.
                csActivate = csActivate.equalsIgnoreCase("0")? "1":"0";
                if(csActivate.equalsIgnoreCase("0"))
                    CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Business", "Deactivated");
                else
                    CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Business", "Activated");
                // activateBusinessProfile reads the new csActivate value both for its dialog text
                // and for the request body.
                activateBusinessProfile();
                break;
            case R.id.img_refresh:
                if(!CommonMethods.isNetworkAvailable(myContext)){
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Business", "Refreshed");
                // Refresh only sends a request for an active profile; for an inactive one the
                // event is still recorded but nothing else happens.
                if(csActivate.equalsIgnoreCase("1"))
                    refreshBusinessProfile();
                break;
            case R.id.img_delete:
                if(!CommonMethods.isNetworkAvailable(myContext)){
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Business", "Deleted");
                // Deletion is not started here; it waits for the user to confirm in the dialog.
                RemoveBusinessProfileMessage();
                break;

            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Header_Tab_Bar", "Close");
                // The close button finishes right away, even when this screen is the task root,
                // bypassing the exit prompt.
                finish();
                break;
            default:break;
        }
    }

    /**
     * Redraws the activate/deactivate button and the refresh icon from csActivate: "1" shows the
     * deactivate action and a green refresh icon, any other value shows the activate action and a
     * grey refresh icon.
     */
    public void updateActivateIcon(){
        if(csActivate.equalsIgnoreCase("1")){
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray,myContext));
            text_activate.setText(getResources().getString(R.string.id_deactivate_profile));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green,myContext));
        }else{
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray,myContext));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray,myContext));
            text_activate.setText(getResources().getString(R.string.id_activate_profile));
        }
    }

    /**
     * Sends a PUT to the refresh endpoint for this business and passes the outcome to
     * refreshBusinessProfileHandler: what 1 with the parsed JSON, or what 0 with a failure
     * message.
     */
    public void refreshBusinessProfile(){
        // The dialog is kept in the shared progressDialog field, where the handler dismisses it;
        // it cannot be cancelled, so the user cannot start another request while this one runs.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The network call runs off the main thread; the worker only posts Messages and never
        // touches views.
        Thread AJNThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
                try {

                    // The body looks like {"data":{"id":<business id>,"type":<business
                    // type>},"lang":<language code>}; the filter object is created but never
                    // added.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject filter = new JSONObject();
                    data.put("id",csBusinessID);
                    data.put("type",AppConstants.BUSINESS);
                    jsonObject.put("data",data);
                    jsonObject.put("lang",CommonMethods.getLangCode());
                    String urlValue =  WorkAppApplication.RELEASE_MODE.getBaseURL()+"/refresh";
                    AppResponse appResponse = mHttpAppRequest.putJSONData(urlValue, jsonObject.toString(),true);
                    // Only status 200 is read; any other code is turned into a what 0 message with
                    // the generic failure text.
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        // The response lines are rejoined with the platform line separator, which
                        // has no effect on JSON parsing.
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonResponse=sb.toString();
                        // A body that is not valid JSON throws here and ends up in the catch below
                        // as a what 0 failure.
                        JSONObject mJsonObject = new JSONObject(jsonResponse);
                        Log.e(AppConstants.TAG, jsonResponse);
                        // sendToTarget puts the message on the handler's queue, so handleMessage
                        // runs later on the main thread.
                        refreshBusinessProfileHandler.obtainMessage(1, mJsonObject).sendToTarget();
                    } else {
                        refreshBusinessProfileHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception, whether from the network, reading or parsing, is shown to
                    // the user as the same generic failure string.
                    String jsonResponse = myContext.getResources().getString(R.string.id_network_response_failure);
                    refreshBusinessProfileHandler.obtainMessage(0, jsonResponse).sendToTarget();
                }
            }
        });
        AJNThread.start();
    }
    /**
     * Created while the activity is being constructed on the main thread, so it handles messages
     * on that thread and can touch views.
     */
    Handler refreshBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed first in every branch so the dialog never stays up, whatever the message
            // is.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {

                    JSONObject mJsonObject = (JSONObject)msg.obj;
                    // A reply without "result" does nothing beyond closing the dialog.
                    if (mJsonObject.has("result")){
                        JSONObject result = mJsonObject.getJSONObject("result");
                        String status = result.getString("status");
                        if(status.equalsIgnoreCase("success")){
                            String expires =result.getString("expires");
                            // On success the icons are redrawn; csActivate does not change during
                            // a refresh, so they show the same state as before.
                            updateActivateIcon();
                        }else{
                            // A failure shows the server's reason only when a code is present;
                            // without one the failure is silent.
                            if(result.has("code")){
                                String code = result.getString("code");
                                String reason = result.getString("reason");
                                CommonMethods.showMessageBox("", reason, myContext);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A missing or mistyped field in the reply shows the parser's exception
                    // message to the user.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // what 0 carries the failure text built on the worker thread.
                CommonMethods.showMessageBox("",(String) msg.obj, myContext);
            }
        }
    };

    /**
     * Sends the already flipped csActivate to the activate endpoint; the handler gets what 1 with
     * the JSON, -1 for a non-200 status, or 0 with a failure message.
     */
    public void activateBusinessProfile(){
        if(csActivate.equalsIgnoreCase("0"))
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        else
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread AJNThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject jsonObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject filter = new JSONObject();
                    data.put("id",csBusinessID);
                    data.put("type",AppConstants.BUSINESS);
                    // Unlike the refresh body, this one carries the requested status ("0" or "1")
                    // inside data.
                    data.put("status",csActivate);
                    jsonObject.put("data",data);
                    jsonObject.put("lang",CommonMethods.getLangCode());

                    String urlValue =  WorkAppApplication.RELEASE_MODE.getBaseURL()+"/activate";
                    AppResponse appResponse = mHttpAppRequest.putJSONData(urlValue, jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonResponse=sb.toString();
                        JSONObject mJsonObject = new JSONObject(jsonResponse);
                        Log.e(AppConstants.TAG, jsonResponse);
                        activateBusinessProfileHandler.obtainMessage(1, mJsonObject).sendToTarget();
                    } else {
                        // A non-200 status sends no text, so the handler reverts the toggle
                        // without telling the user anything.
                        activateBusinessProfileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String jsonResponse = myContext.getResources().getString(R.string.id_network_response_failure);
                    // A thrown exception reverts the toggle and shows the failure text.
                    activateBusinessProfileHandler.obtainMessage(0, jsonResponse).sendToTarget();
                }
            }
        });
        AJNThread.start();
    }
    /**
     * Runs on the main thread like the other handlers; every failure path that reverts flips
     * csActivate once, which undoes the single flip made in onClick.
     */
    Handler activateBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog closes before any branch, including the -1 case that has no message.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {

                    JSONObject mJsonObject = (JSONObject)msg.obj;
                    // The activate response is read for "status" at the top level, while the
                    // refresh and delete responses read it inside "result". A reply without a
                    // top-level "status" is a failure.
                    String status = mJsonObject.optString("status");
                    if(status.equalsIgnoreCase("success")){

                        updateActivateIcon();
                    }else{
                        // If the reply is neither a success nor has "result", the toggled value is
                        // kept and the icons are not redrawn.
                        if (mJsonObject.has("result")){

                            // revert the toggle made before the request
                            csActivate = csActivate.equalsIgnoreCase("0")? "1":"0";
                            updateActivateIcon();
                            // Once the toggle has been reverted, "result" only decides whether to
                            // show the server's reason; a nested "success" here changes nothing.
                            JSONObject result = mJsonObject.getJSONObject("result");
                            String status_s = result.getString("status");
                            if(status_s.equalsIgnoreCase("success")){

                            }else{
                                if(result.has("code")){
                                    String code = result.getString("code");
                                    String reason = result.getString("reason");
                                    CommonMethods.showMessageBox("", reason, myContext);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // Exception path: for example a flip from "1" to "0" becomes "1" again, and the
                // icons and message show that.
                csActivate = csActivate.equalsIgnoreCase("0")? "1":"0";
                updateActivateIcon();
                CommonMethods.showMessageBox("",(String) msg.obj, myContext);
            }else if (msg.what == -1) {
                // Non-200 path: the toggle is reverted and the icons redrawn, with no message box.
                csActivate = csActivate.equalsIgnoreCase("0")? "1":"0";
                updateActivateIcon();
            }
        }
    };

    /**
     * Sends an HTTP DELETE for this business and passes the outcome to
     * deleteBusinessProfileHandler; it runs only after the user confirms in
     * RemoveBusinessProfileMessage.
     */
    public void deleteBusinessProfileData(){
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_delete_business_small), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread AJNThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
                try {

                    // The id and language go into the path; for language "en" and id "42" the URL
                    // ends in /abu/lang/en/id/42.
                    String urlValue =  WorkAppApplication.RELEASE_MODE.getBaseURL()+"/abu/lang/"+ CommonMethods.getLangCode() +"/id/"+csBusinessID;
                    // The call sends no body; the id in the URL is the only thing that identifies
                    // the target.
                    AppResponse appResponse = mHttpAppRequest.deleteJSONData(urlValue, true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonResponse=sb.toString();
                        JSONObject mJsonObject = new JSONObject(jsonResponse);
                        Log.e(AppConstants.TAG, jsonResponse);
                        deleteBusinessProfileHandler.obtainMessage(1, mJsonObject).sendToTarget();
                    } else {
                        // A non-200 status is posted as what -1, which the delete handler answers
                        // only by dismissing the dialog.
                        deleteBusinessProfileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String jsonResponse = myContext.getResources().getString(R.string.id_network_response_failure);
                    refreshBusinessProfileHandler.obtainMessage(0, jsonResponse).sendToTarget();
                }
            }
        });
        AJNThread.start();
    }
    /**
     * Runs on the main thread; on success the screen leaves, otherwise it stays and may show the
     * server's reason.
     */
    Handler deleteBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {

                    JSONObject mJsonObject = (JSONObject)msg.obj;
                    // A reply without "result" only closes the dialog and keeps the screen open.
                    if (mJsonObject.has("result")){

                        JSONObject result = mJsonObject.getJSONObject("result");
                        String status_s = result.getString("status");
                        if(status_s.equalsIgnoreCase("success")){

                            // When opened from a view screen, the earlier screens may still show
                            // the deleted profile, so the whole task is replaced.
                            if(isFromView){
                                Intent intent = new Intent(BusinessProfileSettingsActivity.this.myContext, MyHomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, this one included, and leaves the home screen as the new
                                // root.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intent);
                            }else{
                                // Otherwise this screen simply closes and the user returns to
                                // whatever started it.
                                finish();
                            }

                        }else{
                            if(result.has("code")){
                                String code = result.getString("code");
                                String reason = result.getString("reason");
                                CommonMethods.showMessageBox("", reason, myContext);

                            }
                        }

                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // what 0 shows the failure text it carries.
                CommonMethods.showMessageBox("",(String) msg.obj, myContext);
            }
        }
    };


    /**
     * Asks the user to confirm before deleting; only the yes button calls
     * deleteBusinessProfileData, and both buttons record which one was chosen.
     */
    public void RemoveBusinessProfileMessage(){
        try {
            // The delete prompt resource is a format string, and the business-profile label is
            // passed in as its argument.
            String message = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text),getResources().getString(R.string.id_business_profile));
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            dialog.setMessage(message);

            dialog.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                            // The request starts before the dialog is cancelled, and its own
                            // progress dialog takes over the screen.
                            deleteBusinessProfileData();
                            dialog.cancel();
                        }
                    });

            dialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
                    dialog.cancel();
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bar is null when onCreate stopped before navigationBarInit; otherwise its broadcast
        // receiver is unregistered so it no longer calls back into this destroyed screen.
        if(bottomNavigationBar!=null){
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }

}
