/*
 * Shows a form for sending an enquiry about a listing. The recipient, subject, listing id and
 * listing type come from the launching intent, and the enquirer's name, email and phone are
 * prefilled from AppConstants.appContact. Tapping Send validates the fields, then a worker thread
 * PUTs a JSON body to the /emaillisting endpoint. The outcome is posted to a Handler, which
 * dismisses the progress dialog and then either closes the screen or shows a message. The
 * contact-type spinner and contactTypeList share positions, so selectedContactType is always
 * looked up by the selected row index.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener{

    EditText editTo, editSubject, editMessage, editEnquirerName, editEnquirerEmail, editEnquirerPhone;
    Button btnCancel, btnSend;
    ImageView btnBack;

    Spinner spinnerEmailContactType;
    View layoutEmailContactSpinner;

    DrawerLayout drawer;
    View menu_navigation;
    View navigation;
    BottomNavigationBar bottomNavigationBar = null;

    ProgressDialog progressDialog = null;

    /**
     * Same object as this. The worker thread and the handler use it to reach resources and to show
     * dialogs.
     */
    SendEmailActivity myContext;
    /**
     * The order of entries fixes the spinner rows, because onItemSelected maps a position straight
     * back into this list.
     */
    List<OptionType> contactTypeList = new ArrayList<OptionType>();
    /**
     * Stays null until populateContactTypeSpinner sets the first entry. validateAndSendEmail reads
     * csOptionID without a null check, so it must be set before Send can be tapped.
     */
    OptionType selectedContactType = null;
    ArrayAdapter<String> contactTypeAdapter = null;

    /**
     * getStringExtra returns null for a missing extra, which replaces these "" defaults.
     */
    String csTo = "", csSubject = "", csListingId = "", csListingType = "";
    /**
     * csReqResponseId receives the chosen option's id, "1", "2" or "3", and is sent as
     * required_response_type.
     */
    String csMessage = "", csEnqName = "", csEnqEmail = "", csEnqPhone = "", csReqResponseId = "";

    /**
     * Runs on every resume and rebinds the bottom bar to this activity. It relies on myContext,
     * which init sets during onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_email);

        // The extras are read before init because init copies csTo and csSubject into the text
        // fields.
        csTo = getIntent().getStringExtra("To");
        csSubject = getIntent().getStringExtra("Subject");
        csListingId = getIntent().getStringExtra("ListingId");
        csListingType = getIntent().getStringExtra("ListingType");

        // init must run before MenuNavigationInit, which passes myContext into the panel.
        init();

        MenuNavigationInit();
    }

    void init() {
        myContext = this;

        editMessage = findViewById(R.id.editEmailMessage);
        editTo = findViewById(R.id.editEmailTo);
        editSubject = findViewById(R.id.editEmailSubject);
        editEnquirerEmail = findViewById(R.id.editEnquirersEmail);
        editEnquirerPhone = findViewById(R.id.editEnquirersPhone);
        editEnquirerName = findViewById(R.id.editEnquiresName);

        spinnerEmailContactType = findViewById(R.id.spinnerEmailContact);
        layoutEmailContactSpinner = findViewById(R.id.layoutEmailContactSpinner);

        btnCancel = findViewById(R.id.btnCancelEmail);
        btnSend = findViewById(R.id.btnSendEmail);
        btnBack = findViewById(R.id.btnBack);

        layoutEmailContactSpinner.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // The enquirer fields start from the stored app contact, and the phone number comes from
        // its contactInfo.
        csEnqName = AppConstants.appContact.getName();
        csEnqEmail = AppConstants.appContact.csUserName;
        csEnqPhone = AppConstants.appContact.contactInfo.csPhoneNumber;

        editTo.setText(csTo);
        editSubject.setText(csSubject);

        editEnquirerName.setText(csEnqName);
        editEnquirerEmail.setText(csEnqEmail);
        editEnquirerPhone.setText(csEnqPhone);

        // The recipient is shown but locked. The request built in sendEmail carries the listing id
        // and type, not this address.
        editTo.setEnabled(false);

        initContacyTypeList();
    }

    public void navigationBarInit(){
        navigation= findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        bottomNavigationBar.setRequiredSave(false);

        // The menu button toggles the drawer. drawer and menu_navigation are assigned in
        // MenuNavigationInit during onCreate, so they are set before this listener can fire.
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions optionSelected) {
            }
            @Override
            public void onMenuClick() {
                if(drawer.isDrawerOpen(menu_navigation)){
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    public void MenuNavigationInit(){
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        MenuNavigationPanel navigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        navigationPanel.navigationPanelInit();
        navigationPanel.setEventName("MY_HOME");
        navigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the wrapping layout forwards to performClick on the spinner, so the whole row
        // opens the dropdown.
        switch(v.getId()) {
            case R.id.btnCancelEmail:
                finish();
                break;
            case R.id.btnSendEmail:
                validateAndSendEmail();
                break;
            case R.id.layoutEmailContactSpinner:
                spinnerEmailContactType.performClick();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Three fixed options with ids "1" to "3". Their insertion order becomes spinner positions 0
     * to 2.
     */
    void initContacyTypeList() {
        contactTypeList.add(new OptionType("1", myContext.getResources().getString(R.string.id_contact_me_by_email)));
        contactTypeList.add(new OptionType("2", myContext.getResources().getString(R.string.id_call_me)));
        contactTypeList.add(new OptionType("3", myContext.getResources().getString(R.string.id_message_me_in_workapp)));

        initContactTypeAdapter();
    }

    void initContactTypeAdapter() {
        // The adapter starts empty and is filled from contactTypeList in
        // populateContactTypeSpinner.
        contactTypeAdapter = new ArrayAdapter<String>(myContext, R.layout.email_contact_type_spinner_text);
        spinnerEmailContactType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contactTypeList directly; for example, row 1 gives the
                // option with id "2".
                selectedContactType = contactTypeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        populateContactTypeSpinner();
    }

    void populateContactTypeSpinner() {
        // Clearing first means a repeated call rebuilds the rows instead of appending duplicates.
        contactTypeAdapter.clear();
        for (int i = 0; i < contactTypeList.size(); i++) {
            contactTypeAdapter.add(contactTypeList.get(i).csOptionName);
        }

        spinnerEmailContactType.setAdapter(contactTypeAdapter);
        spinnerEmailContactType.setSelection(0);
        // Set directly so a value exists at once, without waiting for the selection callback.
        selectedContactType = contactTypeList.get(0);
    }

    /**
     * Reads trimmed text and checks the message, name, email and phone in that order. The first
     * failure shows one message box and returns. For example, a message of "  " trims to "" and
     * triggers the message prompt before the other fields are checked.
     */
    void validateAndSendEmail() {
        csMessage = editMessage.getText().toString().trim();
        csSubject = editSubject.getText().toString().trim();
        csEnqPhone = editEnquirerPhone.getText().toString().trim();
        csEnqEmail = editEnquirerEmail.getText().toString().trim();
        csEnqName = editEnquirerName.getText().toString().trim();
        // Taken before validation. It depends on selectedContactType already being non-null.
        csReqResponseId = selectedContactType.csOptionID;

        if (CommonMethods.isEmpty(csMessage)) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_message), myContext);
            return;
        }

        if (CommonMethods.isEmpty(csEnqName)) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }

        // Email must pass isValidEmail, while phone only has to be non-empty.
        if (!CommonMethods.isValidEmail(csEnqEmail)) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_email_mandatory_enter_valid), myContext);
            return;
        }

        if (CommonMethods.isEmpty(csEnqPhone)) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_phone_number_valid), myContext);
            return;
        }

        sendEmail();
    }

    @Override
    public void onGetGeoLocation(JSONObject location) {

    }

    @Override
    public void onGetGeoLocationFailed(String message) {

    }

    public void sendEmail() {
        // The dialog cannot be cancelled, so the screen stays blocked until sendEmailHandler
        // dismisses it. Every message branch dismisses it first.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Network work runs off the main thread. It reads the cs* fields that validateAndSendEmail
        // filled just before this call.
        Thread userThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);

                try {
                    // Build the request parameters
                    JSONObject params = new JSONObject();
                    // The body has the shape {"data":{listing and enquirer fields}, "lang":code}.
                    JSONObject data = new JSONObject();

                    data.put("listing_type", csListingType);
                    data.put("listing_id", csListingId);
                    data.put("email_message", csMessage);
                    data.put("enq_name", csEnqName);
                    data.put("enq_email", csEnqEmail);
                    data.put("enq_phone", csEnqPhone);
                    data.put("required_response_type", csReqResponseId);

                    params.put("data", data);
                    params.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Send Email Param = " + params.toString());

                    // Send the data to the server
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/emaillisting", params.toString(), true);

                    // Only status 200 is parsed. Any other code posts -1, which shows "Failed!".
                    if (appResponse.getStatusCode() == 200) {
                        // Converting into Json object
                        String responseString = appResponse.getContentData();
                        JSONObject jsonObject = new JSONObject(responseString);
                        Log.e(AppConstants.TAG, responseString);
                        sendEmailHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        sendEmailHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    sendEmailHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        userThread.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views.
     */
    Handler sendEmailHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before branching, so the dialog closes for every result code.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jObject = (JSONObject) msg.obj;
                    // A "success" status, compared case-insensitively, closes the screen. Any
                    // other status text is shown as is. With no status, a Reason is shown, and
                    // with neither key nothing is shown.
                    if(jObject.has("status")) {
                        if(jObject.getString("status").equalsIgnoreCase("success")) {
                            finish();
                        } else {
                            CommonMethods.showMessageBox("", jObject.getString("status"), myContext);
                        }
                    } else if (jObject.has("Reason")) {
                        CommonMethods.showMessageBox("", jObject.getString("Reason"), myContext);
                    }
                } catch (JSONException e) {
                    // Reached if getString fails, and the JSON exception's message is shown to the
                    // user.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String errorMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMessage, myContext);
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", "Failed!", myContext);
            }
        }
    };
}
