/*
 * Shows a five-star rating form with a comment box, plus a "remind me" checkbox and date picker,
 * and sends either the rating or a reminder date to the server. onCreate reads csRatingID and
 * isRateBack from the intent, then init wires the views and navigationBarInit sets up the bottom
 * bar. Unless this is a rate-back, getRatingData then fills the form from the server. Each request
 * runs on its own worker thread and posts a Message to a main-thread Handler: what 1 carries
 * parsed JSON and what 0 carries failure text. Both requests share progressDialog, and they share
 * the form state in nRatingThumbs, nRemindDate and isRatingAvailable.
 */
package com.ixsavel.workapp_v2.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so init registers this instance on the buttons and on
 * all five stars, and onClick dispatches by view id.
 */
public class AddRatingActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in init. onBackPressed, the dialogs and the worker threads all read it, so init
     * must run before any of them.
     */
    AddRatingActivity myContext;
    /**
     * Comes from the launching intent. It is sent as "id", or as "RatingsReminderId" on a
     * rate-back, and a non-empty value marks the bottom bar as needing a save.
     */
    String csRatingID = "";
    /**
     * When true, the reminder controls are hidden, no data is loaded, and the save goes to
     * /sendratingback.
     */
    boolean isRateBack = false;
    /**
     * Cleared when the server reports the item as already rated, after which addRating returns
     * without sending anything.
     */
    boolean isRatingAvailable = true;

    LinearLayout btn_rate_cancel,btn_rate_save;
    ImageView image_1,image_2,image_3,image_4,image_5,btn_back;
    ImageView btn_tick;
    TextView text_rate_instructions;
    EditText edit_rating_comments;
    CheckBox chk_remember_rating;
    DatePicker datePicker;
    /**
     * Star count from 0 to 5, where 0 shows no filled stars. Checking the reminder box resets it
     * to 0.
     */
    int nRatingThumbs = 0;
    /**
     * Reminder time in seconds as received from the server, where 0 means no reminder is set. It
     * drives both the checkbox state and the date picker.
     */
    long nRemindDate = 0;
    /**
     * Holds whichever request dialog was shown last. Each handler dismisses it first, so only one
     * request should be in flight at a time.
     */
    ProgressDialog progressDialog = null;
    View navigation;
    BottomNavigationBar bottomNavigationBar = null;
    /**
     * When eNone, a successful save finishes with RESULT_OK. Any other value makes the save
     * handler open that bottom-bar screen instead.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        if(CommonMethods.isBuildBelowLollipop()){
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rating_v2);

        Bundle extras = getIntent().getExtras();
        csRatingID = extras.getString("csRatingID");
        // isRateBack defaults to false when the extra is absent.
        isRateBack = extras.getBoolean("isRateBack", false);

        // init comes first because navigationBarInit and getRatingData both use myContext, and the
        // load handler writes into the views that init finds.
        init();
        navigationBarInit();
        // A rate-back has no stored reminder to load, so the form starts empty.
        if(!isRateBack){
            getRatingData();
        }

    }

    @Override
    public void onBackPressed() {
        // Backing out of the task root would leave the app, so the user confirms first. Otherwise
        // normal back navigation applies.
        if(myContext.isTaskRoot()){
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog. Any exception while building or
     * showing the dialog is printed and swallowed.
     */
    public void exitMessage(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message))
                    .setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void init(){
        // Must be set before the listener calls below, which pass myContext as the listener.
        myContext = AddRatingActivity.this;

        btn_rate_cancel = (LinearLayout)findViewById(R.id.btn_rate_cancel);
        btn_rate_save = (LinearLayout)findViewById(R.id.btn_rate_save);
        btn_tick = (ImageView) findViewById(R.id.btn_tick);
        image_1 = (ImageView) findViewById(R.id.image_1);
        image_2 = (ImageView) findViewById(R.id.image_2);
        image_3 = (ImageView) findViewById(R.id.image_3);
        image_4 = (ImageView) findViewById(R.id.image_4);
        image_5 = (ImageView) findViewById(R.id.image_5);
        btn_back = (ImageView) findViewById(R.id.btn_back);

        text_rate_instructions = (TextView) findViewById(R.id.text_rate_instructions);
        edit_rating_comments = (EditText) findViewById(R.id.edit_rating_comments);
        chk_remember_rating = (CheckBox) findViewById(R.id.chk_remember_rating);
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        btn_rate_cancel.setOnClickListener(myContext);
        btn_rate_save.setOnClickListener(myContext);
        btn_back.setOnClickListener(myContext);
        btn_tick.setOnClickListener(myContext);
        image_1.setOnClickListener(myContext);
        image_2.setOnClickListener(myContext);
        image_3.setOnClickListener(myContext);
        image_4.setOnClickListener(myContext);
        image_5.setOnClickListener(myContext);

        // With the checkbox hidden it stays unchecked, so addRating always takes the rating branch
        // on a rate-back.
        if(isRateBack){
            chk_remember_rating.setVisibility(View.GONE);
            datePicker.setVisibility(View.GONE);
        }

        // Let the comments field scroll inside the parent scroll view
        edit_rating_comments.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.edit_rating_comments)
                {
                    // Keeps the parent from stealing the gesture until ACTION_UP. Returning false
                    // still lets the EditText handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP)
                    {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });

        // The reminder and the stars exclude each other: checking the box clears the stars here,
        // and tapping a star unchecks the box in onClick. Unchecking only hides the keyboard.
        chk_remember_rating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(myContext);
                if(isChecked){
                    nRatingThumbs = 0;
                    updateRatingThumbs();
                }
            }
        });
    }

    /**
     * Registers this activity with the shared bottom bar under the "RATINGS" event name. onDestroy
     * unregisters it.
     */
    public void navigationBarInit(){
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("RATINGS");

        // The save-required flag set here is cleared in updateRatingHandler only after a
        // successful save.
        if(csRatingID != null && csRatingID.length() > 0){
            bottomNavigationBar.setRequiredSave(true);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The keyboard is hidden for every click, stars included.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (vId) {

            case R.id.btn_rate_cancel:{
                CommonMethods.addActionPerformedEventOnFlurry("RATINGS", "Cancel");
                // No result is set, so the caller receives the default RESULT_CANCELED.
                finish();
            }
            break;
            // The save button and the tick icon share one path.
            case R.id.btn_rate_save:
            case R.id.btn_tick:{
                addRating();
            }
            break;

            // Each star sets the count to its own position. For example, image_3 gives 3, so stars
            // 1 to 3 are filled and 4 to 5 stay black. It also unchecks the reminder.
            case R.id.image_1:{
                nRatingThumbs = 1;
                updateRatingThumbs();
                chk_remember_rating.setChecked(false);
            }
            break;

            case R.id.image_2:{
                nRatingThumbs = 2;
                updateRatingThumbs();
                chk_remember_rating.setChecked(false);
            }
            break;

            case R.id.image_3:{
                nRatingThumbs = 3;
                updateRatingThumbs();
                chk_remember_rating.setChecked(false);
            }
            break;

            case R.id.image_4:{
                nRatingThumbs = 4;
                updateRatingThumbs();
                chk_remember_rating.setChecked(false);
            }
            break;

            case R.id.image_5:{
                nRatingThumbs = 5;
                updateRatingThumbs();
                chk_remember_rating.setChecked(false);
            }
            break;
        }
    }

    /**
     * Builds one of two payloads. If the reminder is checked, comments and thumbs are empty
     * strings and remindDate comes from the picker. Otherwise the comments are trimmed, thumbs is
     * the count as text, and remindDate stays 0. For example, 4 stars with "Great " sends "4",
     * "Great" and 0.
     */
    public void addRating(){

        // Once the server has said the item is already rated, a save does nothing and shows no
        // message.
        if(!isRatingAvailable){
            return;
        }
        String csComments = "";
        String csThumbs = "";
        long remindDate = 0;

        if(chk_remember_rating.isChecked()){
            CommonMethods.addActionPerformedEventSectionOnFlurry("RATINGS", "Reminder_Function", "Used");
            remindDate = getReminderDate();
        } else {
            csComments = edit_rating_comments.getText().toString().trim();
            if(csComments.length() > 0){
                CommonMethods.addActionPerformedEventOnFlurry("RATINGS", "Enter_Comments");
            }
            csThumbs = String.valueOf(nRatingThumbs);
        }
        // The "Save" event is logged before the request, whatever its outcome.
        CommonMethods.addActionPerformedEventOnFlurry("RATINGS", "Save");
        updateRatingData(csComments, csThumbs, remindDate);

    }

    /**
     * Shows a modal dialog that cannot be cancelled, then a worker thread builds
     * {"data":{...},"lang":...} and PUTs it. The result goes back through updateRatingHandler
     * because views may only be touched on the main thread.
     */
    public void updateRatingData(final String csComments, final String csThumbs, final long remindDate){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_ratings), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try{
                    JSONObject jsonParams = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonTokenDetails = new JSONObject();
                    jsonData.put("ratingthumbs", csThumbs);
                    jsonData.put("ratingcomment", csComments);
                    // A normal rating sends "id" plus "remindmedate", which is 0 when rating. A
                    // rate-back sends only "RatingsReminderId", with no date.
                    if(!isRateBack){
                        jsonData.put("id", csRatingID);
                        jsonData.put("remindmedate", remindDate);
                    } else {
                        jsonData.put("RatingsReminderId", csRatingID);
                    }

                    jsonParams.put("data", jsonData);
                    jsonParams.put("lang", CommonMethods.getLangCode());


                    Log.e(AppConstants.TAG, "Param Send Rating = "+jsonParams.toString());

                    AppResponse appResponse = null;
                    if(isRateBack){
                        appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/sendratingback", jsonParams.toString(), true);
                    } else {
                        appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/sendrating", jsonParams.toString(), true);
                    }

                    // Only HTTP 200 is parsed. A body that is not valid JSON throws and ends up as
                    // a what-0 failure through the catch below.
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK){
                        String csResponse = appResponse.getContentData();
                        Log.e(AppConstants.TAG, csResponse);

                        JSONObject responseJSON = new JSONObject(csResponse);
                        // Message codes shared by both handlers: 1 carries the parsed JSON, 0
                        // carries a failure text, also for any non-200 status.
                        updateRatingHandler.obtainMessage(1, responseJSON).sendToTarget();
                    }else{
                        updateRatingHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    String failureMsg = getResources().getString(R.string.id_network_response_failure); ;
                    updateRatingHandler.obtainMessage(0, failureMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Created as a field during construction on the main thread, so handleMessage runs on the main
     * looper. It dismisses the dialog first, and only a "success" result, compared
     * case-insensitively, acts. Any other result, or a missing result, leaves the form open with
     * no message.
     */
    Handler updateRatingHandler = new Handler(){
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try{
                    JSONObject responseJSON = (JSONObject)msg.obj;
                    if(responseJSON.has("result")) {
                        String csResult = responseJSON.getString("result");
                        if(csResult.equalsIgnoreCase("success")){
                            if(eBottomBar == BottomNavigationBar.BottomBarOptions.eNone){
                                // Clears the save-required flag before finishing, so the bar no
                                // longer treats the form as unsaved.
                                bottomNavigationBar.setRequiredSave(false);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                bottomNavigationBar.openViewScreen(eBottomBar);
                            }

                        }
                    }

                }catch(JSONException ex){
                    // A malformed success body is shown to the user as the parser's message.
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String failureMsg = (String)msg.obj;
                CommonMethods.showMessageBox("", failureMsg, myContext);
            }

        }
    };

    /**
     * Loads the stored reminder for csRatingID from /getratingreminder, using the same dialog,
     * thread and message-code pattern as updateRatingData.
     */
    public void getRatingData(){
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try{
                    JSONObject jsonParams = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonTokenDetails = new JSONObject();
                    jsonData.put("id", csRatingID);

                    jsonParams.put("data", jsonData);
                    jsonParams.put("lang", CommonMethods.getLangCode());


                    Log.e(AppConstants.TAG, "Param My Groups = "+jsonParams.toString());

                    AppResponse appResponse = null;

                    appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/getratingreminder", jsonParams.toString(), true);

                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK){
                        String csResponse = appResponse.getContentData();
                        Log.e(AppConstants.TAG, csResponse);

                        JSONObject responseJSON = new JSONObject(csResponse);
                        getRatingDataHandler.obtainMessage(1, responseJSON).sendToTarget();
                    }else{
                        getRatingDataHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    String failureMsg = getResources().getString(R.string.id_network_response_failure); ;
                    updateRatingHandler.obtainMessage(0, failureMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles two response shapes. A "ratingreminder" object fills the form, and a "result" object
     * shows its reason. Any missing key inside ratingreminder throws a JSONException, which is
     * shown as a message and can leave the form partly filled.
     */
    Handler getRatingDataHandler = new Handler(){
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try{
                    JSONObject responseJSON = (JSONObject)msg.obj;
                    if(responseJSON.has("ratingreminder")){
                        JSONObject jsonRating = responseJSON.getJSONObject("ratingreminder");

                        String csBuyerName      = jsonRating.getString("buyer_name");
                        String csSellerName     = jsonRating.getString("seller_name");
                        String csRatingComment  = jsonRating.getString("RatingComment");
                        String csRatingThumbs   = jsonRating.getString("RatingThumbsUp");
                        String isRated       = jsonRating.getString("is_rated");
                        boolean isAlreadyRated = false;
                        // An is_rated value of "1" marks the item as already rated. This disables
                        // the comment box, checkbox and picker, and blocks saving through
                        // isRatingAvailable.
                        if(isRated != null && isRated.equalsIgnoreCase("1")){
                            isAlreadyRated = true;
                        }
                        nRemindDate       = jsonRating.getLong("ReminderDate");

                        // The format string takes the buyer name first, then the seller name.
                        String csTxtInstructions = String.format(getResources().getString(R.string.id_rate_your_experience_with), csBuyerName, csSellerName);
                        if(isAlreadyRated){
                            isRatingAvailable = false;
                            csTxtInstructions = String.format(getResources().getString(R.string.id_rate_already_rated_with), csBuyerName, csSellerName);
                            edit_rating_comments.setEnabled(false);
                            chk_remember_rating.setEnabled(false);
                            datePicker.setEnabled(false);
                        }
                        text_rate_instructions.setText(csTxtInstructions);
                        edit_rating_comments.setText(csRatingComment);

                        String csRemindMe = String.format(getResources().getString(R.string.id_remind_me_to_rate_on), csSellerName);
                        chk_remember_rating.setText(csRemindMe);

                        // An empty or non-numeric thumbs string keeps the current count, 0 on
                        // first load.
                        if(csRatingThumbs.length() > 0){
                            try {
                                nRatingThumbs = Integer.parseInt(csRatingThumbs);
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                        if(nRemindDate == 0){
                            chk_remember_rating.setChecked(false);
                        } else {
                            // Turning the box on runs its listener, which resets nRatingThumbs to
                            // 0. So when a reminder date is present, the thumbs count parsed above
                            // is replaced before the redraw below.
                            chk_remember_rating.setChecked(true);
                        }
                        // The picker and the stars are redrawn only after all state fields have
                        // been set.
                        updateDatePicker();
                        updateRatingThumbs();

                    }else if(responseJSON.has("result")) {
                        // Both code and reason must be present or a JSONException is raised, but
                        // only the reason is shown.
                        JSONObject jsonObject = responseJSON.getJSONObject("result");
                        String csErrorCode = jsonObject.getString("code");
                        String csErrorReason = jsonObject.getString("reason");

                        CommonMethods.showMessageBox("", csErrorReason, myContext);
                    }

                }catch(JSONException ex){
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String failureMsg = (String)msg.obj;
                CommonMethods.showMessageBox("", failureMsg, myContext);
            }

        }
    };


    /**
     * This is the inverse of getReminderDate: it multiplies the seconds by 1000 and subtracts the
     * raw offset that getReminderDate added. For example, at a +2h offset, 1,000,000 s becomes
     * 1,000,000,000 − 7,200,000 = 992,800,000 ms. Only the date is pushed to the picker, and a
     * value of 0 leaves the picker as it is.
     */
    public void updateDatePicker(){
        if(nRemindDate != 0){
            Calendar calendar = Calendar.getInstance();

            // Reminder date is in seconds, shifted by the raw time zone offset
            int nTimeOffSet = calendar.getTimeZone().getRawOffset();

            calendar.setTimeInMillis((nRemindDate * 1000 ) - nTimeOffSet);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            datePicker.updateDate(year, month, day);

        }

    }

    /**
     * Fills the first nRatingThumbs stars and sets the rest to the black drawable. A count outside
     * 0 to 5 matches no branch and leaves the images unchanged.
     */
    public void updateRatingThumbs(){
        if(nRatingThumbs == 0){
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if(nRatingThumbs == 1){
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if(nRatingThumbs == 2){
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if(nRatingThumbs == 3){
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if(nRatingThumbs == 4){
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if(nRatingThumbs == 5){
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
        }
    }

    /**
     * Starts from the current moment, so the time of day stays the current time while day, month
     * and year come from the picker. It then adds the raw zone offset, which excludes daylight
     * saving, and divides by 1000, truncating to whole seconds. For example, a picked instant of
     * 1,700,000,000,123 ms at +1h gives 1,700,003,600 s.
     */
    public long getReminderDate(){
        long requiredDate = 0;
        Calendar calendar = Calendar.getInstance();


        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.YEAR, datePicker.getYear());

        int nTimeOffSet = calendar.getTimeZone().getRawOffset();
        long requiredData = calendar.getTimeInMillis()+nTimeOffSet;
        requiredDate    = requiredData/1000;
        Log.e(AppConstants.TAG, " getReminderDate = "+requiredDate);
        return requiredDate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before navigationBarInit has run.
        if(bottomNavigationBar != null){
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }
}
