/*
 * Registers a new account from values handed in through setInitValues, and shows a ten-second
 * progress bar while the request runs. startProgress starts a CountDownTimer and a background
 * thread. That thread sends the sign-up JSON to the "/regwizard" endpoint and never touches views;
 * it posts a result code to saveAccountHandler instead. On success the handler copies the returned
 * id, keys and ejabberd credentials into fields and into the shared AppConstants.appContact.
 * updateUserInfo then saves them to MyPreferences, may reset the local database, starts
 * MessageService and connects XMPP. Every outcome reaches the host through
 * OnFragmentInteractionListener.continueButtonPressed, so setListener must be called before the
 * fragment is used.
 */
package com.ixsavel.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.database.DatabaseManager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.MessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFragment extends Fragment {


    /**
     * Bar filled step by step by the timer in startTimer, and forced to 100 once the server
     * answers.
     */
    ProgressBar progress;
    ProgressDialog progressDialog;
    /**
     * parentContext is the fragment's own context; myContext is the application context, used by
     * the worker thread, preferences, the database and the service start.
     */
    private Context parentContext, myContext;
    private View parentView;


    /**
     * The first group of values comes from setInitValues; csUserID, the two keys and the ejabberd
     * id and password stay empty until a successful response fills them in saveAccountHandler.
     */
    String csFBId = "", csUserID = "", csFirstName = "", csLastName = "", csEmailAddress = "", csPassword = "", csCountryName = "", csCountryCode = "", csPhoneNumber = "",
            csDialCode = "", csPublicKey = "", csPrivateKey = "", csEJaberId = "", csEJaberPassword = "", csLocation = "", csLatitude = "", csLongitude = "";

    int current_selected_year = 0;
    boolean isMale = true;
    boolean isRegistrationEnd = false;

    /**
     * Must be called before startProgress, because RegisterAccount and updateUserInfo read only
     * these fields; RegisterAccount itself prepends csDialCode to csPhoneNumber.
     */
    public void setInitValues(String csFBId,String csFirstName,String csLastName,String csEmailAddress,
                              String csPassword,String csCountryName,String csCountryCode,String csPhoneNumber,
                              String csDialCode,String csLocation,String csLatitude,String csLongitude,int current_selected_year,boolean isMale)
    {
        this.csFBId = csFBId;
        this.csFirstName = csFirstName;
        this.csLastName = csLastName;
        this.csEmailAddress = csEmailAddress;
        this.csPassword = csPassword;
        this.csCountryName = csCountryName;
        this.csCountryCode = csCountryCode;
        this.csPhoneNumber = csPhoneNumber;
        this.csDialCode = csDialCode;
        this.csLocation = csLocation;
        this.csLatitude = csLatitude;
        this.csLongitude = csLongitude;
        this.current_selected_year = current_selected_year;
        this.isMale = isMale;
    }


    MessageModuleParser messageModuleParser;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public CreateAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CreateAccountFragment.
     */
    public static CreateAccountFragment newInstance(String param1, String param2) {
        CreateAccountFragment fragment = new CreateAccountFragment();
        // The two strings travel in the arguments Bundle, and onCreate reads them back into
        // mParam1 and mParam2.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_creat_account, container, false);
        // init looks up views in parentView, so it can run only after inflation.
        init();
        return parentView;
    }

    /**
     * Forwards to the listener only if one was set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike onButtonPressed this does not check mListener, so setListener must have been
        // called before the fragment becomes visible.
        if (isVisibleToUser) {
            mListener.hideSoftKeyBoard();
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void init() {
        parentContext = getContext();
        // getActivity() must be non-null here, which holds while an attached fragment is creating
        // its view.
        myContext = getActivity().getApplicationContext();
        progress = (ProgressBar) parentView.findViewById(R.id.progress);
        // Returning false tells the framework the bar does not accept drag events.
        progress.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
    }

    /**
     * The timer is started first because saveAccountHandler cancels countDowntimer, which stays
     * null until startTimer assigns it.
     */
    public void startProgress() {
        startTimer();
        RegisterAccount();
    }

    /**
     * Created anew on each startTimer call and cancelled by saveAccountHandler for any result
     * code.
     */
    CountDownTimer countDowntimer = null;

    public void startTimer() {
        // Ten seconds in total with a tick every 100 ms, so the bar moves about one step per tick.
        countDowntimer = new CountDownTimer(10000, 100) {
            public void onTick(long millisUntilFinished) {
                // Elapsed milliseconds divided by 100, so the value runs from 0 toward 100; for
                // example 7500 ms left gives (10000 - 7500) / 100 = 25.
                int progreee = (int) (10000 - millisUntilFinished) / 100;
                progress.setProgress(progreee);
            }

            public void onFinish() {
                // Ticks can stop short of the last step, so the end sets the full value
                // explicitly.
                progress.setProgress(100);
            }
        };
        countDowntimer.start();
    }


    /**
     * Runs the network call off the calling thread and reports back only through
     * saveAccountHandler. what 1 carries the parsed response, -1 marks a non-200 status, and 0
     * carries a network-failure string for any exception, including an unparsable body.
     */
    public void RegisterAccount() {
        new Thread(new Runnable() {
            public void run() {

                HttpAppRequest objHttp = new HttpAppRequest(myContext);

                try {

                    // Stores the combined number back in the field, so "mobilenumber" and the
                    // value later saved by updateUserInfo both include the dial code; for example
                    // dial code "91" and number "12345" become "9112345".
                    csPhoneNumber = csDialCode + csPhoneNumber;

                    JSONObject objJsonParams = null;
                    JSONObject objSubJSON = new JSONObject();
                    JSONObject objGeneralJSON = new JSONObject();

                    objSubJSON.put("fbid", csFBId);
                    objSubJSON.put("firstname", csFirstName);
                    objSubJSON.put("lastname", csLastName);
                    objSubJSON.put("username", csEmailAddress);
                    objSubJSON.put("dialing_code", csDialCode);
                    objSubJSON.put("mobilenumber", csPhoneNumber);
                    objSubJSON.put("latitude", csLatitude);
                    objSubJSON.put("longitude", csLongitude);
                    objSubJSON.put("address", csLocation);
                    objSubJSON.put("password", csPassword);
                    objSubJSON.put("pwverify", csPassword);

                    // The from_app value depends only on the isTablet boolean resource for the
                    // current configuration.
                    if(myContext.getResources().getBoolean(R.bool.isTablet)) {
                        objSubJSON.put("from_app", "6");
                    }
                    else{
                        objSubJSON.put("from_app", "2");
                    }

                    // Body shape is {"data": {...fields...}, "lang": code}.
                    objGeneralJSON.put("data", objSubJSON);
                    objGeneralJSON.put("lang", CommonMethods.getLangCode());

                    // Sent to the base URL of WorkAppApplication.RELEASE_MODE plus "/regwizard";
                    // only HTTP 200 is treated as an answer worth reading.
                    AppResponse objCipherResponse = objHttp.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/regwizard", objGeneralJSON.toString(), true);

                    if (objCipherResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        // Reads the whole body line by line, rejoins the lines with the platform
                        // separator, and closes the reader even if a read throws.
                        BufferedReader in = new BufferedReader(new InputStreamReader(objCipherResponse.getContent()));
                        String line = "";
                        StringBuffer response = new StringBuffer("");
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = in.readLine()) != null) {
                                response.append(line + NL);
                            }
                        } finally {
                            in.close();
                        }

                        String result = response.toString();
                        // A body that is not a JSON object throws here and falls to the catch,
                        // which reports it as a network failure.
                        objJsonParams = new JSONObject(result);

                        saveAccountHandler.obtainMessage(1, objJsonParams).sendToTarget();
                    } else {
                        saveAccountHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Message code 0 with the text as obj; the handler passes it straight to the
                    // listener.
                    saveAccountHandler.obtainMessage(0, errorMessage)
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment and runs handleMessage there, where views may be touched.
     */
    Handler saveAccountHandler = new Handler() {
        public void handleMessage(Message msg) {

            // For every result code the bar animation stops and the bar shows full before any
            // branching.
            countDowntimer.cancel();
            progress.setProgress(100);
            if (msg.what == 1) {
                try {
                    Thread.currentThread().sleep(1000);
                    JSONObject objJsonObject = (JSONObject) msg.obj;
                    // A body without "result", or a failed status without "code", ends here with
                    // no listener call.
                    if (objJsonObject.has("result")) {
                        objJsonObject = objJsonObject.getJSONObject("result");
                        // The status is compared case-insensitively. "userdata" must then carry
                        // id, public_key and private_key, or a JSONException reaches the listener
                        // as a failure. The two ejabberd fields are optional and keep their
                        // previous values when absent.
                        if (objJsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONObject objDataJson = objJsonObject.getJSONObject("userdata");
                            csUserID = objDataJson.getString("id");
                            csPublicKey = objDataJson.getString("public_key");
                            csPrivateKey = objDataJson.getString("private_key");
                            if (objDataJson.has("ejabberd_id"))
                                csEJaberId = objDataJson.getString("ejabberd_id");
                            if (objDataJson.has("ejabberd_password"))
                                csEJaberPassword = objDataJson.getString("ejabberd_password");

                            // The shared contact receives the keys and XMPP credentials here, and
                            // updateUserInfo writes the same values again along with the rest of
                            // the profile.
                            AppConstants.appContact.csPublicKey = csPublicKey;
                            AppConstants.appContact.csPrivateKey = csPrivateKey;
                            // The stored id is whatever MyXMPP.createEntityBareJID returns for the
                            // raw ejabberd id.
                            AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
                            AppConstants.appContact.csEJabberedPassword = csEJaberPassword;
                            AppConstants.appContact.csEmail = csEmailAddress;

                            progress.setProgress(100);
                            updateUserInfo();
                        } else {
                            if (objJsonObject.has("code")) {
                                String errorMessage = objJsonObject.getString("reason");
                                // The failure text shown to the host is the server's "reason".
                                mListener.continueButtonPressed(false, errorMessage);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any parsing or later failure, including one thrown inside updateUserInfo, is
                    // reported with the exception message.
                    mListener.continueButtonPressed(false, e.getMessage());
                } catch (Exception e1) {
                    mListener.continueButtonPressed(false, e1.getMessage());
                }

            } else if (msg.what == 0)
            {
                String csErrorMessage = (String) msg.obj;
                mListener.continueButtonPressed(false, csErrorMessage);
            }
            else if(msg.what == -1)
            {
                // A non-200 status fails with an empty message, so the host gets no server text.
                mListener.continueButtonPressed(false, "");
            }
        }
    };

    /**
     * Called only from saveAccountHandler after a success. Saves the session to preferences,
     * mirrors it into AppConstants.appContact, prepares local storage and messaging, then signals
     * success.
     */
    public void updateUserInfo() {

        MyPreferences objPreferences = new MyPreferences(myContext);

        objPreferences.updateFaceBookId(csFBId);
        objPreferences.updateUserId(csUserID);
        objPreferences.updateUserName(csEmailAddress);
        objPreferences.updatePassword(csPassword);

        objPreferences.updateDialCode(csDialCode);
        objPreferences.updateMobileNumber(csPhoneNumber);

        objPreferences.updatePublicKey(csPublicKey);
        objPreferences.updatePrivateKey(csPrivateKey);

        objPreferences.updateJabberID(csEJaberId);
        objPreferences.updateJabberPassword(csEJaberPassword);

        // Names count as added only when both are non-null, non-empty and not the literal text
        // "null"; for example first "Ann" with last "" fails, so isDetailAdded is false and
        // neither name is saved.
        if (csFirstName != null && csLastName != null && !csFirstName.equalsIgnoreCase("null")  && !csLastName.equalsIgnoreCase("null")
                && csFirstName.length() > 0 && csLastName.length() > 0) {
            AppConstants.appContact.isDetailAdded = true;
            AppConstants.appContact.csFirstName = csFirstName;
            AppConstants.appContact.csLastName = csLastName;
            objPreferences.updateFirstName(csFirstName);
            objPreferences.updateLastName(csLastName);
            objPreferences.updateIsDetailAdded(true);
        } else {
            AppConstants.appContact.isDetailAdded = false;
            objPreferences.updateIsDetailAdded(false);
        }

        // Marks the session as logged in with the remember flag cleared.
        objPreferences.updateIsRemember(false);
        objPreferences.updateIsLoggedIn(true);


        AppConstants.appContact.csFBUserID = csFBId;
        // csUserID must be in appContact before the isUserDataExist check below, which reads it
        // from there.
        AppConstants.appContact.csUserID = csUserID;
        AppConstants.appContact.csUserName = csEmailAddress;
        AppConstants.appContact.csPassword = csPassword;
        AppConstants.appContact.csPublicKey = csPublicKey;
        AppConstants.appContact.csPrivateKey = csPrivateKey;

        // A fresh ContactInfo replaces any earlier one and holds only the email, the dial code and
        // the combined phone number.
        ContactInfo contactInfo = new ContactInfo();

        contactInfo.csEmailAddress = csEmailAddress;
        contactInfo.csDialCode = csDialCode;
        contactInfo.csPhoneNumber = csPhoneNumber;

        AppConstants.appContact.contactInfo =  contactInfo;

        AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
        AppConstants.appContact.csEJabberedPassword = csEJaberPassword;
        AppConstants.appContact.csEmail = csEmailAddress;

        messageModuleParser = new MessageModuleParser(myContext);

        // When the local database holds no data for this user id, it is initialised and reset
        // before the messaging service starts.
        if (!(messageModuleParser.isUserDataExist(AppConstants.appContact.csUserID))) {
            DatabaseManager.init(myContext);
            DatabaseManager.getInstance().getHelper().resetDB();
        }

        // The service start and XMPP connection come after the credentials are saved and the
        // shared contact is filled.
        Intent mServiceIntent = new Intent(myContext, MessageService.class);
        myContext.startService(mServiceIntent);

        WorkAppApplication.getInstance().ConnectXMPP();

        // Success is signalled last, once all state is in place.
        mListener.continueButtonPressed(true, "");
    }


    /**
     * Callbacks the host implements. continueButtonPressed gets true with an empty message on
     * success, and false with a message, possibly empty, on each failure path.
     */
    public interface OnFragmentInteractionListener {
        void hideSoftKeyBoard();
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(boolean isSuccess,String errorMessage);
    }
}
