/*
 * Screen that creates, edits and deletes one promotion of a business. onCreate reads the promotion
 * and business ids from the launching intent. When both ids are non-empty it loads the promotion
 * from the /apm endpoint; otherwise it asks MyInfo for the user's data. Each network call runs on
 * a worker thread and posts a Message (what 1 with parsed JSON, what 0 with error text) to a
 * main-thread Handler, and each handler first dismisses the shared progressDialog. Images go
 * through a chooser, permission checks, onActivityResult and UploadFile, whose callback fills
 * promotionMediaInfo for the save request, while expireTimeStamp (Unix seconds) is shared by the
 * picker, the loader and the save.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, upload, date-picker and MyInfo listener interfaces so that one activity
 * object receives every callback; init registers it with each helper.
 */
public class AddPromotionActivity extends Activity implements View.OnClickListener,
        UploadFile.UploadFileListener, DateTimePicker.DateTimePickerListener, MyInfo.MyInfoListener {

    /**
     * Root view of the bottom bar layout, handed to the shared BottomNavigationBar in
     * navigationBarInit.
     */
    View navigation;

    /**
     * Set to this in init, so it is null until init runs; dialogs, helpers and the worker threads
     * all use it as their Context.
     */
    AddPromotionActivity myContext;
    TextView text_title,text_add_photo,text_expire_date;
    EditText edit_promotion_name,edit_promotion_description;
    ImageView img_profile;
    LinearLayout promotion_image_layout,profile_image_layout,btn_upload_pic,btn_save_promotion,btn_delete_promotion,layout_expire_date;
    ImageView btn_back,btn_tick;

    /**
     * The four delivery fields are never read here except to copy them into the confirmation
     * screen's intent; the empty-string initializers are replaced in onCreate by Bundle.getString,
     * which yields null for a missing key.
     */
    String csPromotionID,csPromotionName,csBusinessID,csBusinessName,csDeliveryOption="",csDeliveryType = "",csCountryWideCharges = "",csInternationalCharges = "";
    /**
     * Absolute path of the file the camera app is asked to write into; TakePhoto sets it and
     * onActivityResult reads it back under PHOTO_INTENT.
     */
    String csTempCameraImagePath = "";
    /**
     * One dialog field is shared by load, save and delete; each handler dismisses whatever
     * instance the field holds when its message arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Null means no image: the save request then sends an empty image string, otherwise it sends
     * csMediaFull.
     */
    MediaInfo promotionMediaInfo = null;

    /**
     * Expiry in whole Unix seconds, not milliseconds; init sets it to the current time and the
     * picker and loader overwrite it.
     */
    long expireTimeStamp = 0;

    /**
     * Records whether the camera (true) or the gallery (false) was chosen, because the permission
     * callbacks come back without that choice and must branch on it.
     */
    boolean isPhoto = false;
    /**
     * Read only after a successful delete, to choose between restarting the home screen and
     * returning a result to the caller.
     */
    boolean isFromView = false;

    /**
     * Request codes that onActivityResult compares against to tell the gallery, camera and
     * confirmation results apart; they must stay distinct.
     */
    int PHOTO_INTENT = 1;
    int GALLERY_INTENT = 2;
    int FULLSCREEN_INTENT = 3;
    int CONFIRM_INTENT = 4;

    UploadFile uploadFile = null;
    DateTimePicker dateTimePicker = null;

    MyInfo myInfo;

    /**
     * A non-eNone eBottomBar makes a successful save open that bottom-bar screen instead of the
     * confirmation screen.
     */
    BottomNavigationBar bottomNavigationBar = null;
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    /**
     * The theme is set before super.onCreate so it applies when the window is built; below
     * Lollipop a Holo light theme without an action bar is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_promotion);

        Logger.writeErrorLog(this,getClass().getSimpleName() + ": class started");

        // The intent must carry extras, and csBusinessID and csPromotionID must be non-null,
        // because their lengths are read below.
        Bundle bundle = getIntent().getExtras();
        csPromotionID = bundle.getString("csPromotionID");
        csPromotionName = bundle.getString("csPromotionName");
        csBusinessID = bundle.getString("csBusinessID");
        csBusinessName = bundle.getString("csBusinessName");
        isFromView = bundle.getBoolean("isFromView",false);

        csDeliveryOption = bundle.getString("csDeliveryOption");
        csDeliveryType = bundle.getString("csDeliveryType");
        csCountryWideCharges = bundle.getString("csCountryWideCharges");
        csInternationalCharges = bundle.getString("csInternationalCharges");

        // init must run first: it sets myContext, binds the views the loader writes into and
        // creates myInfo used in the else branch.
        init();
        navigationBarInit();

        // Editing needs both ids; for example a launch with an empty csPromotionID is treated as a
        // new promotion and only fetches the user's info.
        if (csBusinessID.length() > 0 && csPromotionID.length() > 0){
            getPromotionData();
        }else {
            myInfo.getMyInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; other items fall through to the default
        // handling.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, Back would leave the app, so the user is
        // asked to confirm first.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog; any exception while building the
     * dialog is printed and the screen stays open.
     */
    public void exitMessage() {
        try {
            // The ContextThemeWrapper gives the dialog the device-default light dialog style,
            // whatever the activity theme is.
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            exitDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            exitDialog.setTitle(getResources().getString(R.string.id_confirm_exit));
            exitDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.cancel();
                }
            });
            exitDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, wires the click targets, creates the upload, picker and MyInfo helpers with
     * this activity as listener, and sets the default expiry.
     */
    public void init() {

        myContext = this;

        edit_promotion_name = (EditText)findViewById(R.id.edit_promotion_name);
        edit_promotion_description = (EditText)findViewById(R.id.edit_promotion_description);

        promotion_image_layout = (LinearLayout)findViewById(R.id.promotion_image_layout);
        profile_image_layout = (LinearLayout)findViewById(R.id.profile_image_layout);
        btn_upload_pic = (LinearLayout)findViewById(R.id.btn_upload_pic);
        btn_save_promotion = (LinearLayout)findViewById(R.id.btn_save_promotion);
        btn_delete_promotion = (LinearLayout)findViewById(R.id.btn_delete_promotion);
        layout_expire_date = (LinearLayout)findViewById(R.id.layout_expire_date);

        text_title = (TextView) findViewById(R.id.textTitle);
        text_add_photo = (TextView) findViewById(R.id.text_add_photo);
        text_expire_date = (TextView)findViewById(R.id.text_expire_date);

        img_profile = (ImageView)findViewById(R.id.img_profile);
        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_tick = (ImageView)findViewById(R.id.btn_tick);

        text_add_photo.setText(getResources().getString(R.string.id_add_promotion_image));

        // A non-empty name means an existing promotion, so it becomes the title; a new one has
        // nothing to delete, so the delete button is hidden.
        if (csPromotionName != null && csPromotionName.length() > 0){
            text_title.setText(csPromotionName);
        }else {
            btn_delete_promotion.setVisibility(View.GONE);
        }

        /**
         * setOnclickListener
         */

        btn_upload_pic.setOnClickListener(this);
        btn_save_promotion.setOnClickListener(this);
        btn_delete_promotion.setOnClickListener(this);
        layout_expire_date.setOnClickListener(this);
        // myContext is the same object as this, so the tick button goes to the same onClick switch
        // as the others.
        btn_tick.setOnClickListener(myContext);
        btn_back.setOnClickListener(this);

        // Each helper reports back through this activity: uploads to onImageUploadDone, the picker
        // to onGetDateTimeFromPicker, MyInfo to onGetMyData.
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(myContext);

        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        // Milliseconds are divided down to whole seconds, for example 5,500 ms becomes 5; the
        // label is built from the same value.
        expireTimeStamp = System.currentTimeMillis()/1000;
        text_expire_date.setText(CommonMethods.getDateTimeInString(expireTimeStamp,true));

        // Lets the multi-line description scroll inside an outer scrolling parent: while a finger
        // is down the parent may not intercept touches, and on ACTION_UP interception is allowed
        // again.
        edit_promotion_description.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // if direct child of ScrollView.
                if (v.getId() == R.id.edit_promotion_description) {
                    // Disallow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Masking with ACTION_MASK strips the pointer-index bits, so an up event is
                    // recognised even when the action value carries them.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                // Returning false leaves the event unconsumed, so the EditText still handles
                // focus, cursor and scrolling itself.
                return false;
            }
        });
    }

    /**
     * The bar object comes from BottomNavigationBar.get(getApplication()) and is bound to this
     * screen's view; the home button is selected, and editing an existing promotion sets the
     * required-save flag.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ADD_PROMOTION");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        if (csPromotionName != null && csPromotionName.length() > 0) {
            bottomNavigationBar.setRequiredSave(true);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // The keyboard is hidden before every click, whichever view it came from.
        CommonMethods.hideSoftKeyboard(myContext);

        switch (id) {

            // The title-bar tick and the save button both run the same validation and save path.
            case R.id.btn_tick:
            case R.id.btn_save_promotion:
                addPromotion();
                break;

            case R.id.btn_upload_pic:
                // Network is checked before the chooser appears, so no photo is taken when it
                // could not be uploaded.
                if (CommonMethods.isNetworkAvailable(myContext)){
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PROMOTION","Promotion_Image","File_Upload");
                    UploadPhoto();
                }else{
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                }
                break;

            // Only the confirmation dialog appears here; the delete request is sent only after the
            // user answers yes.
            case R.id.btn_delete_promotion:
                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PROMOTION","Promotion_Image","Deleted");
                RemovePromotionMessage();
                break;

            case R.id.layout_expire_date:
                // The picker opens at the current expiry, so re-opening it shows the last chosen
                // value.
                dateTimePicker.showDateTimePicker(expireTimeStamp,true);
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is dismissed by this listener; the new seconds value then replaces
     * expireTimeStamp and the label is rebuilt with the same formatter init uses.
     */
    @Override
    public void onGetDateTimeFromPicker(long currentTimeStamp, Dialog dialog) {

        dialog.dismiss();

        expireTimeStamp = currentTimeStamp;

        text_expire_date.setText(CommonMethods.getDateTimeInString(expireTimeStamp,true));
    }

    /**
     * Cancelling leaves expireTimeStamp and its label unchanged.
     */
    @Override
    public void onCancelDateTimePicker() {

    }

    /**
     * Failure callback from one of the helpers; the progress dialog is closed only when the flag
     * asks for it and a dialog is actually showing.
     */
    @Override
    public void onFail(boolean dismissProfessDialog) {
        if (dismissProfessDialog){
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * CountryId is read only when the key is present; a JSONException is printed and nothing on
     * screen changes.
     */
    @Override
    public void onGetMyData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("CountryId")){
                String csCountryID = jsonObject.getString("CountryId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * Loads the promotion details through the apm API
    * */
    public void getPromotionData()
    {
        // The dialog is neither cancelable nor closed by outside touches, so it stays up until
        // getPromotionHandler dismisses it.
        progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Networking runs on a new thread because Android rejects network calls on the main
        // thread; results return only through the handler.
        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject requestObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject imageObject = new JSONObject();

                    // The body has the shape {"data":{"id":<csPromotionID>},"lang":<language
                    // code>}.
                    dataObject.put("id",csPromotionID);
                    requestObject.put("data",dataObject);
                    requestObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG,"get Prodcut Param = " + requestObject.toString());

                    String url_signup = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/apm";
                    // The same /apm URL and putJSONData call are used for saving; only the body
                    // differs.
                    AppResponse appResponse = appRequest.putJSONData(url_signup, requestObject.toString(), true);

                    // Only HTTP 200 bodies are parsed; any other status sends the network-failure
                    // text with what 0.
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        // The body is read line by line with the platform separator re-appended;
                        // the extra whitespace does not affect JSON parsing.
                        BufferedReader read = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer str = new StringBuffer("");
                        String content, newLine = System.getProperty("line.separator");

                        try {
                            while ((content = read.readLine()) != null)
                                str.append(content + newLine);
                        } finally {
                            read.close();
                        }

                        String response = str.toString();
                        JSONObject job = new JSONObject(response);

                        Log.e(AppConstants.TAG,response);
                        // obtainMessage(1, job) hands the parsed object to the main thread, where
                        // views may be updated.
                        getPromotionHandler.obtainMessage(1, job).sendToTarget();
                    }
                    else
                    {
                        getPromotionHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception ex) {
                    // Any exception, including an unparsable body, becomes the same failure text
                    // with what 0.
                    ex.printStackTrace();
                    String apiData = getResources().getString(R.string.id_network_response_failure);
                    getPromotionHandler.obtainMessage(0,apiData).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it; this field is set
     * while the activity is constructed on the main thread, so handleMessage runs there.
     */
    Handler getPromotionHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Dismissing first closes the dialog on every outcome, including errors.
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonObject = (JSONObject)msg.obj;

                    // A reply carries either a "data" array with the promotion or a "result"
                    // object describing an error.
                    if (jsonObject.has("data")){

                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        // Only the first element is used; an empty array throws JSONException,
                        // whose message is shown.
                        JSONObject promotionDataObject = dataArray.getJSONObject(0);

                        String csName = promotionDataObject.getString("name");
                        String csText = promotionDataObject.getString("text");
                        String csExpireDate = promotionDataObject.getString("expiredate");

                        // The image object must exist, or getJSONObject throws; whether it has
                        // image_thumb decides if promotionMediaInfo is built.
                        JSONObject imageObject = promotionDataObject.getJSONObject("image");

                        if (imageObject.has("image_thumb")){
                            String csSmall = imageObject.getString("image_thumb");
                            String csMedium = imageObject.getString("image_medium");
                            String csFull = imageObject.getString("image_full");

                            // Arguments are -1, an empty string, then small, medium and full URLs,
                            // the same order onImageUploadDone uses.
                            promotionMediaInfo = new MediaInfo(-1,"",csSmall,csMedium,csFull);
                        }

                        // expiredate is a string of whole seconds, parsed as an int and widened,
                        // for example "86400" becomes 86400L.
                        expireTimeStamp = Integer.parseInt(csExpireDate);

                        edit_promotion_name.setText(csName);
                        edit_promotion_description.setText(csText);
                        text_expire_date.setText(CommonMethods.getDateTimeWithoutOffSetInString(expireTimeStamp,true));

                        // The image is shown only when the thumb is non-empty and a valid URL, and
                        // the medium-size URL is what gets displayed.
                        if (promotionMediaInfo != null && promotionMediaInfo.csMediaThumb.length() > 0 && URLUtil.isValidUrl(promotionMediaInfo.csMediaThumb)){
                            CommonMethods.ShowImage(myContext,img_profile,promotionMediaInfo.csMediumPath);
                        }

                    }else if (jsonObject.has("result")){
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        String status = jsonResult.getString("status");
                        // A non-success status shows the reason only when a code is present;
                        // without a code nothing is shown.
                        if (!status.equalsIgnoreCase("success")){
                            if (jsonResult.has("code")){
                                String errorCode = jsonResult.getString("code");
                                String errorReason = jsonResult.getString("reason");

                                CommonMethods.showMessageBox("", errorReason, myContext);
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            else if (msg.what == 0) {
                // For what 0 the object is always the failure text posted by a worker thread.
                CommonMethods.showMessageBox("",(String)msg.obj, myContext);
            }
        }


    };

    /**
     * Resets both fields to the required-box background, then turns each non-blank one green;
     * whitespace is trimmed, so "   " still counts as empty.
     */
    public void updateRequiredFiled(){
        CommonMethods.setViewBackground(edit_promotion_name, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_promotion_description, R.drawable.edit_required_box, myContext);


        String strName = edit_promotion_name.getText().toString().trim();
        String strDefnition = edit_promotion_description.getText().toString().trim();

        if (strName.length() > 0) {
            CommonMethods.setViewBackground(edit_promotion_name, R.drawable.edit_green_box, myContext);
        }

        if (strDefnition.length() > 0) {
            CommonMethods.setViewBackground(edit_promotion_description, R.drawable.edit_green_box, myContext);
        }
    }

    /**
     * Unregistered users get the register dialog; otherwise network is checked, then fields are
     * validated in order, and only a passing form is sent.
     */
    public void addPromotion(){

        // Both keys of the current contact must be non-empty for a save to be attempted.
        if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0){

            if (CommonMethods.isNetworkAvailable(myContext)){

                String csName = edit_promotion_name.getText().toString().trim();
                String csDefinition = edit_promotion_description.getText().toString().trim();
                // This is the label text, not the timestamp; the request itself sends
                // expireTimeStamp.
                String csExpireDate = text_expire_date.getText().toString().trim();

                long currentTime = System.currentTimeMillis()/1000;
                String strCurrentDateTime = CommonMethods.getDateTimeInString(currentTime,true);

                // Highlighting runs before the checks, so missing fields are marked even when a
                // message stops the save.
                updateRequiredFiled();

                // The combined message is checked first; a form with both fields empty would
                // otherwise only report the name.
                if (csName.length() <= 0 && csDefinition.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
                    return;
                }else if (csName.length() <= 0 ) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
                    return;
                }else if (csDefinition.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
                    return;
                } else if (!csExpireDate.equalsIgnoreCase(strCurrentDateTime) && currentTime > expireTimeStamp) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_promotion_expire_date_greater_than_current), myContext);
                    return;
                }

                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PROMOTION","Promotion_Image","Save");

                // The analytics event is logged only after validation passes, just before the
                // request starts.
                addUpdatePromotion(csName,csDefinition,csExpireDate);
            }
            else{
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            }

        }else{
            CommonMethods.showRegisterDialog(myContext);
        }
    }

    /**
     * Creates or updates a promotion through /apm; the body carries the current csPromotionID, and
     * on success the server's id replaces it.
     */
    public void addUpdatePromotion(final String csName, final String csDescription, final String csExpireDate){
        progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.id_save_promotion), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject requestObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject imageObject = new JSONObject();

                    // expireTimeStamp is read on the worker thread when the body is built, so the
                    // last value set on screen is sent as a seconds string.
                    dataObject.put("id",csPromotionID);
                    dataObject.put("businessid",csBusinessID);
                    dataObject.put("name",csName);
                    dataObject.put("text",csDescription);
                    dataObject.put("expiredate",String.valueOf(expireTimeStamp));

                    // Without an uploaded or loaded image an empty string is sent; otherwise the
                    // full-size URL is sent.
                    if (promotionMediaInfo == null) {
                        dataObject.put("image", "");
                    } else{
                        dataObject.put("image", promotionMediaInfo.csMediaFull);
                    }

                    requestObject.put("data",dataObject);
                    requestObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG,"Add Promotion Param =  " + requestObject.toString());

                    String url_signup = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/apm";
                    // The third argument is passed as true by every request in this class.
                    AppResponse appResponse = appRequest.putJSONData(url_signup, requestObject.toString(), true);

                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        BufferedReader read = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer str = new StringBuffer("");
                        String content, newLine = System.getProperty("line.separator");

                        try {
                            while ((content = read.readLine()) != null)
                                str.append(content + newLine);
                        } finally {
                            read.close();
                        }

                        String response = str.toString();
                        JSONObject job = new JSONObject(response);

                        Log.e(AppConstants.TAG,response);
                        addUpdatePromotionHandler.obtainMessage(1, job).sendToTarget();
                    }
                    else
                    {
                        // The raw status code is logged before the generic failure text is posted.
                        Log.e(AppConstants.TAG,"Reason = " + appResponse.getStatusCode());
                        addUpdatePromotionHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String apiData = getResources().getString(R.string.id_network_response_failure);
                    // Exceptions post the failure text with what 0 to getPromotionHandler, whose
                    // what 0 branch dismisses progressDialog and shows the text.
                    getPromotionHandler.obtainMessage(0,apiData).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * On a success status it stores the returned id and opens the confirmation screen, or the
     * selected bottom-bar screen; otherwise it shows the server's reason when a code is present.
     */
    Handler addUpdatePromotionHandler = new Handler() {
        public void handleMessage(Message msg) {

            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonObject = (JSONObject)msg.obj;

                    if (jsonObject.has("result")){

                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        String status = jsonResult.getString("status");

                        if (status.equalsIgnoreCase("success")){

                            // Keeping the server's id lets a later action on this screen refer to
                            // the saved promotion.
                            csPromotionID = jsonResult.getString("id");

                            // The business and delivery extras are copied through unchanged so the
                            // confirmation screen has the same context this screen received.
                            Intent confirmPromotionAdded = new Intent(myContext, ConfirmPromotionAdded.class);
                            confirmPromotionAdded.putExtra("csPromotionID",csPromotionID);
                            confirmPromotionAdded.putExtra("csBusinessName",csBusinessName);
                            confirmPromotionAdded.putExtra("csBusinessID",csBusinessID);

                            confirmPromotionAdded.putExtra("csDeliveryOption",csDeliveryOption);
                            confirmPromotionAdded.putExtra("csDeliveryType",csDeliveryType);
                            confirmPromotionAdded.putExtra("csCountryWideCharges",csCountryWideCharges);
                            confirmPromotionAdded.putExtra("csInternationalCharges",csInternationalCharges);

                            if (eBottomBar == BottomNavigationBar.BottomBarOptions.eNone){
                                // Started for a result under CONFIRM_INTENT; when it returns,
                                // onActivityResult marks the data as updated and closes this
                                // screen as well.
                                startActivityForResult(confirmPromotionAdded,CONFIRM_INTENT);
                            }else {
                                bottomNavigationBar.openViewScreen(eBottomBar);
                            }

                        }else {
                            if (jsonResult.has("code")){
                                String errorCode = jsonResult.getString("code");
                                String errorReason = jsonResult.getString("reason");

                                CommonMethods.showMessageBox("", errorReason, myContext);
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("",(String)msg.obj, myContext);
            }
        }


    };

    /**
     * Item 0 is the gallery and any other item the camera; isPhoto is set before the permission
     * chain starts because the later steps branch on it.
     */
    public void UploadPhoto(){

        String options[] = new String[] { getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera) };

        CharSequence[] charSequence = options;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(charSequence, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    isPhoto = false;
                    TakeStoragePermission();
                } else {
                    isPhoto = true;
                    TakePhotoPermission();
                }

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Codes matched in onRequestPermissionsResult to tell the camera request from the storage
     * request.
     */
    private static final int MY_PERMISSIONS_PHOTO_REQUEST_CODE = 100;
    private static final int MY_PERMISSIONS_STORAGE_REQUEST_CODE = 200;

    /**
     * The camera path asks for CAMERA first and then continues to TakeStoragePermission, so taking
     * a photo needs both grants.
     */
    public void TakePhotoPermission(){
        int camera = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA);

        if (camera != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_PHOTO_REQUEST_CODE);
        }
        else
        {
            // user has grated the permission
            TakeStoragePermission();
        }
    }

    /**
     * Once READ_EXTERNAL_STORAGE is granted, isPhoto picks the camera or the gallery intent.
     */
    public void TakeStoragePermission(){

        int storage = ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (storage != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE_REQUEST_CODE);
        }
        else
        {
            // user has grated the permission
            if (isPhoto)
                TakePhoto();
            else
                TakePhotoFromGellary();
        }
    }

    /**
     * A grant continues the same chain the direct checks follow; a denial, or an empty
     * grantResults array from an interrupted request, shows the denied-permission popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode)
        {
            case MY_PERMISSIONS_PHOTO_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    TakeStoragePermission();
                }
                else
                {
                    showPermissionPopup();
                }
                break;

            case MY_PERMISSIONS_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (isPhoto)
                        TakePhoto();
                    else
                        TakePhotoFromGellary();
                }
                else
                {
                    showPermissionPopup();
                }
                break;
        }
    }

    /*
     Here show error message for denied permission
     */
    public void showPermissionPopup()
    {
        // Collects each needed permission that is still denied while
        // shouldShowRequestPermissionRationale returns false, and shows a dialog naming them;
        // nothing is shown when the list is empty.
        String msg = "";

        // Camera is considered only when the camera was chosen, because the gallery path never
        // asks for it.
        if (isPhoto) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA);
                if (!shouldShowRequestPermissionRationale)
                    msg += getResources().getString(R.string.id_camera) + ", ";
            }
        }

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!shouldShowRequestPermissionRationale)
                msg += getResources().getString(R.string.id_storage) + ", ";
        }

        if (msg.length() > 0)
        {
            // Each name is added with a trailing ", ", so the last two characters are cut, for
            // example "<camera>, <storage>, " becomes "<camera>, <storage>".
            msg = msg.substring(0, msg.length() - 2);

            String message = getResources().getString(R.string.id_permission_denied_msg);
            // The resource is a format string; the joined names fill its placeholder.
            message = String.format(message, msg);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        }
    }

    public void TakePhotoFromGellary() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, GALLERY_INTENT);
    }

    /**
     * The camera app writes into a file from CommonMethods.getPathForCameraImage, whose path is
     * kept for onActivityResult; when no file is returned, no camera intent is started.
     */
    public void TakePhoto()
    {
        try {

            File fileOutputCamera = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (fileOutputCamera != null){

                csTempCameraImagePath = fileOutputCamera.getAbsolutePath();

                Uri outputFileUri;

                if (CommonMethods.isBuildBelowLollipop()) {
                    outputFileUri = Uri.fromFile(new File(csTempCameraImagePath));
                } else {
                    // The authority string must match a provider declared in the manifest, or
                    // getUriForFile throws IllegalArgumentException and the catch below logs it.
                    outputFileUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", fileOutputCamera);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, PHOTO_INTENT);
            }

        } catch (Exception e) {

            // Failures are logged and the screen stays as it was; no message is shown.
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both codes are logged for every result, including cancelled ones.
        Log.e(AppConstants.TAG,"Result Code = "+resultCode);
        Log.e(AppConstants.TAG,"requestCode = "+requestCode);

        if (requestCode == GALLERY_INTENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The picked content URI is converted to a file path and uploaded as a PROMOTION
                // image with image/jpg as the type.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = CommonMethods.getRealPathFromURI(selectedImageUri, this);
                File file = new File(selectedImagePath);
                uploadFile.uploadImageOrFile(file, AppConstants.PROMOTION, "image/jpg", "", true);
            }
        }
        else if (requestCode == PHOTO_INTENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                File file = new File(csTempCameraImagePath);
                // The photo is copied into the app cache under the same file name, for example a
                // capture named IMG_1.jpg becomes <cacheDir>/IMG_1.jpg.
                String tempCacheFilePath = myContext.getCacheDir().getAbsolutePath() +"/" + file.getName();

                CommonMethods.copyFile(myContext, csTempCameraImagePath, tempCacheFilePath);

                // The original capture is deleted after copying, and only the cached copy is
                // uploaded, and only if the copy exists.
                file.delete();

                file = new File(tempCacheFilePath);
                if (file.exists()){
                    uploadFile.uploadImageOrFile(file, AppConstants.PROMOTION, "image/jpg", "", true);
                }
            }
        }
        else if (requestCode == CONFIRM_INTENT){
            // Returning from the confirmation screen with any result code marks the intent with
            // isUpdated=true and closes this screen so the caller can refresh.
            Intent refresh = getIntent();
            refresh.putExtra("isUpdated",true);
            setResult(RESULT_OK,refresh);
            finish();
        }
    }

    /**
     * Non-image upload callbacks are left empty because this screen uploads images only.
     */
    @Override
    public void onFileUploadDone(JSONObject jsonObject) {

    }

    @Override
    public void onFileUploadFailed() {

    }

    /**
     * The three returned URLs are stored in the same order the loader uses, the medium one is
     * displayed, and the full one is sent on the next save. A missing key shows the JSONException
     * message and keeps the previous media.
     */
    @Override
    public void onImageUploadDone(JSONObject jsonObject) {

        try {

            String csFullPath = jsonObject.getString("largeImageURL");
            String csMediumPath = jsonObject.getString("mediumImageURL");
            String csSmallPath = jsonObject.getString("smallImageURL");

            promotionMediaInfo = new MediaInfo(-1,"",csSmallPath,csMediumPath,csFullPath);

            CommonMethods.ShowImage(myContext,img_profile,csMediumPath);

        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }
    }

    /**
     * The message resource is a format string filled with the localized word for promotion; yes
     * logs an event and starts the delete, no logs a cancel event.
     */
    public void RemovePromotionMessage(){
        try{

            String strMessage = getResources().getString(R.string.id_do_you_want_to_delete_text);
            String strRequest = getResources().getString(R.string.id_promotion);
            strMessage = String.format(strMessage,strRequest);
            AlertDialog.Builder removeProfile = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            removeProfile.setMessage(strMessage);
            removeProfile.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            removeProfile.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT","Request","Deleted");
                            deletePromotionData();
                            dialog.cancel();
                        }
                    });
            removeProfile.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT","Request","Cancel");
                            dialog.cancel();
                        }
                    });

            removeProfile.show();
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /*
    * Deletes the promotion through the apm API
    * */
    public void deletePromotionData()
    {
        // Sends a delete to /apm with the user's credentials, language and promotion id as path
        // segments, behind a dialog that cannot be cancelled.
        progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.id_delete_promotion), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {

                    String langCode = CommonMethods.getLangCode();

                    // Values are URL-encoded so spaces or slashes cannot break the path into extra
                    // segments; the username uses UTF-8 explicitly, while the password uses the
                    // single-argument overload.
                    String subUrl = "/apm" + "/username/"+ URLEncoder.encode(AppConstants.appContact.csUserName,"utf-8") + "/password/"+ URLEncoder.encode(AppConstants.appContact.csPassword) + "/lang/"+langCode + "/id/"+csPromotionID;

                    String url_signup = WorkAppApplication.RELEASE_MODE.getBaseURL()+subUrl;

                    // Unlike load and save, this request carries no JSON body; everything it needs
                    // is in the URL.
                    AppResponse appResponse = appRequest.deleteJSONData(url_signup, true);

                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        BufferedReader read = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer str = new StringBuffer("");
                        String content, newLine = System.getProperty("line.separator");

                        try {
                            while ((content = read.readLine()) != null)
                                str.append(content + newLine);
                        } finally {
                            read.close();
                        }

                        String response = str.toString();
                        JSONObject job = new JSONObject(response);

                        Log.e(AppConstants.TAG,response);
                        deletePromotionHandler.obtainMessage(1, job).sendToTarget();
                    }
                    else
                    {
                        // A non-200 status sends what -1, for which the handler only dismisses
                        // progressDialog.
                        deletePromotionHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String apiData = getResources().getString(R.string.id_network_response_failure);
                    // Exceptions post the failure text with what 0 to getPromotionHandler, which
                    // dismisses the dialog and shows it.
                    getPromotionHandler.obtainMessage(0,apiData).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * On a success status it either restarts the home screen or returns isUpdated to the caller;
     * otherwise it shows the server's reason when a code is present.
     */
    Handler deletePromotionHandler = new Handler() {
        public void handleMessage(Message msg) {

            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonObject = (JSONObject)msg.obj;

                    if (jsonObject.has("result")){

                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        
                        String status = jsonResult.getString("status");

                        if (status.equalsIgnoreCase("success")){

                            if (isFromView){
                                Intent myPromotionScreen = new Intent(myContext, MyHomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, so no screen showing the deleted promotion remains behind
                                // the home screen.
                                myPromotionScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(myPromotionScreen);
                            }else {
                                // Reusing the launching intent as result data, with isUpdated=true
                                // added, tells the caller its list needs a refresh.
                                Intent refresh = getIntent();
                                refresh.putExtra("isUpdated",true);
                                setResult(RESULT_OK,refresh);
                                finish();
                            }

                        }else {
                            if (jsonResult.has("code")){
                                String errorCode = jsonResult.getString("code");
                                String errorReason = jsonResult.getString("reason");

                                CommonMethods.showMessageBox("", errorReason, myContext);
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("",(String)msg.obj, myContext);
            }
        }
    };

}
