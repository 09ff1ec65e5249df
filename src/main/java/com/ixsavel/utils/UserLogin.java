/*
 * Signs a user in to the app's backend with an email and password or with a Google, Facebook or
 * Apple identity, then loads the returned profile into the app-wide contact and preferences and
 * starts messaging. Each Login method shows a progress dialog, builds a JSON body made of a "data"
 * object and a "lang" code, and sends it from a worker thread through HttpAppRequest.putJSONData.
 * The worker posts the outcome to loginHandler or RegistrationHandler. loginHandler copies the
 * user data into fields and routes to terms acceptance, email verification, a password reset or
 * updateUserInfo. updateUserInfo saves everything, seeds the local database, starts MessageService
 * and XMPP, and calls the listener. Because instance fields carry state between these steps,
 * setListener must be called before a login can reach updateUserInfo.
 */
package com.ixsavel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.iid.InstanceID;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.database.DatabaseManager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.MessageService;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.reset_password.ResetPasswordNewActivity;
import com.ixsavel.workapp_v2.signup.SignUpActivity;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin {

    /**
     * One dialog reference is shared by every network operation. Each operation replaces it when
     * it starts, and the handler that receives the result dismisses whichever dialog is stored
     * here at that moment. Every caller assigns it before posting, so loginHandler,
     * ResendEmailHandler and agreeTermsConditionsHandler can dismiss it without a null check.
     */
    ProgressDialog progressDialog;
    /**
     * Used for resources, dialogs, activity starts and HttpAppRequest. Alert and progress dialogs
     * are shown against it, so it has to be an Activity that is still alive when a worker's result
     * arrives.
     */
    Activity myContext;

    /**
     * These start as empty strings, so equalsIgnoreCase and length calls are safe from null until
     * the server replaces them. loginHandler fills most of them, and updateUserInfo and
     * agreeTermsConditionsHandler copy them into preferences and AppConstants.appContact.
     * csRegistrationID caches the push token so later logins skip the token lookup.
     */
    String csRegistrationID = "", csFBUserID = "", csGoogleUserID = "", csUserID = "", csFirstName = "", csLastName = "", csDialUpCode = "", csMobileNumber = "", csEmailAddress = "", csPassword = "",csPublicKey = "",csPrivateKey="";
    MessageModuleParser messageModuleParser;
    /**
     * Set only through updateUserInfo(boolean, boolean) and read only by updateUserInfo(). Both
     * default to false, which means "not remembered" and "no post-login navigation" when the
     * caller never sets them.
     */
    boolean isRememberMe, isNewUser;
    String csGender = "", csLatitude = "", csLongitude = "";
    String csCountry = "", csArea = "", csState = "", csCity = "", csPostalCode = "", csAppleUserID = "";
    /**
     * Filled from "ejabberd_id" and "ejabberd_password" in the login response. They become the
     * XMPP credentials on the app contact and in preferences.
     */
    String csEJaberId = "", csEJaberPassword = "";
    /**
     * Stays 0 when the response has no "age". That 0 is what gets reported to FlurryAgent.setAge.
     */
    int nAge = 0;
    LayoutInflater inflater;
    /**
     * Stays null until setListener runs. updateUserInfo and agreeTermsConditionsHandler call it
     * without a null check.
     */
    private UserLoginListener userLoginListener = null;
    /**
     * May be null when the single-argument constructor is used. It is only handed to
     * CommonMethods.openLoginActivity from the "email already registered" dialogs.
     */
    ActivityResultLauncher<Intent> loginActivityResult;

    /**
     * The Handler fields are created with the no-argument constructor during field initialisation,
     * before this body runs. The constructing thread therefore needs a Looper, and all worker
     * results are delivered back on that thread, where dialogs and activity starts happen.
     */
    public UserLogin(ActivityResultLauncher<Intent> loginActivityResult, Activity context) {
        myContext = context;
        messageModuleParser = new MessageModuleParser(myContext);
        inflater = (LayoutInflater) myContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.loginActivityResult = loginActivityResult;
    }

    // v1 LoginActivity has no login launcher; openLoginActivity then gets null.
    public UserLogin(Activity context) {
        this(null, context);
    }

    /**
     * Looks up a push token from InstanceID and caches it in csRegistrationID. The login workers
     * call it off the main thread. On any exception it prints the trace and returns an empty
     * string, leaving the cached value unchanged, so the request then carries "" as device_id.
     */
    public String getRegisterGCM() {
        String registrationID = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(myContext);
            registrationID = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);
            csRegistrationID = registrationID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registrationID;
    }

    /**
     * Only records the two flags. Call it before a login finishes, because updateUserInfo() reads
     * isRememberMe to set the remember preference and isNewUser to decide whether to navigate.
     */
    public void updateUserInfo(boolean isRememberMe, boolean isNewUserAccount) {
        this.isRememberMe = isRememberMe;
        this.isNewUser = isNewUserAccount;
    }

    /**
     * The csFirstName parameter shadows the field, so the registration data built here carries the
     * passed first name, while the field keeps its earlier value until a handler overwrites it.
     * Gender, Facebook id and Apple id in the payload come from the fields, not from arguments.
     */
    public void LoginGoogleUser(String csGoogleID, String username, String csFirstName, String cslastName, String csUrl) {

        // Stored before the worker starts, so loginHandler, updateUserInfo and the "already
        // registered" path all see the address the user signed in with.
        csEmailAddress = username;
        progressDialog = ProgressDialog.show(myContext, "", myContext
                .getResources().getString(R.string.id_checking_google_id), true);
        // With both cancel options off, the spinner cannot be dismissed by Back or by touching
        // outside. It stays until loginHandler or RegistrationHandler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run() {
                // The token is fetched lazily, only when nothing is cached yet. A previous
                // successful lookup is reused across logins on the same instance.
                if (csRegistrationID == null || csRegistrationID.length() <= 0) {
                    getRegisterGCM();
                }
                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject LoginParam = new JSONObject();
                    JSONObject myParam = new JSONObject();
                    myParam.put("email", csEmailAddress);
                    myParam.put("googleid", csGoogleID);
                    // "operating_system" is the same constant in every request this class builds.
                    // "from_app" is picked below from the isTablet boolean resource: "4" when it
                    // is true, "2" otherwise.
                    myParam.put("operating_system", "2");
                    myParam.put("device_id", csRegistrationID);
                    boolean b = myContext.getResources().getBoolean(
                            R.bool.isTablet);
                    if (b) {
                        myParam.put("from_app", "4");
                    } else {
                        myParam.put("from_app", "2");
                    }
                    // Coordinates are sent only when both are non-zero. If either one is exactly
                    // 0, both go out as empty strings. For example, latitude 12.5 with longitude
                    // 0.0 sends "" and "".
                    if (AppConstants.latitude != 0 && AppConstants.longitude != 0) {
                        myParam.put("latitude",
                                String.valueOf(AppConstants.latitude));
                        myParam.put("longitude",
                                String.valueOf(AppConstants.longitude));
                    } else {
                        myParam.put("latitude", "");
                        myParam.put("longitude", "");
                    }
                    // Request shape: {"data": {email, googleid, operating_system, device_id,
                    // from_app, latitude, longitude}, "lang": code}.
                    LoginParam.put("data", myParam);
                    LoginParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Login Param = "
                            + LoginParam.toString());

                    // The body is parsed from getContentData here. ResendEmail and
                    // agreeTermsConditions instead read the getContent stream themselves.
                    AppResponse myResponse = myRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/google",
                            LoginParam.toString(), true);

                    // Any status other than 200 posts -1, and loginHandler answers it with the
                    // generic network-failure message.
                    if (myResponse.getStatusCode() == 200) {
                        boolean check;
                        boolean checkNo;
                        String json = myResponse.getContentData();

                        JSONObject ResultJson = new JSONObject(json);
                        // check follows "isAlreadyRegistred" and checkNo follows
                        // "isEmailAlreadyRegistred". Each defaults to true when its key is
                        // missing, when status is not "success", or when "result" itself is
                        // absent. The defaults send every unexpected reply to loginHandler, which
                        // reports the server's own error.
                        if (ResultJson.has("result")) {
                            JSONObject myResult = ResultJson
                                    .getJSONObject("result");
                            String status = myResult.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                if (myResult.has("isAlreadyRegistred")) {
                                    check = myResult
                                            .getBoolean("isAlreadyRegistred");
                                    // Both branches leave check equal to the value the server
                                    // sent. checkNo is handled the same way below.
                                    if (check == false) {
                                        check = false;
                                    } else {
                                        check = true;
                                    }
                                } else {
                                    check = true;
                                }
                                if (myResult.has("isEmailAlreadyRegistred")) {
                                    checkNo = myResult
                                            .getBoolean("isEmailAlreadyRegistred");
                                    if (checkNo == false) {
                                        checkNo = false;
                                    } else {
                                        checkNo = true;
                                    }
                                } else {
                                    checkNo = true;
                                }
                            } else {
                                checkNo = true;
                                check = true;
                            }
                        } else {
                            checkNo = true;
                            check = true;
                        }

                        // If the account is already registered, the whole reply goes to
                        // loginHandler. If only the email is taken, message 3 triggers the Google
                        // "already registered" dialog. Otherwise message 1 opens sign-up. Example:
                        // status "success" with both flags false opens SignUpActivity prefilled
                        // with the Google profile.
                        if (check == true) {
                            loginHandler.obtainMessage(1, ResultJson)
                                    .sendToTarget();

                        } else if (checkNo == true) {
                            // For message 3, RegistrationHandler shows
                            // googleLoginAlreadyExistMessage and does not read this object.
                            JSONObject jsonRegistration = new JSONObject();
                            jsonRegistration.put("googleid", csGoogleID);
                            jsonRegistration.put("appleid", csAppleUserID);
                            jsonRegistration.put("fbid", csFBUserID);
                            jsonRegistration.put("emailAddress",
                                    csEmailAddress);
                            jsonRegistration.put("first_name",
                                    csFirstName);
                            jsonRegistration.put("last_name", cslastName);
                            jsonRegistration.put("gender", csGender);
                            jsonRegistration.put("url", csUrl);
                            RegistrationHandler.obtainMessage(3, jsonRegistration).sendToTarget();
                        } else {
                            // For message 1, RegistrationHandler copies these keys back into the
                            // fields and forwards them, with csAppleUserID, as extras to
                            // SignUpActivity.
                            JSONObject jsonRegistration = new JSONObject();
                            jsonRegistration.put("googleid", csGoogleID);
                            jsonRegistration.put("fbid", csFBUserID);
                            jsonRegistration.put("emailAddress",
                                    csEmailAddress);
                            jsonRegistration.put("first_name",
                                    csFirstName);
                            jsonRegistration.put("last_name", cslastName);
                            jsonRegistration.put("gender", csGender);
                            jsonRegistration.put("url", csUrl);
                            RegistrationHandler.obtainMessage(1, jsonRegistration).sendToTarget();
                        }
                    } else {
                        loginHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    Logger.errorLog(getClass().getSimpleName()
                            + " excetion" + ex.getMessage());
                    ex.printStackTrace();
                    String message = myContext
                            .getResources()
                            .getString(R.string.id_network_response_failure);
                    loginHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Same flow as LoginGoogleUser but against "/fbV2". When the email is already taken it posts
     * message 2, which opens the Facebook dialog. csFirstName and csGender parameters shadow the
     * fields, so the registration payload uses the passed values.
     */
    public void LoginFBUser(String csFBID, String username, String csFirstName, String cslastName, String csGender, String csURL, String birthday) {

        csEmailAddress = username;

        progressDialog = ProgressDialog.show(myContext, "", myContext
                .getResources().getString(R.string.id_checking_facebook_id), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run() {
                if (csRegistrationID == null || csRegistrationID.length() <= 0) {
                    getRegisterGCM();
                }
                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject LoginParam = new JSONObject();
                    JSONObject myParam = new JSONObject();
                    // This is the same value just stored in csEmailAddress, taken here directly
                    // from the parameter.
                    myParam.put("email", username);
                    myParam.put("fbid", csFBID);
                    myParam.put("operating_system", "2");
                    myParam.put("device_id", csRegistrationID);
                    boolean b = myContext.getResources().getBoolean(
                            R.bool.isTablet);
                    if (b) {
                        myParam.put("from_app", "4");
                    } else {
                        myParam.put("from_app", "2");
                    }
                    if (AppConstants.latitude != 0 && AppConstants.longitude != 0) {
                        myParam.put("latitude",
                                String.valueOf(AppConstants.latitude));
                        myParam.put("longitude",
                                String.valueOf(AppConstants.longitude));
                    } else {
                        myParam.put("latitude", "");
                        myParam.put("longitude", "");
                    }
                    LoginParam.put("data", myParam);

                    LoginParam.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Login Param = "
                            + LoginParam.toString());

                    AppResponse myResponse = myRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/fbV2",
                            LoginParam.toString(), true);

                    if (myResponse.getStatusCode() == 200) {
                        boolean check;
                        boolean checkNo;
                        String json = myResponse.getContentData();

                        JSONObject ResultJson = new JSONObject(json);
                        if (ResultJson.has("result")) {
                            JSONObject myResult = ResultJson
                                    .getJSONObject("result");
                            String status = myResult.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                if (myResult.has("isAlreadyRegistred")) {
                                    check = myResult
                                            .getBoolean("isAlreadyRegistred");
                                    if (check == false) {
                                        check = false;
                                    } else {
                                        check = true;
                                    }
                                } else {
                                    check = true;
                                }
                                if (myResult.has("isEmailAlreadyRegistred")) {
                                    checkNo = myResult
                                            .getBoolean("isEmailAlreadyRegistred");
                                    if (checkNo == false) {
                                        checkNo = false;
                                    } else {
                                        checkNo = true;
                                    }
                                } else {
                                    checkNo = true;
                                }
                            } else {
                                checkNo = true;
                                check = true;
                            }
                        } else {
                            checkNo = true;
                            check = true;
                        }

                        // Routing matches the Google path. The email-taken case sends message 2,
                        // and its payload is ignored by the handler. The sign-up case passes csURL
                        // through "url".
                        if (check == true) {
                            loginHandler.obtainMessage(1, ResultJson)
                                    .sendToTarget();

                        } else if (checkNo == true) {
                            // csGoogleUserID here is the field, which is empty unless an earlier
                            // login response filled it.
                            JSONObject jsonRegistration = new JSONObject();
                            jsonRegistration.put("googleid",
                                    csGoogleUserID);
                            jsonRegistration.put("fbid",
                                    csFBID);
                            jsonRegistration.put("emailAddress",
                                    csEmailAddress);
                            jsonRegistration.put("first_name",
                                    csFirstName);
                            jsonRegistration.put("last_name", cslastName);
                            jsonRegistration.put("gender", csGender);
                            jsonRegistration.put("url", "");
                            RegistrationHandler.obtainMessage(2, jsonRegistration).sendToTarget();

                        } else {
                            JSONObject jsonRegistration = new JSONObject();
                            jsonRegistration.put("fbid",
                                    csFBID);
                            jsonRegistration.put("googleid",
                                    csGoogleUserID);
                            jsonRegistration.put("emailAddress",
                                    csEmailAddress);
                            jsonRegistration.put("first_name",
                                    csFirstName);
                            jsonRegistration.put("last_name", cslastName);
                            jsonRegistration.put("gender", csGender);
                            jsonRegistration.put("url", csURL);
                            RegistrationHandler.obtainMessage(1, jsonRegistration).sendToTarget();
                        }
                    } else {
                        loginHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    loginHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Unlike the Google and Facebook logins, this copies the identity and names into the fields
     * before the worker starts. RegistrationHandler later reads csAppleUserID for the sign-up
     * extras. It does not fetch a push token, so device_id is whatever csRegistrationID already
     * holds, possibly "".
     */
    public void LoginAppleUser(String csAppleID, String username, String csFirstName, String cslastName, String csGender) {

        this.csEmailAddress = username;
        this.csAppleUserID = csAppleID;
        this.csFirstName = csFirstName;
        this.csLastName = cslastName;
        progressDialog = ProgressDialog.show(myContext, "", myContext
                .getResources().getString(R.string.id_checking_apple_id), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run() {

                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject LoginParam = new JSONObject();
                    JSONObject myParam = new JSONObject();
                    myParam.put("appleid", csAppleID);
                    myParam.put("email", username);
                    myParam.put("appleid", csAppleID);
                    myParam.put("operating_system", "2");
                    myParam.put("device_id", csRegistrationID);
                    boolean b = myContext.getResources().getBoolean(
                            R.bool.isTablet);
                    if (b) {
                        myParam.put("from_app", "4");
                    } else {
                        myParam.put("from_app", "2");
                    }
                    if (AppConstants.latitude != 0 && AppConstants.longitude != 0) {
                        myParam.put("latitude",
                                String.valueOf(AppConstants.latitude));
                        myParam.put("longitude",
                                String.valueOf(AppConstants.longitude));
                    } else {
                        myParam.put("latitude", "");
                        myParam.put("longitude", "");
                    }
                    LoginParam.put("data", myParam);

                    LoginParam.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Login Param = "
                            + LoginParam.toString());

                    // The reply is routed with the same check/checkNo rules as the other identity
                    // logins.
                    AppResponse myResponse = myRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apple",
                            LoginParam.toString(), true);

                    if (myResponse.getStatusCode() == 200) {
                        Logger.errorLog("have to change here");
                        boolean check;
                        boolean checkNo;
                        String json = myResponse.getContentData();

                        JSONObject ResultJson = new JSONObject(json);
                        if (ResultJson.has("result")) {
                            JSONObject myResult = ResultJson
                                    .getJSONObject("result");
                            String status = myResult.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                if (myResult.has("isAlreadyRegistred")) {
                                    check = myResult
                                            .getBoolean("isAlreadyRegistred");
                                    if (check == false) {
                                        check = false;
                                    } else {
                                        check = true;
                                    }
                                } else {
                                    check = true;
                                }
                                if (myResult.has("isEmailAlreadyRegistred")) {
                                    checkNo = myResult
                                            .getBoolean("isEmailAlreadyRegistred");
                                    if (checkNo == false) {
                                        checkNo = false;
                                    } else {
                                        checkNo = true;
                                    }
                                } else {
                                    checkNo = true;
                                }
                            } else {
                                checkNo = true;
                                check = true;
                            }
                        } else {
                            checkNo = true;
                            check = true;
                        }

                        // When only the email is taken, this posts message 2, so the user sees the
                        // Facebook "already registered" dialog rather than a separate Apple one.
                        if (check) {
                            loginHandler.obtainMessage(1, ResultJson)
                                    .sendToTarget();

                        } else if (checkNo) {
                            JSONObject jsonRegistration = new JSONObject();
                            jsonRegistration.put("googleid",
                                    csGoogleUserID);
                            jsonRegistration.put("fbid",
                                    csFBUserID);
                            jsonRegistration.put("emailAddress",
                                    csEmailAddress);
                            jsonRegistration.put("first_name",
                                    csFirstName);
                            jsonRegistration.put("last_name", cslastName);
                            jsonRegistration.put("gender", csGender);
                            jsonRegistration.put("url", "");
                            RegistrationHandler.obtainMessage(2, jsonRegistration).sendToTarget();

                        } else {
                            // This payload has no "url" key, so RegistrationHandler passes "" as
                            // the url extra. The sign-up screen still gets the Apple id from the
                            // csAppleUserID field.
                            JSONObject jsonRegistration = new JSONObject();
                            jsonRegistration.put("fbid",
                                    csFBUserID);
                            jsonRegistration.put("googleid",
                                    csGoogleUserID);
                            jsonRegistration.put("emailAddress",
                                    csEmailAddress);
                            jsonRegistration.put("first_name",
                                    csFirstName);
                            jsonRegistration.put("last_name", cslastName);
                            jsonRegistration.put("gender", csGender);
                            RegistrationHandler.obtainMessage(1, jsonRegistration).sendToTarget();
                        }
                    } else {
                        loginHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String message = myContext
                            .getResources()
                            .getString(R.string.id_network_response_failure);
                    loginHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Email and password login. The reply goes straight to loginHandler without the registration
     * checks the identity logins do. The password is kept in csPassword because updateUserInfo
     * stores it and agreeTermsConditions sends it as "auth". customerChe is forwarded unchanged as
     * "remember".
     */
    public void LoginUser(String usName, String usPassword, String customerChe) {

        csEmailAddress = usName;
        csPassword = usPassword;
        progressDialog = ProgressDialog.show(myContext, "", myContext
                .getResources().getString(R.string.id_login_into_your_account), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run() {
                if (csRegistrationID == null || csRegistrationID.length() <= 0) {
                    getRegisterGCM();
                }
                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject LoginParam = new JSONObject();
                    JSONObject myParam = new JSONObject();
                    myParam.put("username", usName);
                    myParam.put("password", usPassword);
                    myParam.put("oreq", "");
                    myParam.put("remember", customerChe);
                    myParam.put("operating_system", "2");
                    myParam.put("device_id", csRegistrationID);

                    LoginParam.put("data", myParam);
                    LoginParam.put("lang", CommonMethods.getLangCode());

                    // No location or from_app fields are sent here. Only the credentials and
                    // device token are.
                    AppResponse myResponse = myRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/lgn",
                            LoginParam.toString(), true);

                    if (myResponse.getStatusCode() == 200) {
                        String json = myResponse.getContentData();

                        JSONObject ResultJson = new JSONObject(json);
                        loginHandler.obtainMessage(1, ResultJson)
                                .sendToTarget();

                    } else {
                        loginHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String message = myContext
                            .getResources()
                            .getString(R.string.id_network_response_failure);
                    loginHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Message codes: 1 carries the parsed reply, 0 carries a text to show, -1 means a non-200
     * status. The dialog is dismissed first on every path. A reply without "result" closes the
     * spinner and shows nothing.
     */
    Handler loginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject ResultJson = (JSONObject) msg.obj;
                    if (ResultJson.has("result")) {
                        JSONObject myResult = ResultJson
                                .getJSONObject("result");
                        String status = myResult.getString("status");
                        if (status.equalsIgnoreCase("success")) {

                            // "userdata" and the fields read with getString (id, firstname,
                            // lastname, dialing_code, mobilenumber, temp_password, user_status,
                            // tc_agree, public_key, private_key) are required. Any missing one
                            // throws JSONException, which the catch shows as a message box.
                            // Optional keys are guarded with has().
                            JSONObject userData = myResult
                                    .getJSONObject("userdata");

                            // fbid and googleid overwrite the fields only when present, so an id
                            // already set by an identity login survives a reply that omits it.
                            if (userData.has("fbid")) {
                                csFBUserID = userData.getString("fbid");
                            }
                            if (userData.has("googleid")) {
                                csGoogleUserID = userData.getString("googleid");
                            }
                            csUserID = userData.getString("id");
                            csFirstName = userData.getString("firstname");
                            csLastName = userData.getString("lastname");
                            csDialUpCode = userData.getString("dialing_code");
                            csMobileNumber = userData.getString("mobilenumber");
                            String csTempPassword = userData.getString("temp_password");

                            String userStatus = userData.getString("user_status");
                            String csTCAgree = userData.getString("tc_agree");

                            csPublicKey = userData.getString("public_key");
                            csPrivateKey = userData.getString("private_key");

                            // getInt throws when "age" is present but not numeric, which ends in
                            // the same JSONException message box.
                            if (userData.has("age")) {
                                nAge = userData.getInt("age");
                            }
                            if (userData.has("gender")) {
                                csGender = userData.getString("gender");
                            }
                            if (userData.has("latitude")) {
                                csLatitude = userData.getString("latitude");
                            }
                            if (userData.has("longitude")) {
                                csLongitude = userData.getString("longitude");
                            }
                            if (userData.has("country")) {
                                csCountry = userData.getString("country");
                            }
                            if (userData.has("city")) {
                                csCity = userData.getString("city");
                            }
                            if (userData.has("state")) {
                                csState = userData.getString("state");
                            }
                            if (userData.has("area")) {
                                csArea = userData.getString("area");
                            }
                            if (userData.has("postal_code")) {
                                csPostalCode = userData.getString("postal_code");
                            }

                            if (userData.has("ejabberd_id")) {
                                csEJaberId = userData.getString("ejabberd_id");
                            }
                            if (userData.has("ejabberd_password")) {
                                csEJaberPassword = userData
                                        .getString("ejabberd_password");
                            }
                            // The keys, XMPP identity, email and a new AddressInfo go into the
                            // app-wide contact before any of the branches below. They are set even
                            // when the login then stops at the terms, verification or reset step.
                            AppConstants.appContact.csPublicKey = csPublicKey;
                            AppConstants.appContact.csPrivateKey = csPrivateKey;
                            AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
                            AppConstants.appContact.csEJabberedPassword = csEJaberPassword;
                            AppConstants.appContact.csEmail = csEmailAddress;
                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLatitude = csLatitude;
                            addressInfo.csLongitude = csLongitude;
                            addressInfo.csPostalCode = csPostalCode;
                            addressInfo.csCity = csCity;
                            addressInfo.csState = csState;
                            addressInfo.csArea = csArea;
                            addressInfo.csCountry = csCountry;
                            AppConstants.appContact.addressInfo = addressInfo;

                            // Gates run in order: terms not accepted ("tc_agree" not "1"), then
                            // account not active ("user_status" not "1"), then a temporary
                            // password ("temp_password" "1"). Only when all three pass does
                            // updateUserInfo save the session. Example: tc_agree "1" with
                            // user_status "0" shows the verification prompt and saves nothing.
                            if (!csTCAgree.equalsIgnoreCase("1")) {
                                AppConstants.appContact.csFBUserID = csFBUserID;
                                AppConstants.appContact.csGoogleUserID = csGoogleUserID;
                                acceptTermsAndConditionsMessage();
                            } else {
                                if (!userStatus.equalsIgnoreCase("1")) {
                                    ResendVerificationEmailMessage();
                                } else {
                                    if (csTempPassword.equalsIgnoreCase("1")) {
                                        // The password-reset screen gets the email. No preferences
                                        // are written and the listener is not called on this path.
                                        Intent newPasswordIntent = new Intent(
                                                myContext,
                                                ResetPasswordNewActivity.class);
                                        newPasswordIntent
                                                .putExtra("csUserName", csEmailAddress);
                                        myContext.startActivity(newPasswordIntent);
                                    } else {
                                        updateUserInfo();
                                    }
                                }
                            }
                        } else {
                            // Errors are reported only when "code" is present. "gen_update" shows
                            // the update prompt. Otherwise isEmailInvalid and isPasswordInvalid
                            // must both exist, or getBoolean throws into the catch.
                            if (myResult.has("code")) {
                                String csTitle = myContext.getResources().getString(R.string.id_login_into_your_account);
                                String code = myResult.getString("code");
                                String reason = myResult.getString("reason");

                                if (code.equalsIgnoreCase("gen_update")) {
                                    CommonMethods.showUpdateMessageBox("", reason, myContext);
                                } else {
                                    boolean isEmailInvalid = myResult.getBoolean("isEmailInvalid");
                                    boolean isPasswordInvalid = myResult.getBoolean("isPasswordInvalid");

                                    // If the email is invalid, the reason is shown. If the email
                                    // is valid and UserStatus is "0", the inactive-user prompt
                                    // appears. If the email is valid, the password invalid and
                                    // UserStatus present, the reason is shown. Any other
                                    // combination, for example email valid, password invalid and
                                    // no UserStatus, shows nothing.
                                    if ((isEmailInvalid == true)
                                            && (isPasswordInvalid == true)) {
                                        CommonMethods.showMessageBox(csTitle,
                                                reason, myContext);
                                    } else if (isEmailInvalid == true
                                            && isPasswordInvalid == false) {
                                        CommonMethods.showMessageBox(csTitle,
                                                reason, myContext);
                                    } else if (myResult.has("UserStatus")
                                            && myResult.getString("UserStatus")
                                            .equalsIgnoreCase("0")) {
                                        popupInActiveUserStatus(reason);
                                    } else if (isEmailInvalid == false
                                            && isPasswordInvalid == true
                                            && myResult.has("UserStatus")) {
                                        CommonMethods
                                                .showMessageBox(
                                                        csTitle,
                                                        reason,
                                                        myContext);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    // The exception's own text is shown with an empty title.
                    CommonMethods.showMessageBox("", ex.getMessage(),
                            myContext);
                }
            } else if (msg.what == 0) {
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", myContext.getResources()
                        .getString(R.string.id_network_response_failure), myContext);
            }

        }
    };

    /**
     * Shows the server's reason with Submit and Cancel. Submit offers to send the status email,
     * and Cancel only closes the dialog. Any exception while building or showing it is printed and
     * swallowed.
     */
    public void popupInActiveUserStatus(String msg) {
        AlertDialog.Builder alert = null;

        try {
            alert = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setMessage(msg)
                    .setPositiveButton(R.string.id_submit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    sendInActiveEmail();

                                }
                            })
                    .setNegativeButton(R.string.id_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert);

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to UserStatusEmail using the address from the last login attempt. The listener
     * ignores its result, so nothing here changes when sending succeeds or fails.
     */
    public void sendInActiveEmail() {
        UserStatusEmail userStatusEmail = new UserStatusEmail(myContext);
        userStatusEmail.setListener(new UserStatusEmail.UserStatusEmailListener() {
            @Override
            public void onSendEmail(boolean isSuccess) {

            }
        });
        userStatusEmail.popupSendStatusEmail(csEmailAddress);
    }

    /**
     * Dismisses only when a dialog exists and is showing. Message 1 opens sign-up with the
     * payload, 2 shows the Facebook dialog, 3 shows the Google dialog, and 0 shows a text.
     */
    Handler RegistrationHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Keys copy into the fields only when present. A missing key keeps the field's
                    // earlier value.
                    if (jsonObject.has("fbid")) {
                        csFBUserID = jsonObject.getString("fbid");
                    }
                    if (jsonObject.has("googleid")) {
                        csGoogleUserID = jsonObject.getString("googleid");
                    }
                    if (jsonObject.has("emailAddress")) {
                        csEmailAddress = jsonObject.getString("emailAddress");
                    }
                    if (jsonObject.has("first_name")) {
                        csFirstName = jsonObject.getString("first_name");
                    }
                    if (jsonObject.has("last_name")) {
                        csLastName = jsonObject.getString("last_name");
                    }
                    String csURl = "";
                    if (jsonObject.has("url")) {
                        csURl = jsonObject.getString("url");
                    }
                    // This local shadows the field, so the gender reaches only the sign-up intent
                    // and the csGender field keeps its earlier value.
                    String csGender = "";
                    if (jsonObject.has("gender")) {
                        csGender = jsonObject.getString("gender");
                    }
                    // The password extra is always empty here. The Apple id comes from the field,
                    // which only LoginAppleUser sets.
                    Intent intent1 = new Intent(myContext, SignUpActivity.class);
                    intent1.putExtra("csEmailAddress", csEmailAddress);
                    intent1.putExtra("csPassword", "");
                    intent1.putExtra("first_name", csFirstName);
                    intent1.putExtra("last_name", csLastName);
                    intent1.putExtra("FBId", csFBUserID);
                    intent1.putExtra("appleid", csAppleUserID);
                    intent1.putExtra("csGoogleId", csGoogleUserID);
                    intent1.putExtra("gender", csGender);
                    intent1.putExtra("url", csURl);
                    myContext.startActivity(intent1);
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(),
                            myContext);
                }

            } else if (msg.what == 2) {
                FBLoginAlreadyExistMessage();
            } else if (msg.what == 3) {
                googleLoginAlreadyExistMessage();
            } else if (msg.what == 0) {
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * OK sends the user to the login screen through CommonMethods.openLoginActivity with the
     * stored launcher, which may be null, and then closes the dialog. Any exception while building
     * the dialog is printed and swallowed.
     */
    public void FBLoginAlreadyExistMessage() {
        try {
            String msg = myContext.getResources().getString(
                    R.string.id_email_already_registered_for_fb);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(msg);

            alertDialogBuilder.setPositiveButton(
                    myContext.getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.openLoginActivity(loginActivityResult, myContext);
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same behaviour as FBLoginAlreadyExistMessage, but with the Google-specific text.
     */
    public void googleLoginAlreadyExistMessage() {
        try {
            String msg = myContext.getResources().getString(
                    R.string.id_email_already_registered_for_google);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(msg);

            alertDialogBuilder.setPositiveButton(
                    myContext.getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.openLoginActivity(loginActivityResult, myContext);
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is the completion step of a login. Preferences and AppConstants.appContact are filled
     * first, because isUserDataExist checks appContact.csUserID and addUpdateContactInDB writes
     * that contact. The service, XMPP and the listener come last, once the local state is
     * complete.
     */
    public void updateUserInfo() {

        MyPreferences preferences = new MyPreferences(myContext);
        preferences.updateFaceBookId(csFBUserID);
        preferences.updateGooglePlusId(csGoogleUserID);
        preferences.updateUserId(csUserID);
        preferences.updateUserName(csEmailAddress);
        // After an identity login csPassword was never assigned, so it holds "" or whatever an
        // earlier call on this instance left.
        preferences.updatePassword(csPassword);

        preferences.updateDialCode(csDialUpCode);
        preferences.updateMobileNumber(csMobileNumber);

        preferences.updatePublicKey(csPublicKey);
        preferences.updatePrivateKey(csPrivateKey);
        preferences.updateJabberID(csEJaberId);
        preferences.updateJabberPassword(csEJaberPassword);
        // Names count only when both are non-null, non-empty and not the literal text "null",
        // which org.json's getString returns for a JSON null. Example: a present first name with
        // lastname "null" sets isDetailAdded false and saves neither name.
        if (csFirstName != null && csLastName != null
                && !csFirstName.equalsIgnoreCase("null")
                && !csLastName.equalsIgnoreCase("null")
                && csFirstName.length() > 0 && csLastName.length() > 0) {
            AppConstants.appContact.isDetailAdded = true;
            AppConstants.appContact.csFirstName = csFirstName;
            AppConstants.appContact.csLastName = csLastName;
            AppConstants.appContact.csLastName = csLastName;

            preferences.updateFirstName(csFirstName);
            preferences.updateLastName(csLastName);
            preferences.updateIsDetailAdded(true);
        } else {
            AppConstants.appContact.isDetailAdded = false;
            preferences.updateIsDetailAdded(false);
        }

        // The logged-in flag is set true either way. Only the remember flag follows isRememberMe.
        if (isRememberMe) {
            preferences.updateIsRemember(true);
            preferences.updateIsLoggedIn(true);
        } else {
            preferences.updateIsRemember(false);
            preferences.updateIsLoggedIn(true);
        }

        AppConstants.appContact.csFBUserID = csFBUserID;
        AppConstants.appContact.csGoogleUserID = csGoogleUserID;

        AppConstants.appContact.csUserID = csUserID;
        AppConstants.appContact.csUserName = csEmailAddress;
        AppConstants.appContact.csPassword = csPassword;

        AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
        AppConstants.appContact.csEJabberedPassword = csEJaberPassword;

        AppConstants.appContact.csPublicKey = csPublicKey;
        AppConstants.appContact.csEmail = csEmailAddress;

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.csEmailAddress = csEmailAddress;
        contactInfo.csDialCode = csDialUpCode;
        contactInfo.csPhoneNumber = csMobileNumber;

        AppConstants.appContact.contactInfo = contactInfo;

        FlurryAgent.setUserId(csUserID);
        FlurryAgent.setAge(nAge);
        FlurryAgent.setReportLocation(true);
        // Gender is reported as 1 when csGender is "m" in any case, and 0 for anything else,
        // including the empty default.
        if (csGender.equalsIgnoreCase("m")) {
            FlurryAgent.setGender((byte) 1);
        } else {
            FlurryAgent.setGender((byte) 0);
        }
        // Navigation happens only for new accounts: AccountSettingActivity when names are missing,
        // MyHomeActivity otherwise, and both clear the task. For returning users the caller
        // decides what to show once the listener fires.
        if (isNewUser) {
            if (!AppConstants.appContact.isDetailAdded) {
                Intent myIntent = new Intent(myContext,
                        AccountSettingActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                myContext.startActivity(myIntent);
            } else {
                Intent myIntent = new Intent(myContext,
                        MyHomeActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                myContext.startActivity(myIntent);
            }
        }

        // When the local database has no data for this user id, it is reset first.
        // DatabaseManager.init must run before getInstance so the manager exists.
        if (!messageModuleParser
                .isUserDataExist(AppConstants.appContact.csUserID)) {
            DatabaseManager.init(myContext);
            DatabaseManager.getInstance().getHelper().resetDB();
        }

        messageModuleParser
                .addUpdateContactInDB(AppConstants.appContact, true);

        // MESSAGE SERVICE START
        Intent chatService = new Intent(myContext, MessageService.class);
        myContext.startService(chatService);

        // ESTABLISHED XMPP CONNECTION
        WorkAppApplication.getInstance().ConnectXMPP();


        // Always reports true. A null listener throws here, after every other step has already
        // run.
        userLoginListener.onLoginComplete(true);
    }

    /**
     * OK opens the terms popup. There is no cancel button, but if the user dismisses the dialog
     * some other way, the login simply stops with nothing saved.
     */
    public void acceptTermsAndConditionsMessage() {
        try {
            String str = String.format(myContext.getResources().getString(
                    R.string.id_proceed_to_terms_after_register));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(str);

            alertDialogBuilder.setPositiveButton(
                    myContext.getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupForTermsAndConditions();
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The prompt text gets the email through String.format. OK only closes the dialog, while the
     * Resend button starts ResendEmail.
     */
    public void ResendVerificationEmailMessage() {
        try {
            String str = String.format(myContext.getResources().getString(
                    R.string.id_proceed_to_verify_email), csEmailAddress);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(str);

            alertDialogBuilder.setPositiveButton(
                    myContext.getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.setNegativeButton(
                    myContext.getResources().getString(R.string.id_resend),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ResendEmail();
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The request body carries only the language code. The reply is read line by line from the
     * content stream and the reader is closed in finally. A non-200 reply posts 0 to
     * ResendEmailHandler, while an exception posts 0 to loginHandler. Both show the text and
     * dismiss the current dialog.
     */
    public void ResendEmail() {
        progressDialog = ProgressDialog.show(myContext, "", myContext
                .getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run() {

                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject ResendEmailParam = new JSONObject();

                    ResendEmailParam.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Resend Email Param = " + ResendEmailParam.toString());

                    AppResponse myResponse = myRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/resendemail",
                            ResendEmailParam.toString(), true);

                    if (myResponse.getStatusCode() == 200) {
                        String json = "", line;
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(myResponse.getContent()));
                        StringBuffer buffer = new StringBuffer("");
                        // A platform line separator is appended after each line. The JSON parser
                        // treats these as whitespace, so the reply parses the same.
                        String separator = System
                                .getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null)
                                buffer.append(line + separator);
                        } finally {
                            reader.close();
                        }
                        json = buffer.toString();
                        Logger.errorLog(json);

                        JSONObject ResultJson = new JSONObject(json);
                        ResendEmailHandler.obtainMessage(1, ResultJson)
                                .sendToTarget();

                    } else {
                        ResendEmailHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    loginHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Success shows nothing. A failure with "code" shows "<error code label> code", a newline,
     * then "<reason label> reason". For example, code E1 with reason R becomes two lines ending in
     * E1 and R. Replies without "result" or "code" close silently.
     */
    Handler ResendEmailHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    // Parse the data
                    JSONObject ResultJson = (JSONObject) msg.obj;
                    if (ResultJson.has("result")) {
                        JSONObject myResult = ResultJson
                                .getJSONObject("result");
                        String status = myResult.getString("status");
                        if (status.equalsIgnoreCase("success")) {

                        } else {
                            if (myResult.has("code")) {
                                String code = myResult.getString("code");
                                String reason = myResult.getString("reason");
                                String alert_title = myContext.getResources()
                                        .getString(R.string.id_error_code)
                                        + " "
                                        + code
                                        + "\n"
                                        + myContext.getResources().getString(
                                        R.string.id_error_reason)
                                        + " " + reason;
                                CommonMethods.showMessageBox("", alert_title, myContext);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(),
                            myContext);
                }
            } else if (msg.what == 0) {
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * Builds a title-less dialog from terms_condition_popup and fills its WebView with HTML from
     * xRefTable. The agree button sends acceptance first and then dismisses the popup. The
     * inflater from the constructor is used, with no parent view.
     */
    public void popupForTermsAndConditions() {
        final Dialog termsAndConditionDialog;
        View view = inflater
                .inflate(R.layout.terms_condition_popup, null);

        WebView webView = (WebView) view
                .findViewById(R.id.webview_terms_conditions);
        LinearLayout btnAgreeTerms = (LinearLayout) view
                .findViewById(R.id.btn_agree_terms);

        termsAndConditionDialog = new Dialog(myContext);
        termsAndConditionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsAndConditionDialog.setContentView(view);

        String strTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
        loadWebView(webView, strTermsAndConditions);

        btnAgreeTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreeTermsConditions();
                termsAndConditionDialog.dismiss();
            }
        });

        termsAndConditionDialog.show();
    }

    /**
     * Text is scaled to 50 percent. The HTML is loaded with no base URL, so relative links in it
     * have nothing to resolve against. JavaScript and form-data saving are switched on, and link
     * handling goes to MyWebViewClient.
     */
    public void loadWebView(WebView webView, String csHtmlData) {
        webView.getSettings().setTextZoom(50);
        webView.loadDataWithBaseURL(null, csHtmlData, "text/html", "utf-8",
                null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Returning true after loadUrl keeps every tapped link inside this WebView instead of handing
     * it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Sends {"data": {"tcagree": "1"}, "auth": {username, password}, "lang"} using the fields.
     * After an identity login the password part is "" or an earlier value. Every outcome,
     * including exceptions, reaches agreeTermsConditionsHandler with code 1 or 0.
     */
    public void agreeTermsConditions() {
        progressDialog = ProgressDialog.show(myContext, "", myContext
                .getResources().getString(R.string.id_terms_and_conditions), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run() {

                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject changePasswordParam = new JSONObject();

                    JSONObject data = new JSONObject();
                    JSONObject auth = new JSONObject();
                    {
                        data.put("tcagree", "1");
                        changePasswordParam.put("data", data);
                    }
                    {
                        auth.put("username", csEmailAddress);
                        auth.put("password", csPassword);
                        changePasswordParam.put("auth", auth);
                    }
                    changePasswordParam.put("lang", CommonMethods.getLangCode());

                    // The third argument is false here, while every other request in this class
                    // passes true.
                    AppResponse myResponse = myRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/rtc",
                            changePasswordParam.toString(), false);

                    if (myResponse.getStatusCode() == 200) {
                        String json = "", line;
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(myResponse.getContent()));
                        StringBuffer buffer = new StringBuffer("");
                        String separator = System
                                .getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null)
                                buffer.append(line + separator);
                        } finally {
                            reader.close();
                        }
                        json = buffer.toString();
                        Logger.errorLog(json);

                        JSONObject resultJSOn = new JSONObject(json);
                        agreeTermsConditionsHandler.obtainMessage(1,
                                resultJSOn).sendToTarget();

                    } else {
                        agreeTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    agreeTermsConditionsHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * On success it copies the session fields into appContact, and its contactInfo must already be
     * non-null. A non-empty Facebook or Google id, including the text "null", opens
     * AccountSettingActivity with isUpdateRequired and reports completion without updateUserInfo.
     * Otherwise updateUserInfo finishes the login. Example: a password login with both ids "" goes
     * to updateUserInfo.
     */
    Handler agreeTermsConditionsHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    // Parse the data
                    JSONObject resultJSOn = (JSONObject) msg.obj;
                    if (resultJSOn.has("result")) {
                        JSONObject myResult = resultJSOn
                                .getJSONObject("result");
                        String status = myResult.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            AppConstants.appContact.csFBUserID = csFBUserID;
                            AppConstants.appContact.csGoogleUserID = csGoogleUserID;
                            AppConstants.appContact.csUserID = csUserID;
                            AppConstants.appContact.csUserName = csEmailAddress;
                            AppConstants.appContact.csPassword = csPassword;
                            AppConstants.appContact.contactInfo.csPhoneNumber = csMobileNumber;
                            AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJaberId);
                            AppConstants.appContact.csEJabberedPassword = csEJaberPassword;
                            AppConstants.appContact.csPublicKey = csPublicKey;
                            AppConstants.appContact.csEmail = csEmailAddress;
                            if ((AppConstants.appContact.csFBUserID != null && AppConstants.appContact.csFBUserID
                                    .length() > 0)
                                    || (AppConstants.appContact.csGoogleUserID != null && AppConstants.appContact.csGoogleUserID
                                    .length() > 0)) {
                                Intent myIntent = new Intent(myContext,
                                        AccountSettingActivity.class);
                                myIntent.putExtra("isUpdateRequired", true);
                                myContext.startActivity(myIntent);
                                userLoginListener.onLoginComplete(true);
                            } else {
                                updateUserInfo();
                            }
                        } else {
                            // Only the reason text is shown, and only when "code" is present.
                            if (myResult.has("code")) {
                                String code = myResult.getString("code");
                                String reason = myResult.getString("reason");
                                CommonMethods.showMessageBox("", reason, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(),
                            myContext);
                }
            } else if (msg.what == 0) {
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }

    };

    /**
     * Replaces any earlier listener. Must be called before a login reaches updateUserInfo or the
     * terms-acceptance success path.
     */
    public void setListener(UserLoginListener listener) {
        userLoginListener = listener;
    }


    /**
     * Both call sites in this class pass true, and failures are reported only through dialogs,
     * never through this callback.
     */
    public interface UserLoginListener extends EventListener {
        void onLoginComplete(boolean isSuccess);
    }


}
