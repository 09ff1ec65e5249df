/*
 * Runs the sign-in screen: email and password login, Facebook and Google sign-in, a remember-me
 * toggle, a password visibility toggle, and links to registration and password reset. onCreate
 * reads the intent extras, then init binds the views, restores saved credentials from
 * MyPreferences and creates UserLogin, xRefTable and the Google sign-in clients. After that, GCM
 * registration runs on a background thread and the terms text is loaded. The three login paths
 * (StartLogin, RequestForFBDetail and RequestForGoogleDetail) first pass the remember flag and
 * new-user flag through updateUserInfo, then call the matching UserLogin method; UserLogin reports
 * back through onLoginComplete. The password-reset popup sends its request on a worker thread and
 * hands the parsed reply to sendRequestHandler on the main thread.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.utils.UserLogin;
import com.ixsavel.workapp_v2.reset_password.ForgetPasswordActivity;
import com.ixsavel.workapp_v2.reset_password.ResetPasswordChoiceActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Serves as the click listener for every view bound in init, as the connection-failure listener
 * that enableAutoManage requires, and as the UserLogin listener that receives onLoginComplete.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, UserLogin.UserLoginListener {

    View navigation;
    ProgressDialog progressDialog;
    EditText edit_email_address, edit_password;
    LinearLayout btn_login, btn_facebook, remember_check_layout, btn_google;
    TextView text_facebook, text_google;
    ImageView chk_remember_me,btn_back,img_eye;
    /**
     * Set to this activity in init and used as the Context for dialogs, preferences and helpers;
     * it is null until init runs, so anything that touches it must run after init.
     */
    LoginActivity myContext;
    /**
     * Starts true and is flipped by the remember-me checkbox; every login path sends it to
     * UserLogin as a boolean and, for the password and Facebook paths, also as the string "on" or
     * "off".
     */
    boolean isRememberChecked = true;
    /**
     * Read from the "from_reset_password" extra; together with non-empty username and password
     * extras, it triggers an automatic login in onCreate.
     */
    boolean isFromResetPassword = false;
    CallbackManager callbackManager;
    TextView text_forgetPassword,text_sign_up;
    /**
     * Filled either at once from stored language text or later by the xRefTable listener set in
     * init, depending on populateTermsAndConditions.
     */
    String csTermsAndConditions = "";
    LayoutInflater inflater;
    /**
     * Holds the trimmed address last entered in the forget-password popup, kept after the popup is
     * dismissed.
     */
    String csForgetPasswordEmail = "";
    xRefTable xRefTableObject = null;
    /**
     * Read from the "from_new_user" extra and forwarded to UserLogin.updateUserInfo before each
     * login.
     */
    boolean isNewUser;

    UserLogin userLogin;
    private GoogleApiClient mGoogleApiClient;
    MessageModuleParser messageModuleParser;
    GoogleSignInClient mGoogleSignInClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that it applies to the
        // inflated views.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Logger.writeErrorLog(LoginActivity.this, this.getClass().getSimpleName() + ": class started");
        Log.e("hash", "   " + getKeyHash(LoginActivity.this));
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the getBoolean calls below would then throw.
        Bundle extras = this.getIntent().getExtras();
        this.isNewUser = extras.getBoolean("from_new_user", false);
        this.isFromResetPassword = extras.getBoolean("from_reset_password", false);

        String csUserName = extras.getString("csUserName");
        String csNewPassword = extras.getString("csNewPassword");

        // The order matters: init creates userLogin, myContext and xRefTableObject, which GetGCM,
        // populateTermsAndConditions and StartLogin all depend on.
        init();
        navigationBarInit();
        this.GetGCM();
        this.populateTermsAndConditions();

        // Logs in automatically only when coming from a password reset with both a non-empty
        // username and a non-empty password. The fields are filled as well, so the screen shows
        // the credentials being used.
        if (this.isFromResetPassword && csUserName != null && csUserName.length() > 0 && csNewPassword != null && csNewPassword.length() > 0) {
            this.edit_email_address.setText(csUserName);
            this.edit_password.setText(csNewPassword);
            this.StartLogin(csUserName, csNewPassword);
        }
    }

    /**
     * Looks up this app's package signatures and returns the Base64 text of the SHA digest, with
     * no line breaks. It returns null if the package is not found or no digest can be made. The
     * lookup uses the activity's own package manager, not the context argument.
     */
    public String getKeyHash(final Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.ixsavel.workapp", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        if (packageInfo == null) {
            return null;
        }

        // The return inside the loop means only the first signature that digests successfully is
        // used; later signatures are reached only if MessageDigest fails.
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                Log.w("keyhash", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything else; other items go to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    ///////// GCM Push ////////////////
    private void GetGCM() {
        // Registration runs off the main thread. A missing Play Services result is only logged,
        // and getRegisterGCM is called regardless. Any exception is printed and swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!checkPlayServices())
                        Logger.errorLog("Service Not available");
                    userLogin.getRegisterGCM();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    private boolean checkPlayServices() {
        // Returns true only for ConnectionResult.SUCCESS; any other availability code, such as
        // missing or outdated services, counts as unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(myContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When this is the task's root activity, going back would leave the app, so the user is
        // asked to confirm first. Otherwise the normal back behaviour returns to the previous
        // activity.
        if (myContext.isTaskRoot()) {
            Logger.errorLog("This is root activity");
            exitMessage();
        } else
            super.onBackPressed();
    }

    /**
     * Shows a yes/no dialog; yes finishes the activity and no only closes the dialog. Any failure
     * while building the dialog is printed and ignored.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(this.getResources().getString(R.string.id_confirm_exit_message));
            alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                    arg0.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init() {
        this.myContext = this;
        // The inflater is kept for popupForAboutUs and popupForForgetPassword, which build their
        // layouts outside the activity's content view.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        messageModuleParser= new MessageModuleParser(myContext);

        edit_email_address = (EditText) findViewById(R.id.edit_email_address);
        edit_password = (EditText) findViewById(R.id.edit_password);
        // In debug builds the fields are prefilled with fixed test credentials; the remembered
        // credentials below can still overwrite them.
        if(WorkAppApplication.isInDebugMode()){
            edit_email_address.setText("tester@mail.example");
            edit_password.setText("PASSWORD_PLACEHOLDER");
        }

        img_eye = (ImageView) findViewById(R.id.img_eye);
        btn_facebook = (LinearLayout) findViewById(R.id.btn_facebook);
        btn_google = (LinearLayout) findViewById(R.id.btn_google);
        btn_login = (LinearLayout) findViewById(R.id.btn_login);
        remember_check_layout = (LinearLayout) findViewById(R.id.remember_check_layout);
        chk_remember_me = (ImageView) findViewById(R.id.chk_remember_me);
        btn_back=(ImageView)findViewById(R.id.btn_back);
        text_forgetPassword = (TextView) findViewById(R.id.text_forgetPassword);
        text_sign_up = (TextView) findViewById(R.id.text_sign_up);
        text_facebook = (TextView) findViewById(R.id.text_facebook);
        text_google = (TextView) findViewById(R.id.text_google);
        text_facebook.setText(getResources().getString(R.string.id_sign_in));
        text_google.setText(getResources().getString(R.string.id_sign_in));
        // The Google button is not registered here; configureGoogleSignIn attaches its own
        // listener.
        btn_facebook.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        text_forgetPassword.setOnClickListener(this);
        text_sign_up.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        img_eye.setOnClickListener(this);
        remember_check_layout.setOnClickListener(this);
        chk_remember_me.setOnClickListener(this);

        // Remembered credentials are used only when the remember flag is set and both strings are
        // non-empty. The length checks assume MyPreferences returns non-null strings.
        MyPreferences myPreferences = new MyPreferences(myContext);
        String csUserName = myPreferences.getUserName();
        String csPassword = myPreferences.getPassword();
        boolean isRemember = myPreferences.getIsRemember();
        userLogin = new UserLogin(myContext);
        userLogin.setListener(this);

        if (isRemember && csUserName.length() > 0 && csPassword.length() > 0) {
            this.edit_email_address.setText(csUserName);
            this.edit_password.setText(csPassword);
            isRememberChecked = true;
        }
        this.xRefTableObject = new xRefTable(myContext);
        // The listener fires when an xRefTable fetch completes. Only a payload with the language
        // key updates the stored text and refreshes csTermsAndConditions.
        this.xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject xRefValues) {
                if (xRefValues.has(xRefTable.TYPE_LANGUAGE)) {
                    xRefTable.updateLanguageText(myContext, xRefValues);
                    csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
                }
            }
        });
        this.configureGoogleSignIn();
    }

    private void configureGoogleSignIn() {
        // Email, profile and ID are requested so that RequestForGoogleDetail can read the
        // account's ID, email, names and photo URL.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        btn_google.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out any previous Google account first. The sign-out is only sent while the
                // API client is connected, and the sign-in intent is launched either way. Its
                // result comes back to onActivityResult under the SIGN_IN code.
                if (isSignedIn()) {
                    googlePlusLogout(); //log out
                }
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, SIGN_IN);
            }
        }));
    }

    private boolean isSignedIn() {
        // Any account cached by Google Sign-In counts as signed in, even if it came from an
        // earlier session.
        return GoogleSignIn.getLastSignedInAccount(myContext) != null;
    }

    private void googlePlusLogout() {
        // Sign-out happens asynchronously; the empty callback ignores its status.
        if (mGoogleApiClient.isConnected()) {
            // User is already logged in, log out from Google
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                }
            });
        }
    }


    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
        // The navigation bar object is shared through the application, so it is re-pointed at this
        // screen's view and event name, with no button selected.
        SmallBottomNavigationBar navigationController = SmallBottomNavigationBar.get(getApplication());

        navigationController.navigationBarInit(myContext, navigation);
        navigationController.setEventName("LOGIN_SCREEN");
        navigationController.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    /**
     * Each call initialises the SDK, creates a new CallbackManager and registers the callback. If
     * an access token already exists, the login UI is skipped and the profile is requested
     * directly. Otherwise the login result comes back through onActivityResult to callbackManager.
     */
    public void RegisterFacebookLogin() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        List<String> permissions = Arrays.asList("email", "public_profile");

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Success", "Login");
                RequestForFBDetail(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(myContext, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(myContext, exception.getMessage(), Toast.LENGTH_LONG).show();
            }


        });
        if (AccessToken.getCurrentAccessToken() == null)
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, permissions);
        else {
            Log.d("Success", "Login " + AccessToken.getCurrentAccessToken().getToken());
            RequestForFBDetail(AccessToken.getCurrentAccessToken());

        }
    }

    public void RequestForFBDetail(final AccessToken accessToken) {
        // Requests the user's own Graph profile. Email, id, first_name, last_name and
        // picture.data.url are required: if any is missing, getString throws a JSONException,
        // which is only printed, so no login happens. Other exceptions, such as a null object, are
        // shown in a message box.
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Facebook");
                try {
                    // Falls back to the raw response JSON when the callback object is null. If
                    // that is also null, the next getString call throws and is caught below.
                    if (object == null)
                        object = response.getJSONObject();

                    CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Facebook");
                    String csEmail = object.getString("email");

                    String csOauthId = object.getString("id");
                    String csGender = "";
                    // Gender is optional and stays an empty string when the profile has no gender
                    // field.
                    if (object.has("gender"))
                        csGender = object.getString("gender");
                    String csFirstName = object.getString("first_name");
                    String csLastName = object.getString("last_name");
                    String csProfileURL = object.getJSONObject("picture").getJSONObject("data").getString("url");
                    String csRemember = "off";
                    if (isRememberChecked) {
                        csRemember = "on";
                    }

                    userLogin.updateUserInfo(isRememberChecked, isNewUser);
                    userLogin.LoginFBUser(csOauthId, csEmail, csFirstName, csLastName, csGender, csProfileURL, csRemember);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
        });
        Bundle parameters = new Bundle();
        // These fields are exactly what onCompleted reads; the picture is requested at 2048 by
        // 2048 so that the returned URL points to a large image.
        parameters.putString("fields", "id,email,first_name,last_name,age_range,gender,picture.width(2048).height(2048)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Request code 30 tags the Google sign-in intent so that onActivityResult can tell its result
     * apart.
     */
    private int SIGN_IN = 30;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google result is handled first. The Facebook CallbackManager still receives every
        // result whenever it exists, so both SDKs see each returned activity result.
        if (requestCode == SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; only the status
            // code is logged and no login is attempted.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
            RequestForGoogleDetail(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e(Logger.TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    public void RequestForGoogleDetail(final GoogleSignInAccount account) {
        // A null account is ignored. A missing photo URL is sent as an empty string, while the ID,
        // email and names are passed on as the account returns them.
        if(account != null) {
            CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
            String csId = account.getId();
            String csEmail = account.getEmail();
            String csFamilyName = account.getFamilyName();
            String csGivenName = account.getGivenName();
            String csPhotoURL = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
            this.userLogin.updateUserInfo(isRememberChecked, isNewUser);
            this.userLogin.LoginGoogleUser(csId, csEmail, csGivenName, csFamilyName, csPhotoURL);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void populateTermsAndConditions() {
        // If language text has not been stored yet, an asynchronous fetch is started and the
        // listener from init fills csTermsAndConditions later; otherwise the text is read now.
        if (!xRefTable.isLanguageTextUpdated(myContext))
            this.xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
        else
            this.csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
    }


    ///////////////////// On Click Function ///////////////////////////////

    @Override
    public void onClick(View v) {
        int ViewID = v.getId();
        // The keyboard is hidden for every click before the view-specific handling.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (ViewID) {
            case R.id.btn_login:
                // The device ID is read but its value is discarded.
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                String csEmailAddress = this.edit_email_address.getText().toString().trim();
                String csPassword = this.edit_password.getText().toString().trim();

                // Checks run in order and stop at the first failure, on trimmed text. An empty
                // email with "abc" gives the email-required message. A valid email with "12345"
                // gives the six-character message, since length 5 is at most 5. Email format is
                // checked only once the password has at least six characters.
                if (csEmailAddress.length() <= 0 && csPassword.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_email_and_password), myContext);
                    return;
                } else if (csEmailAddress.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_mandatory_enter_valid), myContext);
                    return;
                } else if (csPassword.length() <= 5) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), myContext);
                    return;
                }
                if (!CommonMethods.isValidEmail(csEmailAddress)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                    return;
                }
                StartLogin(csEmailAddress, csPassword);
                break;
            case R.id.btn_facebook:
                RegisterFacebookLogin();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.text_forgetPassword:
                CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "I_Forgot_Password");
                Intent intent = new Intent(myContext, ForgetPasswordActivity.class);
                intent.putExtra("fromAccountSettings", false);
                startActivity(intent);
                break;
            case R.id.remember_check_layout:
            // Both the row and the icon toggle the flag and swap the tick or untick image to
            // match.
            case R.id.chk_remember_me:
                CommonMethods.hideSoftKeyboard(myContext);
                this.isRememberChecked = !this.isRememberChecked;
                if (this.isRememberChecked) {
                    chk_remember_me.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.tick_icon, myContext));
                } else {
                    chk_remember_me.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.untick_icon, myContext));
                }
                break;
            case R.id.img_eye:
                // Only the exact text-plus-password type switches to visible; any other input type
                // switches back to hidden. Moving the selection keeps the cursor at the end of the
                // text after the type change.
                if(edit_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                edit_password.setSelection(edit_password.getText().length());
                break;
            // These three IDs fall through to the same registration launch, which opens
            // NewUserWelcomeActivity flagged as coming from the sign-in screen.
            case R.id.btnSignUp:
            case R.id.textSignUp:
                // start signUp Activity for new registration
            case R.id.text_sign_up:
                CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Register");
                Intent intentSignupStart = new Intent(myContext, NewUserWelcomeActivity.class);
                intentSignupStart.putExtra("isFromNewAccountSignIn", true);
                startActivity(intentSignupStart);
                break;
            // Closing works like back: a root activity asks for confirmation, and any other
            // activity just finishes.
            case R.id.btnCancel:// no login, view closed
                CommonMethods.addActionPerformedEventSectionOnFlurry("LOGIN_SCREEN", "Header_Tab_Bar", "Close");

                if (myContext.isTaskRoot()) {
                    exitMessage();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the login action, pushes the remember and new-user flags into UserLogin, then sends
     * the credentials with the remember flag as "on" or "off".
     */
    public void StartLogin(String csUserName, String csPassword) {
        CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login");
        this.userLogin.updateUserInfo(isRememberChecked, isNewUser);
        String csRemember = "off";
        if (isRememberChecked) {
            csRemember = "on";
        }
        this.userLogin.LoginUser(csUserName, csPassword, csRemember);
    }

    @Override
    public void onLoginComplete(boolean bIsSuccess) {
        // Only success closes the screen, returning RESULT_OK to the caller; on failure the
        // activity stays open with its fields intact.
        if (bIsSuccess) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Shows the given message with a reset option that opens ResetPasswordOneActivity; the
     * negative button only closes the dialog.
     */
    public void PasswordInvalidMessage(String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_reset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(myContext, ResetPasswordOneActivity.class);
                    intent.putExtra("fromAccountSettings", false);
                    startActivity(intent);
                    arg0.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void acceptTermsAndConditionsMessage() {
        try {
            // String.format is called with no arguments, so the resource text is used as it
            // stands.
            String message = String.format(getResources().getString(R.string.id_proceed_to_terms_after_register));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The email and password currently typed in the fields are passed to the terms
                    // screen along with the registration flag.
                    Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                    intent.putExtra("isFromRegistration", true);
                    intent.putExtra("emailAddress", edit_email_address.getText().toString());
                    intent.putExtra("password", edit_password.getText().toString());
                    startActivity(intent);
                    arg0.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ///////////////////// Message Popup ///////////////////////////////
    public void popupForAboutUs() {
        // Builds a title-less dialog whose WebView shows the stored about-us HTML from xRefTable.
        View layout = inflater.inflate(R.layout.about_us_popup, null);
        WebView webView_aboutUs;
        webView_aboutUs = (WebView) layout.findViewById(R.id.webView_aboutUs);

        final Dialog message_window = new Dialog(myContext);

        message_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
        message_window.setContentView(layout);

        loadWebView(webView_aboutUs, xRefTable.getAboutUsText(myContext));

        message_window.show();
    }

    /**
     * The string is loaded as inline HTML with no base URL, at half text size, and link clicks are
     * kept inside the same WebView by MyWebViewClient.
     */
    public void loadWebView(WebView webView, String url) {
        webView.getSettings().setTextZoom(50);
        webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true after loading the URL here keeps every navigated link in this WebView
            // instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }

    //Function to open the forget password window////////////
    public void popupForForgetPassword() {
        // Builds the forget-password popup and sizes it at 300 by 320 dp on tablets and 360 by 175
        // dp otherwise, using the isTablet boolean resource.
        View layout = inflater.inflate(R.layout.forget_password_popup, null);
        final EditText edit_forget_email_address;
        LinearLayout btn_reset, btnCancel;

        edit_forget_email_address = (EditText) layout.findViewById(R.id.edit_forget_email_address);
        btn_reset = (LinearLayout) layout.findViewById(R.id.btn_reset);
        btnCancel = (LinearLayout) layout.findViewById(R.id.btnCancel);

        final Dialog message_window = new Dialog(myContext);

        message_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
        message_window.setContentView(layout);
        boolean isLargeLayout = getResources().getBoolean(R.bool.isTablet);
        if (isLargeLayout) {
            message_window.getWindow().setLayout(CommonMethods.dpToPx(300, myContext), CommonMethods.dpToPx(320, myContext));

        } else {
            message_window.getWindow().setLayout(CommonMethods.dpToPx(360, myContext), CommonMethods.dpToPx(175, myContext));
        }
        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                csForgetPasswordEmail = edit_forget_email_address.getText().toString().trim();
                CommonMethods.hideSoftKeyboard(myContext);
                // An invalid address shows an error and also dismisses the popup, so the user has
                // to reopen it to try again.
                if (!CommonMethods.isValidEmail(csForgetPasswordEmail)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                    message_window.dismiss();
                    return;
                }
                CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Reset");
                sendResetRequest(csForgetPasswordEmail);
                message_window.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonMethods.hideSoftKeyboard(myContext);
                message_window.dismiss();
            }
        });

        message_window.show();
    }

    /**
     * Shows a modal progress dialog that cannot be cancelled, then sends
     * {"data":{"email":...},"lang":...} through putJSONData to the "/resetpassword" path of the
     * release base URL on a worker thread. Status 200 posts the parsed body as message 1, any
     * other status posts -1, and an exception posts 0 with a failure text.
     */
    public void sendResetRequest(final String csEmailAddress) {
        String csMessage = getResources().getString(R.string.id_reset_your_password);
        progressDialog = ProgressDialog.show(LoginActivity.this, "", csMessage, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() { // create thread to get response in background
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("email", csEmailAddress);
                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Param Reset Password " + jsonParam.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/resetpassword", jsonParam.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        // The body is read line by line and rejoined with the system line
                        // separator, then parsed as one JSON object. The reader is closed even if
                        // reading fails.
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String newLine = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line + newLine);
                            }
                        } finally {
                            reader.close();
                        }

                        String csResult = stringBuffer.toString();
                        Log.e(AppConstants.TAG, csResult);
                        JSONObject jsonObject = new JSONObject(csResult);
                        Message message = sendRequestHandler.obtainMessage(1, jsonObject);
                        message.sendToTarget();
                    } else {
                        sendRequestHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);

                    Message message = sendRequestHandler.obtainMessage(0, csMessage);
                    message.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The handler is created on the main thread during construction, so handleMessage runs there
     * and may touch the UI. Every message first dismisses the progress dialog. Message 1 is parsed
     * as the server reply, message 0 shows its string, and -1 only closes the dialog.
     */
    Handler sendRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject json = (JSONObject) msg.obj;
                    if (json.has("result")) {
                        JSONObject result = json.getJSONObject("result");
                        // On "success" (compared ignoring case) with a user object, the returned
                        // email and mobile number are passed to ResetPasswordChoiceActivity; a
                        // success without a user does nothing further. Any other status shows the
                        // reason only when one is present.
                        if (result.getString("status").equalsIgnoreCase("success")) {
                            if (result.has("user")) {
                                JSONObject user = result.getJSONObject("user");

                                String csEmail = user.getString("email");
                                String csNumber = user.getString("mobilenumber");

                                Intent intent = new Intent(myContext, ResetPasswordChoiceActivity.class);
                                intent.putExtra("csUserName", csEmail);
                                intent.putExtra("csUserNumber", csNumber);
                                startActivity(intent);

                            }
                        } else {
                            if (result.has("reason")) {
                                CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else {
                if (msg.what == 0)
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The cached account is looked up here but the result is not used.
        GoogleSignIn.getLastSignedInAccount(this);
    }

}
