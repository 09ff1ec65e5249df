/*
 * Runs the final step of account registration. startProgress starts a ten second progress
 * animation and sends the collected sign-up data as JSON from a worker thread, and
 * saveAccountHandler receives the outcome as a message on the thread that built the fragment. On
 * success, the returned id, keys and jabber credentials are written both to MyPreferences and to
 * the shared AppConstants.appContact. The local database is reset when it holds no data for that
 * user, MessageService is started and the listener is told true. Other outcomes report false with
 * a message, except a gen_update code, which shows an update box instead. setInitValues and
 * setListener must be called, and the view created, before startProgress.
 */
package com.ixsavel.workapp_v2.signup;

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

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.DatabaseManager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.MessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xmpp.MyXMPP;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * setInitValues supplies the sign-up values. csUserID, the keys and the jabber fields are
     * filled from the server reply. Once RegisterAccount runs, csPhoneNumber holds the dial code
     * prefix, so later readers see the combined number.
     */
    String csAppleId="", csFBId="", csGoogleId="", csUserID="", csFirstName="", csLastName="",csEmailAddress = "", csPassword = "",csCountryName = "", csCountryCode = "",
            csPhoneNumber = "", csDialCode = "",  csPublicKey = "", csPrivateKey = "", csEJaberId = "", csEJaberPassword = "", csLocation = "", csLatitude = "", csLongitude = "",csProfileVisibility="";
    int current_selected_year =0;
    boolean isMale = true;

    private OnFragmentInteractionListener mListener;

    ProgressBar progress;

    boolean isRegistrationEnd = false;
    CountDownTimer countDowntimer=null;
    ProgressDialog progressDialog;
    private View parentView;
    private Context parentContext, myContext;
    MessageModuleParser messageModuleParser;
    private AddressInfo addressInfo;

    /**
     * Created with no Looper, so it handles messages on the thread that constructed the fragment.
     * msg.what is 1 for a parsed reply to an HTTP 200, 0 for an exception text, and -1 for any
     * other status code.
     */
    Handler saveAccountHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Assumes startTimer ran first, as startProgress ensures; otherwise countDowntimer is
            // null here. Cancelling stops onTick from lowering the bar after it is set to 100.
            countDowntimer.cancel();
            progress.setProgress(100);
            JSONObject resultObject;
            if(msg.what == 1) {
                try {
                    // Holds the handler's thread for one second, with the bar at 100, before the
                    // reply is read.
                    Thread.sleep(1000);
                    resultObject = (JSONObject) msg.obj;

                    if(resultObject.has("result")) {

                        JSONObject result = resultObject.getJSONObject("result");

                        // If the status is not success and there is no "code", or the reply has no
                        // "result" at all, the listener is told of a failure with an empty message.
                        if(result.getString("status").equalsIgnoreCase("success")) {
                            JSONObject userData = result.getJSONObject("userdata");

                            // getString throws JSONException if id or either key is missing, and
                            // the catch below passes that text to the listener as a failure. The
                            // jabber fields are optional and keep their previous value when
                            // absent.
                            csUserID = userData.getString("id");
                            csPublicKey = userData.getString("public_key");
                            csPrivateKey = userData.getString("private_key");
                            if(userData.has("ejabberd_id"))
                                csEJaberId = userData.getString("ejabberd_id");
                            if(userData.has("ejabberd_password"))
                                csEJaberPassword = userData.getString("ejabberd_password");

                            AppConstants.appContact.csPublicKey = csPublicKey;
                            AppConstants.appContact.csPrivateKey = csPrivateKey;
                            // createEntityBareJID receives an empty string when the reply had no
                            // ejabberd_id.
                            AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
                            AppConstants.appContact.csEJabberedPassword = csEJaberPassword;
                            AppConstants.appContact.csEmail=csEmailAddress;

                            progress.setProgress(100);

                            updateUserInfo();

                        } else {

                            if (result.has("code")) {

                                String csCode = result.getString("code");
                                // reason is required whenever code is present; without it
                                // getString throws and the exception text goes to the listener.
                                String opCode = result.getString("reason");

                                // For gen_update the update box is shown and the listener is not
                                // called, so the caller gets no result for this attempt.
                                if (csCode.equalsIgnoreCase("gen_update"))
                                    CommonMethods.showUpdateMessageBox("", opCode, myContext);
                                else {
                                    mListener.continueButtonPressed(false, opCode);
                                }
                            } else {
                                mListener.continueButtonPressed(false, "");
                            }
                        }
                    } else {
                        mListener.continueButtonPressed(false, "");
                    }
                } catch (JSONException e) {
                    mListener.continueButtonPressed(false, e.getMessage());
                } catch (Exception e) {
                    mListener.continueButtonPressed(false, e.getMessage());
                }
            } else if(msg.what == 0) {
                String response = (String) msg.obj;
                mListener.continueButtonPressed(false, response);
            }else if(msg.what == -1) {
                mListener.continueButtonPressed(false, "");
            }
        }
    };


    public CreateAccountFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments are stored in a Bundle so they survive recreation of the fragment; onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static CreateAccountFragment newInstance(String param1, String param2) {
        CreateAccountFragment fragment = new CreateAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only copies the values and checks none of them. It must be called before startProgress,
     * since RegisterAccount and updateUserInfo read these fields.
     */
    public void setInitValues(String csFBId, String csGoogleId,String csAppleId, String csFirstName, String csLastName, String csEmailAddress, String csPassword, String csCountryName,
                              String csCountryCode, String csPhoneNumber, String csDialCode, String csLocation, String csLatitude, String csLongitude,String csProfileVisibility,
                              int current_selected_year, boolean isMale, AddressInfo addressInfo) {
        this.csFBId = csFBId;
        this.csGoogleId = csGoogleId;
        this.csAppleId = csAppleId;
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
        this.csProfileVisibility=csProfileVisibility;
        this.current_selected_year = current_selected_year;
        this.isMale = isMale;
        this.addressInfo = addressInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_creat_account,
                container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Hides the keyboard each time the fragment becomes visible, if a listener is set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(mListener != null) {
                mListener.hideSoftKeyBoard();
            }
        }
    }


    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Called from onCreateView, so myContext and progress exist only after the view is created,
     * and getActivity() must be non-null at that point. The application context is kept, not the
     * activity.
     */
    public void init() {
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();

        progress = (ProgressBar)parentView.findViewById(R.id.progress);
        // Returning false means the bar does not accept drag events.
        progress.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
    }

    public interface OnFragmentInteractionListener {
        public void continueButtonPressed(boolean status, String message);
        public void hideSoftKeyBoard();
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * The timer starts first, so countDowntimer exists before the handler can cancel it.
     */
    public void startProgress() {
       startTimer();
       RegisterAccount();
    }

    public void startTimer() {
        // Ten seconds in 100 ms ticks, and the bar shows elapsed time as a percentage. For
        // example, 7500 ms left gives (10000 - 7500) / 100 = 25.
        countDowntimer = new CountDownTimer(10*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                int i = (int)(10 * 1000 - millisUntilFinished) / 100;
                progress.setProgress(i);
            }
            @Override
            public void onFinish() {
                // Reached only if no reply message cancelled the timer within ten seconds; the
                // request itself keeps running.
                progress.setProgress(100);
            }
        }.start();
    }

    /**
     * Builds and sends the request on a new thread and never touches views directly; every outcome
     * goes back through saveAccountHandler.
     */
    public void RegisterAccount() {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                AppResponse res;
                try {
                    // Prefixes the dial code in place, so "+44" and "7700900" become "+447700900".
                    // A second call would prefix it again.
                    csPhoneNumber = csDialCode + csPhoneNumber;

                    JSONObject rootObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject memberObject = new JSONObject();
                    // Fields are sent even when empty, and the password is sent twice, as password
                    // and pwverify.
                    dataObject.put("fbid", csFBId);
                    dataObject.put("googleid",csGoogleId);
                    dataObject.put("appleid",csAppleId);
                    dataObject.put("firstname", csFirstName);
                    dataObject.put("lastname", csLastName);
                    dataObject.put("username", csEmailAddress);
                    dataObject.put("dialing_code", csDialCode);
                    dataObject.put("mobilenumber", csPhoneNumber);
                    dataObject.put("latitude", csLatitude);
                    dataObject.put("longitude", csLongitude);
                    dataObject.put("address", csLocation);
                    dataObject.put("country", addressInfo.csCountry);
                    dataObject.put("city", addressInfo.csCity);
                    dataObject.put("state", addressInfo.csState);
                    dataObject.put("area", addressInfo.csArea);
                    dataObject.put("postal_code", addressInfo.csPostalCode);
                    dataObject.put("password", csPassword);
                    dataObject.put("pwverify", csPassword);

                    dataObject.put("profile_visibility",csProfileVisibility);




                // Chooses the from_app value by the isTablet resource of the current
                // configuration.
                if(myContext.getResources().getBoolean(R.bool.isTablet)){
                    dataObject.put("from_app", "6");
                }else {
                    dataObject.put("from_app", "2");
                }

                // The final body has the shape {"data": {...}, "lang": code}.
                rootObject.put("data", dataObject);
                rootObject.put("lang", CommonMethods.getLangCode());

                String sr = rootObject.toString();
                // Sent through putJSONData to the regwizard path of the release mode base URL; the
                // call blocks this worker thread until it returns.
                res = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/regwizard", sr, true);

                if (res.getStatusCode() == 200) {

                    String response = res.getContentData();

                    // the response carries the private key and jabber password, so it is not logged
                    Logger.writeErrorLog(myContext, "response of wizard api received");

                    // A body that is not valid JSON throws here and is reported as the network
                    // failure message.
                    JSONObject resultObject = new JSONObject(response);

                    saveAccountHandler.obtainMessage(1, resultObject).sendToTarget();

                } else {
                    // Any status other than 200 reports failure with an empty message, and the
                    // body is not read.
                    saveAccountHandler.sendEmptyMessage(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The application context's resources stay usable after the fragment is detached.
                // Every exception above, including a missing addressInfo, is reported with this
                // network failure text.
                String response = myContext.getResources().getString(R.string.id_network_response_failure);
                saveAccountHandler.obtainMessage(0, response).sendToTarget();
            }

            }
        });

        thread.start();
    }


    /**
     * Runs on the handler's thread after a success reply and is the only path that reports true to
     * the listener.
     */
    public void updateUserInfo()
    {
        MyPreferences myPreferences=new MyPreferences(myContext);
        myPreferences.updateFaceBookId(csFBId);
        myPreferences.updateGooglePlusId(csGoogleId);
        myPreferences.updateUserId(csUserID);
        myPreferences.updateUserName(csEmailAddress);
        myPreferences.updatePassword(csPassword);
        myPreferences.updateDialCode(csDialCode);
        myPreferences.updateMobileNumber(csPhoneNumber);

        myPreferences.updatePublicKey(csPublicKey);
        myPreferences.updatePrivateKey(csPrivateKey);
        myPreferences.updateJabberID(csEJaberId);
        myPreferences.updateJabberPassword(csEJaberPassword);

        // The names count only when both are non-null, non-empty and not the literal text null.
        // For example, "Ana" with "" leaves isDetailAdded false and stores neither name.
        if (csFirstName!=null && csLastName!=null && !csFirstName.equalsIgnoreCase("null") && !csLastName.equalsIgnoreCase("null") && csFirstName.length() > 0 && csLastName.length() > 0) {
            AppConstants.appContact.isDetailAdded = true;
            AppConstants.appContact.csFirstName = csFirstName;
            AppConstants.appContact.csLastName = csLastName;
            myPreferences.updateFirstName(csFirstName);
            myPreferences.updateLastName(csLastName);
            myPreferences.updateIsDetailAdded(true);
        } else {
            AppConstants.appContact.isDetailAdded = false;
            myPreferences.updateIsDetailAdded(false);
        }

        // Marks the user as logged in but not remembered.
        myPreferences.updateIsRemember(false);
        myPreferences.updateIsLoggedIn(true);

        AppConstants.appContact.csFBUserID=csFBId;
        AppConstants.appContact.csUserID=csUserID;
        AppConstants.appContact.csUserName=csEmailAddress;
        AppConstants.appContact.csPassword=csPassword;
        AppConstants.appContact.contactInfo.csDialCode=csDialCode;
        AppConstants.appContact.contactInfo.csPhoneNumber=csPhoneNumber;

        AppConstants.appContact.csPublicKey = csPublicKey;
        AppConstants.appContact.csPrivateKey = csPrivateKey;
        AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
        AppConstants.appContact.csEJabberedPassword = csEJaberPassword;
        AppConstants.appContact.csEmail=csEmailAddress;

        messageModuleParser = new MessageModuleParser(myContext);

        // Local data is wiped when nothing is stored for the new user id. DatabaseManager.init
        // must run before getInstance.
        if (!messageModuleParser.isUserDataExist(AppConstants.appContact.csUserID)) {
            DatabaseManager.init(myContext);
            DatabaseManager.getInstance().getHelper().resetDB();
        }


        Intent intent = new Intent(myContext, MessageService.class);
        // The service is started only after preferences and appContact hold the jabber
        // credentials.
        myContext.startService(intent);

        // mListener is called without a null check, so setListener must have been called
        // beforehand.
        mListener.continueButtonPressed(true, "");

    }

}
