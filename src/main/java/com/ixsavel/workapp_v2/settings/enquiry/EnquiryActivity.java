/*
 * Shows the enquiries received for one listing, given by id, name and OptionType in the starting
 * intent. init binds the views and, when a listing type was passed, calls geEnquiryData, which
 * shows a blocking progress dialog and sends the request from a worker thread. The worker posts
 * the outcome to getEnquiryDataHandler on the main thread, which rebuilds the shared enquiries
 * list and calls initEnquiryAdapter to show the list or the empty-state text. progressDialog also
 * marks that a load is live: onDestroy nulls it and drops queued messages so a late result changes
 * nothing.
 */
package com.ixsavel.workapp_v2.settings.enquiry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryActivity extends Activity implements View.OnClickListener {
    TextView textEnquiryName;
    TextView textEnquiryType;
    RecyclerView EnquiryList;
    ImageView btn_back;
    EnquiryActivity myContext;
    View navigation;
    ProgressDialog progressDialog = null;
    BottomNavigationBar bottomNavigationBar = null;
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;
    String csListingId = "";
    String csListingName = "";
    OptionType listingType = null;
    ArrayList<Enquiry> enquiries = new ArrayList<>();
    private TextView textNoEnquiry;


    /**
     * This handler is created on the main thread, so it lets the worker thread hand results back
     * to code that touches views. what 1 carries the parsed JSON, 0 carries error text, also for
     * a non-OK HTTP status.
     */
    @SuppressLint("HandlerLeak")
    Handler getEnquiryDataHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            // A result that arrives after the activity is destroyed is ignored.
            if (progressDialog == null) {
                return;
            }
            progressDialog.dismiss();
            // The list is emptied before parsing, so an error status or a "result" reply leaves it
            // empty and the empty-state text shows. If a JSONException hits entry 3, entries 0 to
            // 2 stay in the list and are shown after the message box.
            enquiries.clear();
            if (msg.what == 1) {
                try {
                    JSONObject jsonData = (JSONObject) msg.obj;
                    // A reply has either an "enquiries" array or a "result" object with a reason;
                    // with neither, nothing is added and no message appears.
                    if (jsonData.has("enquiries")) {
                        JSONArray arrEnquiries = jsonData.getJSONArray("enquiries");

                        for (int i = 0; i < arrEnquiries.length(); i++) {
                            JSONObject jsonEnquiry = arrEnquiries.getJSONObject(i);

                            // getString and getLong throw when a key is missing, so every key read
                            // here is required for every entry. The local csListingId shadows the
                            // activity field, which keeps the id the request was made with.
                            String csListingId = jsonEnquiry.getString("SourceItemId");//SourceItemId
                            String csActivityTrackingId = jsonEnquiry.getString("ActivityTrackingId");//ActivityTrackingId
                            String csVisitorUserId = jsonEnquiry.getString("VisitorUserId"); //VisitorUserId
                            String csVisitorFirstName = jsonEnquiry.getString("visitorFirstName");//visitorFirstName
                            String csVisitorLastName = jsonEnquiry.getString("visitorLastName");//visitorLastName
                            String csVisitorCountryName = jsonEnquiry.getString("visitorCountryName");//visitorCountryName
                            String csActivityTypeId = jsonEnquiry.getString("ActivityTypeId");//ActivityTypeId =1 MESSAGE,2 CALL,3 WEBSITE,4 SHARE,5 EMAIL
                            String csActivityTypeDesc = jsonEnquiry.getString("ActivityTypeDesc");//ActivityTypeDesc
                            String csActivityTypeReference = jsonEnquiry.getString("ActivityTypeReference"); //ActivityTypeReference

                            String csThreadId = jsonEnquiry.getString("threadId");//threadId
                            String csThreadType = jsonEnquiry.getString("threadType");//threadType
                            long nRecModDate = jsonEnquiry.getLong("RecModDate");//RecModDate

                            Enquiry enquiry = new Enquiry();
                            enquiry.csListingId = csListingId;
                            enquiry.csActivityTrackingId = csActivityTrackingId;
                            enquiry.csVisitorUserId = csVisitorUserId;
                            enquiry.csVisitorFirstName = csVisitorFirstName;
                            enquiry.csVisitorLastName = csVisitorLastName;
                            enquiry.csVisitorCountryName = csVisitorCountryName;
                            enquiry.csActivityTypeId = csActivityTypeId;
                            enquiry.csActivityTypeDesc = csActivityTypeDesc;
                            enquiry.csActivityTypeReference = csActivityTypeReference;
                            enquiry.csThreadId = csThreadId;
                            enquiry.csThreadType = csThreadType;
                            enquiry.nRecModDate = nRecModDate;

                            if (jsonEnquiry.has("visitorImage")) {
                                JSONObject visitorImage = jsonEnquiry.getJSONObject("visitorImage");
                                // The photo is optional, but once "small" is present, "medium" and
                                // "large" must be present too or the whole parse stops.
                                if (visitorImage.has("small")) {
                                    String small = visitorImage.getString("small");
                                    String medium = visitorImage.getString("medium");
                                    String large = visitorImage.getString("large");

                                    // small becomes the thumbnail, medium the medium path and
                                    // large the full image; the adapter draws csMediaFull.
                                    MediaInfo info = new MediaInfo();
                                    info.isImage = true;
                                    info.csMediaThumb = small;
                                    info.csMediumPath = medium;
                                    info.csMediaFull = large;
                                    enquiry.visitorImage = info;
                                }
                            }
                            enquiries.add(enquiry);
                        }

                    } else if (jsonData.has("result")) {
                        JSONObject jsonResult = jsonData.getJSONObject("result");
                        String code = jsonResult.getString("code");
                        String reason = jsonResult.getString("reason");
                        // Only the server's reason text is shown, with an empty title.
                        CommonMethods.showMessageBox("", reason, myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }

            // Runs on every path, success or error, so after the dialog closes the views always
            // match the list's current contents.
            initEnquiryAdapter();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enqury);
        // The caller must supply the extras csListingId, csListingName and listingType, the last
        // as a Serializable OptionType.
        Bundle intentBundle = getIntent().getExtras();
        csListingId = intentBundle.getString("csListingId");
        csListingName = intentBundle.getString("csListingName");
        listingType = (OptionType) intentBundle.getSerializable("listingType");

        init();
        navigationBarInit();
    }

    @Override
    protected void onDestroy() {
        // Nulling the dialog is what the handler checks first, so a reply arriving after this
        // point is ignored. Removing all messages also drops any result already queued, before the
        // activity is torn down.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        getEnquiryDataHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void init() {

        // myContext must be set first: the click listener, geEnquiryData and navigationBarInit all
        // use it.
        myContext = this;
        btn_back = (ImageView) findViewById(R.id.btn_back);
        textEnquiryType = findViewById(R.id.textEnquiryType);
        textEnquiryName = findViewById(R.id.textEnquiryName);
        EnquiryList = findViewById(R.id.EnquiryList);
        textNoEnquiry = findViewById(R.id.textNoEnquiry);
        btn_back.setOnClickListener(myContext);
        textEnquiryName.setText(csListingName);

        // Without a listing type no request is made, no dialog appears, and the list and
        // empty-state views keep their layout state.
        if (listingType != null) {
            // id_enquiries_for is a format string that takes the listing type's option name.
            String csEnquiryName = String.format(getResources().getString(R.string.id_enquiries_for), listingType.csOptionName);
            textEnquiryType.setText(csEnquiryName);
            geEnquiryData();
        }

    }

    /*
    * Initialise the bottom navigation bar
    * */
    public void navigationBarInit() {
        // Must run after init, because it passes myContext, which init sets.
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("RATINGS");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden on any click, before the id is checked; only the back button is
        // acted on.
        CommonMethods.hideSoftKeyboard(myContext);

        if (id == R.id.btn_back) {
            finish();
        }
    }

    public void geEnquiryData() {
        // Shown on the main thread before the worker starts. Its non-null value is what lets the
        // handler accept the result.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        // With cancel turned off, neither the back key nor a touch outside can close the dialog,
        // so the screen stays blocked until the handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The request runs on its own thread because Android rejects network calls on the main
        // thread; only the handler touches the views.
        Thread regThread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest upl = new HttpAppRequest(myContext);
                try {

                    JSONObject reqObj = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    JSONObject addressObject = new JSONObject();
                    // The body is {"data":{"entity_id":listing id,"entity_type":option
                    // id},"lang":language code}.
                    jsonData.put("entity_id", csListingId);
                    jsonData.put("entity_type", listingType.csOptionID);
                    reqObj.put("data", jsonData);
                    reqObj.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Param My Groups = " + reqObj.toString());

                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getactivitiesdetails";
                    AppResponse response = upl.putJSONData(url, reqObj.toString(), true);
                    // Only status 200 is parsed; any other status sends what 0 with the generic
                    // network failure text.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String result = response.getContentData();
                        Log.e(AppConstants.TAG, result);
                        // A body that is not a JSON object throws here and ends in the catch
                        // below, so the user sees the same network failure text.
                        JSONObject jsonResponse = new JSONObject(result);
                        getEnquiryDataHandler.obtainMessage(1, jsonResponse).sendToTarget();

                    } else {
                        getEnquiryDataHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    // Any failure in building, sending or parsing is reported through the handler
                    // as what 0, so the dialog is still dismissed.
                    e.printStackTrace();
                    String message = getResources().getString(R.string.id_network_response_failure);
                    getEnquiryDataHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });
        regThread.start();
    }

    void initEnquiryAdapter() {
        // Each call builds a new adapter and layout manager over the same enquiries list object,
        // replacing whatever the RecyclerView showed before.
        if (enquiries.size() > 0) {
            textNoEnquiry.setVisibility(View.GONE);
            EnquiryList.setVisibility(View.VISIBLE);
            EnquiryAdapter contactlistAdapter = new EnquiryAdapter(enquiries, myContext);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(myContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            EnquiryList.setLayoutManager(linearLayoutManager);
            EnquiryList.setAdapter(contactlistAdapter);
        }
        else {
            EnquiryList.setVisibility(View.GONE);
            textNoEnquiry.setVisibility(View.VISIBLE);
        }
    }


}
