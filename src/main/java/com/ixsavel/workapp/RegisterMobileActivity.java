/*
 * Lets the user pick a country dialing code and type a mobile number, then sends both to the
 * server's "/rem" endpoint on a background thread. On a success result it stores the number and
 * opens the next screen, chosen from the intent extras. onCreate reads the extras, wires the
 * views, shows a loading dialog and fills the shared country list from xRefTable. Tapping the code
 * row opens a picker backed by CountryListArrayAdapter, which sets the code text and flag. The
 * worker thread reports to getRegisterHandler as message 1 (parsed JSON), 0 (error text) or -1
 * (non-200 status), and the handler dismisses the progress dialog before acting.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Country;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for showing register mobile number screen
 */

public class RegisterMobileActivity extends Activity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Set to this activity in init(); used as the context and as the click listener. onBackPressed
     * and the handlers rely on init() having run first.
     */
    RegisterMobileActivity myContext;
    LayoutInflater inflator;
    ImageView btn_cancel, img_flag;
    TextView text_country_code;
    EditText edit_number;
    LinearLayout layout_country_code, btn_confirm;
    /**
     * Static, so every instance and getCountryArrayList() callers share one list. It stays empty
     * until populateCountryList() replaces it with the loaded list.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<Country>();
    /**
     * The code is only set by onGetGeoLocation. populateCountryList() reads it to preselect a
     * country; while it is still null no entry matches.
     */
    String csSelectedCountryName, csSelectedCountryCode;
    /**
     * Reused for both the loading dialog and the registration dialog; whichever was shown last is
     * the one the handler or populateCountryList() dismisses.
     */
    ProgressDialog progressDialog;
    /**
     * Taken from the "appContacts" extra and passed on to ContactsGroupsActivity or
     * NewMessageActivity after a successful registration; it is null if the extra is absent.
     */
    ArrayList<AppContact> appContactList = new ArrayList<AppContact>();
    /**
     * Chooses the screen opened after success, checked in this order: bottom bar, then contacts,
     * then group.
     */
    boolean isFromBottomBar = false, isMoveToContacts = false, isMoveToGroup = false;
    /**
     * From the "chat_id" extra; when non-empty and no flag is set, success opens that
     * conversation.
     */
    String csThreadID = "";
    View navigation;
    xRefTable xRefTableObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate and setContentView, or the layout is
        // inflated with the default theme.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        // The launching intent must carry an extras bundle, because extras is dereferenced below
        // without a null check.
        Bundle extras = getIntent().getExtras();
        appContactList = (ArrayList<AppContact>) getIntent().getSerializableExtra("appContacts");
        csThreadID = extras.getString("chat_id", "");
        isFromBottomBar = extras.getBoolean("isFromBottomBar", false);
        isMoveToContacts = extras.getBoolean("isMoveToContacts", false);
        isMoveToGroup = extras.getBoolean("isMoveToGroup", false);
        // init() must run before navigationBarInit() and populateCountryList(), since both use
        // myContext and the views it looks up.
        init();
        navigationBarInit();
        // populateCountryList dismisses this dialog whether or not xRefTable reports the cached
        // country list as current.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        populateCountryList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this activity is the root of its task, going back would leave the app, so a
        // confirmation dialog is shown instead.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Display confirm exit screen
     */
    public void exitMessage() {
        try {

            // The ContextThemeWrapper forces the device-default light dialog style whatever the
            // activity theme is.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Yes" finishes the activity; "No" only closes the dialog.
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
     * Initialization of view elements
     */
    public void init() {
        // Assigned first because the listener registrations below pass myContext as the
        // OnClickListener.
        myContext = this;
        inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        img_flag = (ImageView) findViewById(R.id.img_flag);
        text_country_code = (TextView) findViewById(R.id.text_country_code);
        edit_number = (EditText) findViewById(R.id.edit_number);
        layout_country_code = (LinearLayout) findViewById(R.id.layout_country_code);
        btn_confirm = (LinearLayout) findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(myContext);
        layout_country_code.setOnClickListener(myContext);
        btn_confirm.setOnClickListener(myContext);

        // The listener is an empty callback, so any data xRefTable delivers to it is ignored here.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {
            }
        });
    }

    /**
     * Attaches the application-wide BottomNavigationBar to this screen's navigation view, tags its
     * events "REGISTER_MOBILE", highlights the message button and turns off its save requirement.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("REGISTER_MOBILE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
        bottomNavigationBar.setRequiredSave(false);
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the view id is dispatched.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("REGISTER_MOBILE", "Header_Tab_Bar", "Close");
                finish();
                break;
            case R.id.layout_country_code:
                // With no countries loaded, a reload is tried instead of opening an empty picker.
                if (countryArrayList.size() > 0)
                    popupForCountryPost();
                else
                    populateCountryList();
                break;
            case R.id.btn_confirm:
                // Network is checked before the number is validated, so offline users see the
                // network error even with an empty field.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                String csMobileNumber = edit_number.getText().toString().trim();
                String csCountryCode = text_country_code.getText().toString().trim();
                // Example: " 0044 7700 " trims to "0044 7700", loses spaces to "00447700", then
                // the loop below strips the zeros to "447700".
                csMobileNumber = csMobileNumber.replace(" ", "");
                // Strip leading zeros and plus signs
                while ((csMobileNumber.startsWith("0") || csMobileNumber.startsWith("+")) && csMobileNumber.length() > 0) {
                    csMobileNumber = csMobileNumber.substring(1);
                }

                if (csMobileNumber.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_mobile_number_cannot_empty), myContext);
                    return;
                }
                CommonMethods.addActionPerformedEventSectionOnFlurry("REGISTER_MOBILE", "Confirm", "Register_Phone");
                // csCountryCode is the displayed text, so after a picker choice it carries the
                // leading "+", e.g. "+44".
                registerMobileNumber(csCountryCode, csMobileNumber);
                break;
            default:
                break;
        }

    }

    /**
     * A "location" object supplies the country name and ISO code. An "Error" key shows that text;
     * any missing key throws JSONException, whose message is shown instead.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onGetGeoLocation(JSONObject response) {
        try {
            if (response.has("location")) {
                JSONObject countryJsonObject = response.getJSONObject("location");
                csSelectedCountryName = countryJsonObject.getString("countryname");
                csSelectedCountryCode = countryJsonObject.getString("country");
            } else if (response.has("Error")) {
                response.getString("code");
                CommonMethods.showMessageBox("", response.getString("Error"), myContext);
            }
        } catch (JSONException js) {
            CommonMethods.showMessageBox("", js.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String errorMessage) {
        // Empty failure messages are suppressed rather than shown as a blank box.
        if (errorMessage.length() > 0) {
            CommonMethods.showMessageBox("", errorMessage, myContext);
        }
    }

    /**
     * Returns the shared country list
     *
     * @return Country country array list
     */

    public static ArrayList<Country> getCountryArrayList() {
        return countryArrayList;
    }

    /**
     * get country detail of selected country
     *
     * @param csCountryCode - selected country code
     * @return - Country object of selected country code, or null if not found
     */
    public Country getCountry(String csCountryCode) {
        // Linear scan matching the ISO country code (not the dial code) case-insensitively; the
        // first match wins. A null argument matches nothing because equalsIgnoreCase(null) is
        // false.
        Country country = null;
        for (int index = 0; index < countryArrayList.size(); index++) {
            country = countryArrayList.get(index);
            if (country.csCountryCode.equalsIgnoreCase(csCountryCode)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The progress dialog is shown on the main thread, and the network call runs on a new thread
     * because Android forbids network I/O on the main thread.
     */
    public void registerMobileNumber(final String csCountryCode, final String csMobileNumber) {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_register_mobile), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable() {

            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsParent, jsData, jsUnread;
                    jsParent = new JSONObject();
                    jsUnread = new JSONObject();
                    jsData = new JSONObject();

                    jsData.put("dialing_code", csCountryCode);
                    // Example: code "+44" and number "7700900" send dialing_code "+44" and
                    // mobilenumber "+447700900".
                    jsData.put("mobilenumber", csCountryCode + csMobileNumber);

                    /*
                     * Add data node
					 */
                    jsParent.put("data", jsData);
                    jsParent.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "View Register Mobile Param = " + jsParent.toString());
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/rem", jsParent.toString(), true);
                    // Only status 200 is parsed; any other status posts -1, which makes the
                    // handler just dismiss the dialog.
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer responseContent = new StringBuffer("");
                        // Lines are rejoined with the platform separator; the JSON parser treats
                        // it as whitespace.
                        String csLineSeparater = System.getProperty("line.separator");
                        String line = "";
                        try {
                            while ((line = reader.readLine()) != null) {
                                responseContent.append(line + csLineSeparater);
                            }
                        } finally {
                            // Closed in finally so the stream is released even if readLine throws.
                            reader.close();
                        }
                        String csResponse = responseContent.toString();
                        Log.e(AppConstants.TAG, csResponse);
                        JSONObject response = new JSONObject(csResponse);
                        // The parsed JSON goes back through the handler because views may only be
                        // touched on the main thread.
                        getRegisterHandler.obtainMessage(1, response).sendToTarget();
                    } else {
                        getRegisterHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getRegisterHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });

        thread.start();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread, and runs handleMessage there.
     */
    Handler getRegisterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message code, including -1.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response.has("result")) {
                        response = response.getJSONObject("result");
                        // Navigation happens only when result.status equals "success" ignoring
                        // case; any other status leaves the user on this screen with no message.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            MyPreferences preferences = new MyPreferences(myContext);
                            // The preference stores the trimmed field text as typed, not the
                            // normalized number sent to the server; the shared contact gets the
                            // untrimmed text.
                            preferences.updateMobileNumber(edit_number.getText().toString().trim());
                            AppConstants.appContact.contactInfo.csPhoneNumber = edit_number.getText().toString();

                            if (isFromBottomBar) {
                                Intent intent = new Intent(myContext, MessagesActivity.class);
                                // NEW_TASK with CLEAR_TASK discards the existing back stack, so
                                // MessagesActivity becomes the new root.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else if (isMoveToContacts) {
                                Intent intent = new Intent(myContext, ContactsGroupsActivity.class);
                                intent.putExtra("appContacts", appContactList);
                                intent.putExtra("isNewGroup", false);
                                startActivity(intent);
                                finish();
                            } else if (isMoveToGroup) {
                                Intent intent = new Intent(myContext, AddGroup.class);
                                intent.putExtra("isFromMessage", true);
                                intent.putExtra("isMoveToContacts", true);
                                startActivity(intent);
                                finish();
                            } else {
                                if (csThreadID != null && csThreadID.length() > 0) {
                                    Intent intent = new Intent(myContext, ViewMessagesActivity.class);
                                    intent.putExtra("chat_id", csThreadID);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(myContext, NewMessageActivity.class);
                                    intent.putExtra("appContacts", appContactList);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else if (response.has("code")) {
                        response.getString("code");
                        CommonMethods.showMessageBox("", response.getString("Error"), myContext);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }

        }
    };

    /**
     * Dismisses whatever progress dialog is showing, then reloads only when xRefTable reports the
     * cached list as current; otherwise the list and display stay as they were.
     */
    public void populateCountryList() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (xRefTable.isCountryListUpdated(myContext)) {
            // The static list is replaced by a new one and then sorted in place by name.
            countryArrayList = xRefTable.getCountryList(myContext, false);
            sortCountryDialCodeList();
            if (countryArrayList.size() > 0) {
                Country country = getCountry(csSelectedCountryCode);
                if (country != null) {
                    // Hyphens are dropped from the dial code, e.g. "1-876" is shown as "+1876".
                    String csCurrentCountryDialCode = country.csCountryDialCode.replace("-", "");
                    text_country_code.setText("+" + csCurrentCountryDialCode);
                    img_flag.setImageBitmap(getBitmapFromAsset(country.csCountryCode));
                }
            }
        }
    }

    /**
     * Shows country code picker popup
     */
    public void popupForCountryPost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

        // The adapter wraps the shared list itself, so positions in the dialog match indexes in
        // countryArrayList.
        final CountryListArrayAdapter arrayAdapter = new CountryListArrayAdapter(myContext, countryArrayList);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Sets both the visible dial code and the flag from the tapped entry; the value
                // later sent is read back from text_country_code.
                Country country = arrayAdapter.getItem(which);
                String csCountryCode = country.csCountryDialCode;
                csCountryCode = csCountryCode.replace("-", "");
                text_country_code.setText("+" + csCountryCode);
                img_flag.setImageBitmap(getBitmapFromAsset(country.csCountryCode));
                dialog.dismiss();

            }
        });

        builder.show();
    }

    /**
     * Loads "flags/<code>.png" from assets. If the file is absent, the IOException is logged, the
     * stream stays null, and decodeStream returns null, which clears the image view.
     */
    private Bitmap getBitmapFromAsset(String csCountryCode) {
        AssetManager assetManager = getAssets();
        InputStream flagImg = null;
        try {
            flagImg = assetManager.open("flags/" + csCountryCode + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(flagImg);
        // Closed only when it was opened; a failure on close is logged and the decoded bitmap is
        // still returned.
        if (flagImg != null) {
            try {
                flagImg.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Here sorting country list
     */
    public void sortCountryDialCodeList() {
        // Orders by country name with String.compareTo, which is case-sensitive and by UTF-16 code
        // unit, so uppercase names sort before lowercase ones. The comparator only reduces the
        // result to -1, 0 or 1.
        Collections.sort(countryArrayList, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                String strStart = lhs.csCountryName;
                String strEnd = rhs.csCountryName;
                if (strStart.compareTo(strEnd) < 0) {
                    return -1;
                } else if (strStart.compareTo(strEnd) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Country list adapter class used in the country code picker dialog
     */

    public class CountryListArrayAdapter extends ArrayAdapter<Country> {
        /**
         * Holds the activity for its layout inflater and the same list instance given to
         * ArrayAdapter, so getView reads the entries the dialog positions refer to.
         */
        private final Activity context;
        private final List<Country> list;

        public CountryListArrayAdapter(Activity context, List<Country> list) {
            super(context, R.layout.country_code_row, list);
            this.context = context;
            this.list = list;
        }

        /**
         * Caches the three child views of a row so recycled rows skip findViewById.
         */
        class ViewHolder {
            protected TextView text_code;
            protected TextView text_country_name;
            protected ImageView img_country_flag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                LayoutInflater inflator = context.getLayoutInflater();
                view = inflator.inflate(R.layout.country_code_row, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.text_code = (TextView) view.findViewById(R.id.text_code);
                viewHolder.text_country_name = (TextView) view.findViewById(R.id.text_country_name);
                viewHolder.img_country_flag = (ImageView) view.findViewById(R.id.img_country_flag);
                view.setTag(viewHolder);
            } else {
                view = convertView;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            String dialCode = list.get(position).csCountryDialCode;
            dialCode = dialCode.replace("-", "");
            holder.text_code.setText("+" + dialCode);
            holder.text_country_name.setText(list.get(position).csCountryName);
            // The flag is decoded from assets on every getView call, including for recycled rows,
            // with no bitmap caching.
            holder.img_country_flag.setImageBitmap(getBitmapFromAsset(list.get(position).csCountryCode));
            return view;
        }
    }
}
