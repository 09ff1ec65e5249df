/*
 * Loads, shows and saves two notification preferences, one for profile and one for messages,
 * against the server's "/nos" endpoint. onCreate runs init, which fills both spinners from one
 * shared adapter, wires the listeners and defaults both choices to Device. If the network is up,
 * GetNotificationSettings then fetches the stored values on a worker thread and passes the parsed
 * JSON to a main-thread Handler, which moves the spinners. Saving from the tick, the save button
 * or the bottom bar goes through addNotificationSettings to updateNotificationSettings. Both
 * requests share progressDialog, and every selection path writes through eTempOption into
 * eProfileOption or eMessageOption.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Integer codes sent to and read from the server as prfnotify and msgnotify. They differ from
     * spinner positions: None is code 0 but sits at position 3, while Device, Email and Both take
     * positions 0 to 2 with codes 1 to 3.
     */
    enum NotificationOption {

        Device(1), Email(2), Both(3), None(0);

        private final int value;

        private NotificationOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    Spinner spinner_profile_notification, spinner_message_notification;
    NotificationSettingsActivity myContext;
    LinearLayout btn_save_settings;
    /**
     * Current profile and message choices, later sent by addNotificationSettings. eTempOption is
     * scratch space that each selection listener fills before copying it into one of the other
     * two.
     */
    NotificationOption eProfileOption = NotificationOption.None;
    NotificationOption eMessageOption = NotificationOption.None;
    NotificationOption eTempOption = NotificationOption.None;
    LayoutInflater inflator;
    ProgressDialog progressDialog;
    ImageView btn_back,btn_tick;
    BottomNavigationBar bottomNavigationBar = null;
    View navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        if (CommonMethods.isBuildBelowLollipop()){
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        init();
        navigationBarInit();
        // myContext is assigned inside init, so init must run before this check and the fetch that
        // uses it.
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
        }
        else {
            GetNotificationSettings();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Function to handle the back key press.
     */
    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, leaving it would close the app, so the
        // user is asked to confirm first.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }
    public void exitMessage() {
        final AlertDialog.Builder builder;

        try {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));

            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Yes finishes the activity and closes the dialog. No only closes the dialog
                    // and keeps the screen.
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Tells the save handler what to do after a successful save. eNone means the save came from
     * the header or the save button, so a confirmation dialog is shown. Any other value is the
     * bottom-bar destination to open.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;
    public void init() {
        myContext = this;
        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spinner_profile_notification = (Spinner) findViewById(R.id.spinner_profile_notification);
        spinner_message_notification = (Spinner) findViewById(R.id.spinner_message_notification);
        btn_save_settings = (LinearLayout) findViewById(R.id.btn_save_settings);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_tick = (ImageView) findViewById(R.id.btn_tick);
        btn_save_settings.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_tick.setOnClickListener(this);
        // One adapter serves both spinners. The order of the four adds fixes the positions 0 to 3
        // that the listeners and the update methods translate to and from NotificationOption.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(myContext, android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.add(getResources().getString(R.string.id_notify_device));
        dataAdapter.add(getResources().getString(R.string.id_notify_email));
        dataAdapter.add(getResources().getString(R.string.id_notify_both));
        dataAdapter.add(getResources().getString(R.string.id_notify_none));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_profile_notification.setAdapter(dataAdapter);
        spinner_profile_notification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Recolours the text of the chosen row in the closed spinner black.
                TextView selectedText = (TextView) spinner_profile_notification.getSelectedView().findViewById(android.R.id.text1);
                selectedText.setTextColor(Color.BLACK);

                // Turns the spinner position into an option, for example position 2 into Both. An
                // unknown position leaves eTempOption as it was.
                if (position == 0) {
                    eTempOption = NotificationOption.Device;
                } else if (position == 1) {
                    eTempOption = NotificationOption.Email;
                }
                else if (position == 2) {
                    eTempOption = NotificationOption.Both;
                }
                else if (position == 3) {
                    eTempOption = NotificationOption.None;
                }
                eProfileOption = eTempOption;
                // Sends the code back through updateProfileNotification, which maps it to the same
                // position, so the spinner and eProfileOption stay in step.
                updateProfileNotification(eProfileOption.getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_message_notification.setAdapter(dataAdapter);
        spinner_message_notification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selectedText = (TextView) spinner_message_notification.getSelectedView().findViewById(android.R.id.text1);
                selectedText.setTextColor(Color.BLACK);

                if (position == 0) {
                    eTempOption = NotificationOption.Device;
                } else if (position == 1) {
                    eTempOption = NotificationOption.Email;
                }
                else if (position == 2) {
                    eTempOption = NotificationOption.Both;
                }
                else if (position == 3) {
                    eTempOption = NotificationOption.None;
                }
                // Same position-to-option mapping as the profile spinner, applied to the message
                // choice instead.
                eMessageOption = eTempOption;
                updateMessageNotification(eMessageOption.getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Defaults shown until the server answers. If there is no network, or the fetch fails,
        // these Device values are what a save would send.
        eTempOption = NotificationOption.Device;
        eProfileOption = NotificationOption.Device;
        eMessageOption = NotificationOption.Device;
        updateProfileNotification(eProfileOption.getValue());
        updateMessageNotification(eMessageOption.getValue());
    }

    public void navigationBarInit() {
        navigation = this.findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("NOTIFICATION_SETTINGS");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        // The listener below gets the bottom-bar option the user chose. It stores the option in
        // eBottomBar before saving, so the update handler navigates there instead of showing the
        // success dialog.
        bottomNavigationBar.setRequiredSave(true);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {

            }
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {
                eBottomBar = option;
                    addNotificationSettings();

            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_save_settings:
            case R.id.btn_tick:
                // Resetting to eNone makes a successful save show the confirmation dialog, not
                // bottom-bar navigation, even if an earlier bottom-bar save set another option.
                eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;
                addNotificationSettings();
                break;
            case R.id.btn_back:
                // Records the close action for analytics before finishing.
                CommonMethods.addActionPerformedEventSectionOnFlurry("NOTIFICATION_SETTINGS", "Header_Tab_Bar", "Close");
                finish();
                break;
        }
    }

    public void GetNotificationSettings() {
        // The dialog cannot be cancelled by the user. Only the handler dismisses it, and it does
        // so as its first step for every message.
        progressDialog = ProgressDialog.show(NotificationSettingsActivity.this, "", getResources().getString(R.string.id_loading_notifications), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                String responseString;
                // Reads from the same endpoint that the save uses. This request sends only the
                // language code with no "data" object, and the response of interest carries the
                // stored values.
                String sURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/nos";
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpAppRequest.putJSONData(sURL, jsonRequest.toString(), true);
                    // A non-200 status posts what = -1. The handler dismisses the progress dialog
                    // for that code but shows no message.
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK ) {
                        BufferedReader responseBufferedReader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer responseStringBuffer = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = responseBufferedReader.readLine()) != null) {
                                // Lines are rejoined with the platform separator. The JSON parser
                                // ignores that whitespace.
                                responseStringBuffer.append(line + lineSeparator);
                            }
                        } finally {
                            responseBufferedReader.close();
                        }
                        responseString = responseStringBuffer.toString();
                        JSONObject jsonObjectResponse = new JSONObject(responseString);
                        Log.e(AppConstants.TAG, responseString);
                        // Success posts what = 1 with the parsed JSONObject. Any exception,
                        // including an I/O error or unparsable JSON, falls to the catch, which
                        // posts what = 0 with a failure string.
                        getNotificationSettingsHandler.obtainMessage(1, jsonObjectResponse).sendToTarget();
                    } else {
                        getNotificationSettingsHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    responseString = myContext.getResources().getString(R.string.id_network_response_failure);
                    getNotificationSettingsHandler.obtainMessage(0, responseString).sendToTarget();
                }
            }
        }).start();
    }
    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch views and dialogs.
     */
    Handler getNotificationSettingsHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            progressDialog.dismiss();
            final String sMessage;
            if (msg.what == 1) {

                    try {
                        JSONObject jsonObjectResult = (JSONObject) msg.obj;
                        // A "data" object carries the stored codes as strings. For example,
                        // prfnotify "3" parses to 3, which selects Both at spinner position 2.
                        // Codes other than 0 to 3 leave the spinners untouched.
                        if (jsonObjectResult.has("data")) {
                            JSONObject jsonObject = jsonObjectResult.getJSONObject("data");
                            String sprfnotify = jsonObject.getString("prfnotify");
                            String smsgnotify = jsonObject.getString("msgnotify");
                            int iprofile = Integer.parseInt(sprfnotify);
                            int imsg = Integer.parseInt(smsgnotify);
                            updateProfileNotification(iprofile);
                            updateMessageNotification(imsg);
                        } else if(jsonObjectResult.has("result")){
                            JSONObject jsonObject = jsonObjectResult.getJSONObject("result");
                            // On a non-success status the reason is shown only when a "code" field
                            // is present. Without one, nothing is displayed.
                            if (!jsonObject.getString("status").equalsIgnoreCase("success")) {
                                if (jsonObject.has("code")) {
                                    jsonObject.getString("code");
                                    CommonMethods.showMessageBox("", jsonObject.getString("reason"), myContext);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or a wrong type inside the response shows the JSON
                        // exception's message.
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }
                } else if (msg.what == 0) {
                sMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", sMessage, myContext);
            }
        }
    };

    public void addNotificationSettings() {
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
        }
        else {
            CommonMethods.addActionPerformedEventOnFlurry("NOTIFICATION_SETTINGS", "Changes_Saved");
            // Sends the numeric codes as strings. For example, Email for profile and None for
            // messages become "2" and "0".
            updateNotificationSettings(String.valueOf(eProfileOption.getValue()), String.valueOf(eMessageOption.getValue()));
        }
    }

    /**
     * Builds a body such as {"data":{"prfnotify":"1","msgnotify":"3"},"lang":...} and sends it
     * with the same PUT helper as the fetch. The result goes to updateNotificationSettingsHandler,
     * or to the fetch handler on failure.
     */
    public void updateNotificationSettings(final String csProfileNotify, final String csMessageNotify) {
        progressDialog = ProgressDialog.show(NotificationSettingsActivity.this, "", getResources().getString(R.string.id_save_settings), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                String responseString;
                String sURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/nos";
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject main = new JSONObject();
                    JSONObject dataMain = new JSONObject();
                    JSONObject oGroupId = new JSONObject();
                    dataMain.put("prfnotify", csProfileNotify);
                    dataMain.put("msgnotify", csMessageNotify);
                    main.put("data", dataMain);
                    main.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpAppRequest.putJSONData(sURL, main.toString(), true);
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader responseBufferedReader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer responseStringBuffer = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = responseBufferedReader.readLine()) != null) {
                                responseStringBuffer.append(line + lineSeparator);
                            }
                        } finally {
                            responseBufferedReader.close();
                        }
                        responseString = responseStringBuffer.toString();
                        JSONObject jsonObjectResponse = new JSONObject(responseString);
                        Log.e(AppConstants.TAG, responseString);
                        updateNotificationSettingsHandler.obtainMessage(1, jsonObjectResponse).sendToTarget();
                    }  else {
                        updateNotificationSettingsHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    responseString = myContext.getResources().getString(R.string.id_network_response_failure);
                    // The failure text goes through getNotificationSettingsHandler. Its what == 0
                    // branch dismisses the shared progress dialog and shows the message just as
                    // the update handler would.
                    getNotificationSettingsHandler.obtainMessage(0, responseString).sendToTarget();
                }

            }
        }).start();
    }
    Handler updateNotificationSettingsHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            progressDialog.dismiss();
            final String sMessage;
            if (msg.what == 1) {
                try {
                    JSONObject jsonObjectResult = (JSONObject) msg.obj;
                    if (jsonObjectResult.has("result")) {
                        JSONObject jsonObject = jsonObjectResult.getJSONObject("result");
                        // On success the next step depends on eBottomBar. eNone shows this class's
                        // showMessageBox, whose OK button finishes the activity. Any other value
                        // lets the bottom bar open that screen.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            if(eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {
                                showMessageBox("", getResources().getString(R.string.id_notification_success_text), myContext);
                            }else{
                                bottomNavigationBar.openViewScreen(eBottomBar);
                            }
                        }
                        else{
                            if (jsonObject.has("code")) {
                                jsonObject.getString("code");
                                String reason = jsonObject.getString("reason");
                                // A failed save shows the server's reason under the settings
                                // title. A response with no "code" shows nothing.
                                CommonMethods.showMessageBox(getResources().getString(R.string.id_notification_settings), reason, myContext);

                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                sMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", sMessage, myContext);
            }
        }
    };
    /**
     * Unlike CommonMethods.showMessageBox, OK here clears the bottom bar's save requirement and
     * then finishes the activity. This is why the class uses it only after a successful save.
     */
    public void showMessageBox(String title, String message, Context activity1) {

        new AlertDialog.Builder(new ContextThemeWrapper(activity1, android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bottomNavigationBar.setRequiredSave(false);
                finish();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    /**
     * Maps a server code to the option and spinner position, for example 0 to None at position 3.
     * Values outside 0 to 3 change neither eProfileOption nor the spinner.
     */
    public void updateProfileNotification(int ivalue) {

        if (ivalue == 1) {
            eProfileOption = NotificationOption.Device;
            spinner_profile_notification.setSelection(0);
        } else if (ivalue == 2) {
            eProfileOption = NotificationOption.Email;
            spinner_profile_notification.setSelection(1);
        }
        else if (ivalue == 3) {
            eProfileOption = NotificationOption.Both;
            spinner_profile_notification.setSelection(2);
        }
        else if (ivalue == 0) {
            eProfileOption = NotificationOption.None;
            spinner_profile_notification.setSelection(3);
        }

    }
    /**
     * Mirror of updateProfileNotification for the message spinner and eMessageOption.
     */
    public void updateMessageNotification(int ivalue) {

        if (ivalue == 1) {
            eMessageOption = NotificationOption.Device;
            spinner_message_notification.setSelection(0);
        } else if (ivalue == 2) {
            eMessageOption = NotificationOption.Email;
            spinner_message_notification.setSelection(1);
        }
        else if (ivalue == 3) {
            eMessageOption = NotificationOption.Both;
            spinner_message_notification.setSelection(2);
        }
        else if (ivalue == 0) {
            eMessageOption = NotificationOption.None;
            spinner_message_notification.setSelection(3);
        }

    }

    /**
     * Offers the same four choices as a list dialog. The flag decides whether the pick updates the
     * profile choice or the message choice.
     */
    public void popupForNotificationSettings(final boolean isProfileNotification) {
        AlertDialog.Builder dialogAddView = new AlertDialog.Builder(myContext);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(myContext, R.layout.add_poup_row);
        dataAdapter.add(getResources().getString(R.string.id_notify_device));
        dataAdapter.add(getResources().getString(R.string.id_notify_email));
        dataAdapter.add(getResources().getString(R.string.id_notify_both));
        dataAdapter.add(getResources().getString(R.string.id_notify_none));

        // The builder gets a null click listener. Clicks are handled by the ListView listener set
        // below, so that listener must dismiss the dialog itself.
        dialogAddView.setAdapter(dataAdapter, null);
        final AlertDialog alertDialog = dialogAddView.create();
        ListView v_add_new = alertDialog.getListView();
        v_add_new.setAdapter(dataAdapter);

        v_add_new.setDivider(null);
        v_add_new.setDividerHeight(-1);
        v_add_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Same position-to-option mapping as the spinners, so position 3 again means None,
                // which is code 0.
                if (position == 0) {
                    eTempOption = NotificationOption.Device;
                } else if (position == 1) {
                    eTempOption = NotificationOption.Email;
                }
                else if (position == 2) {
                    eTempOption = NotificationOption.Both;
                }
                else if (position == 3) {
                    eTempOption = NotificationOption.None;
                }
                if(isProfileNotification){
                    eProfileOption = eTempOption;
                    updateProfileNotification(eProfileOption.getValue());
                }
                else{
                    eMessageOption = eTempOption;
                    updateMessageNotification(eMessageOption.getValue());
                }
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

}
