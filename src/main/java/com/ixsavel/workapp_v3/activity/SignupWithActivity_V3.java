/*
 * Runs the welcome screen where a new or returning user chooses how to sign up or sign in: email,
 * Facebook, Google or Apple. onCreate reads two launch flags, then init wires the views, registers
 * the login result launcher, creates the UserLogin, xRefTable and Google sign-in helpers, and
 * builds the tappable terms text. Each provider flow gathers the user's profile and hands it to a
 * UserLogin call. This activity finishes either when onLoginComplete reports success or when a
 * screen started through loginActivityResult returns RESULT_OK, whose data is passed on to the
 * caller. The isSignIn flag decides whether the main button opens the login screen or the sign-up
 * screen.
 */
package com.ixsavel.workapp_v3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthProvider;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.GoogleAppSignIn;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UserLogin;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.settings.TermsAndConditionsActivity;
import com.ixsavel.workapp_v2.signup.SignUpActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the Apple, Facebook and main sign-in buttons, and as the
 * UserLogin listener so that a finished login can close this screen.
 */
public class SignupWithActivity_V3 extends AppCompatActivity implements View.OnClickListener, UserLogin.UserLoginListener {

    View btn_sign_in_sign_up;
    LinearLayout btn_facebook,btn_google;
    /**
     * Holds this activity once init runs, and is used as the context for dialogs, intents and
     * helpers created afterwards.
     */
    SignupWithActivity_V3 myContext;
    TextView text_apple,text_Email,text_facebook,text_google;
    private View btn_Apple;
    private final int MY_APPLE_LOGIN_REQ_CODE = 201;



    UserLogin userLogin;
    /**
     * Stays null until the Facebook button is pressed, so onActivityResult has to check it before
     * forwarding results.
     */
    CallbackManager callbackManager;


    View navigation;
    xRefTable xRefTableObject = null;
    /**
     * Filled either from the cached language data in populateTermsAndConditions or later by the
     * xRefTable listener when fresh language data arrives.
     */
    String csTermsAndConditions = "";
    /**
     * True makes the main button open the login screen; toggleForSignUp clears it so the same
     * button opens SignUpActivity instead.
     */
    boolean isSignIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView, or the fallback theme for
        // older builds would not apply to the inflated layout.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_signup_v3);

        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

        // Extras are null when the screen is started without any, and both flags then stay false.
        Bundle extras = getIntent().getExtras();
        boolean isOpenLogin = false;
        boolean isFromNewAccountSignIn = false;
        if(extras!=null){
            isOpenLogin = extras.getBoolean("isOpenLoginScreen", false);
            isFromNewAccountSignIn=extras.getBoolean("isFromNewAccountSignIn",false);

        }
        init();
        navigationBarInit();
        populateTermsAndConditions();
        if(isOpenLogin){
            CommonMethods.openLoginActivity(loginActivityResult, myContext, true);
        }

        if(isFromNewAccountSignIn){
            // Only the flag changes here; the button labels already read as sign-up text because
            // init sets them.
            toggleForSignUp();
        }



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything, so it never reaches the
            // superclass handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // check for task root
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
           exitMessage();

        } else {
            super.onBackPressed();
        }
    }
    public void exitMessage() {
        try {
            // ContextThemeWrapper gives the dialog the device default light dialog theme whatever
            // the activity's own theme is. Any exception while building the dialog is printed, and
            // no dialog is shown.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alertDialogBuilder.setTitle( getResources().getString(R.string.id_confirm_exit));
            alertDialogBuilder.setPositiveButton( getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Yes finishes the activity and then dismisses the dialog; No only dismisses
                    // it.
                    finish();
                    arg0.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton( getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void init() {
        myContext = this;
        // registerForActivityResult must be called before the activity reaches the started state,
        // so it is done here during onCreate and before any code that launches the returned
        // launcher.
        registerActivityResults();
        // Firebase is initialized before FirebaseAuth.getInstance so that the default app exists
        // when the auth instance is fetched.
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();
        btn_sign_in_sign_up = findViewById(R.id.btn_sign_in_sign_up);
        btn_facebook = (LinearLayout) findViewById(R.id.btn_facebook);
        btn_google = (LinearLayout) findViewById(R.id.btn_google);
        btn_Apple=findViewById(R.id.btn_Apple);
        btn_Apple.setOnClickListener(this);

        text_apple =(TextView)findViewById(R.id.text_apple);
        text_Email =(TextView)findViewById(R.id.text_Email);
        text_facebook =(TextView)findViewById(R.id.text_facebook);
        text_google =(TextView)findViewById(R.id.text_google);

        text_facebook.setText( getString(R.string.id_sign_up_with_facebook));
        text_Email.setText( getString(R.string.id_sign_up_with_email));
        text_google.setText( getString(R.string.id_sign_up_with_google));
        text_apple.setText( getString(R.string.id_sign_up_with_apple));

        btn_sign_in_sign_up.setOnClickListener(this);
        btn_facebook.setOnClickListener(this);
        // This Google listener is replaced in configureGoogleSignIn, so Google clicks end up in
        // googleAppSignIn and never reach the onClick switch.
        btn_google.setOnClickListener(this);


        // UserLogin receives the launcher so it can start screens whose RESULT_OK is relayed, and
        // this activity as its listener so onLoginComplete hears the outcome.
        userLogin = new UserLogin(loginActivityResult, myContext);
        userLogin.setListener(myContext);

        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject msg) {
                // Only a language-type payload updates the stored language text and the terms
                // string; any other payload is ignored.
                if (msg.has(xRefTable.TYPE_LANGUAGE)) {
                    xRefTable.updateLanguageText(myContext, msg);
                    csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
                }

            }
        });

        // Must run after btn_google has been found, since it sets that view's click listener.
        configureGoogleSignIn();
        updateSpaanableText();

    }

    /**
     * Builds a two-line sentence with separate tappable ranges for the terms and the privacy
     * policy, each opening TermsAndConditionsActivity.
     */
    private void updateSpaanableText() {
        TextView tvTermsConditions = (TextView) findViewById(R.id.tvTermsConditions);
        String strByAgreeing = getResources().getString(R.string.id_by_signing_up_you_agree) + "\n";
        String strTermsAndCondition = getResources().getString(R.string.id_terms_and_condition_title);
        String strAndPrivacy = getString(R.string.id_privacy_policy);

        // The layout is the agreement text plus a newline, then the terms title, then " & ", then
        // the privacy title; the offsets below depend on exactly this order.
        String str = strByAgreeing + strTermsAndCondition + " & " + strAndPrivacy;
        SpannableString ss = new SpannableString(str);

        ClickableSpan clickableSpanTermsAndCondition = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // isPrivacyPolicy false asks the terms screen for the terms text; the privacy span
                // further down sends true.
                Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                intent.putExtra("isFromRegistration", true);
                intent.putExtra("isPrivacyPolicy", false);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing but turns off the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
                intent.putExtra("isFromRegistration", true);
                intent.putExtra("isPrivacyPolicy", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };


        // Offsets are end-exclusive. For example, with a 24-character first line including the
        // newline, a 5-character terms title and a 14-character privacy title, terms cover 24 to
        // 29, and privacy starts at 29 + 3 = 32 and ends at 46.
        int termsAndConditionsStart = strByAgreeing.length();
        int termsAndConditionsEnd = strByAgreeing.length() + strTermsAndCondition.length();
        int privacyPolicyStart = strByAgreeing.length() + strTermsAndCondition.length() + " & ".length();  // "Privacy Policy"
        int privacyPolicyEnd = strAndPrivacy.length() + privacyPolicyStart;

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span; the string
        // is never edited afterwards, so the ranges stay fixed.
        ss.setSpan(clickableSpanTermsAndCondition, termsAndConditionsStart, termsAndConditionsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpanPrivacy, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both ranges use the same color resource from the Facebook SDK, taken through
        // CommonMethods.getAppColor.
        ForegroundColorSpan foregroundTermsAndConditionsColor = new ForegroundColorSpan(CommonMethods.getAppColor(com.facebook.R.color.com_facebook_blue, myContext));
        ForegroundColorSpan foregroundPrivacyPolicyColor = new ForegroundColorSpan(CommonMethods.getAppColor(com.facebook.R.color.com_facebook_blue, myContext));
        ss.setSpan(foregroundTermsAndConditionsColor, termsAndConditionsStart, termsAndConditionsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(foregroundPrivacyPolicyColor, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTermsConditions.setText(ss, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight hides the selection flash shown on a tap.
        tvTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsConditions.setHighlightColor(Color.TRANSPARENT);

    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        // The bottom bar object is fetched from the application and bound to this screen. It is
        // tagged with this screen's event name and has no button selected.
        SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
        smallBottomNavigationBar.navigationBarInit(myContext, navigation);
        smallBottomNavigationBar.setEventName("NEW_USER_WELCOME");
        smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }


    @Override
    public void onClick(View v) {
        // btn_google is not handled here because its listener is replaced in
        // configureGoogleSignIn.
        switch (v.getId()) {
            case R.id.btn_Apple: {
                loginWithApple();
                break;
            }
            case R.id.btn_facebook: {
                RegisterFacebookLogin();
                break;
            }
            case R.id.btn_sign_in_sign_up: {
                // The login path goes through the launcher, so a RESULT_OK from it closes this
                // screen; the sign-up path uses plain startActivity, so its result is not relayed.
                if (isSignIn) {
                    CommonMethods.addActionPerformedEventOnFlurry("NEW_USER_WELCOME", "Login");
                    CommonMethods.openLoginActivity(loginActivityResult, myContext, true);
                } else {
                    CommonMethods.addActionPerformedEventOnFlurry("NEW_USER_WELCOME", "Register");
                    Intent intent = new Intent(myContext, SignUpActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tvLogin: {
                // from_new_user false is passed to LoginActivity_V3, and launching through
                // loginActivityResult relays its RESULT_OK and data to this activity's caller.
                Intent i = new Intent(myContext, LoginActivity_V3.class);
                i.putExtra("from_new_user", false);
                loginActivityResult.launch(i);
                break;
            }
            default:
                break;
        }
    }

    public void toggleForSignUp(){
        isSignIn = false;
    }

    @Override
    public void onLoginComplete(boolean success) {
        // A failed login leaves this screen open so the user can pick another method.
        if (success) {
            finish();
        }
    }

    // Firebase Code
    private FirebaseAuth mAuth;
    /**
     * Forces a refreshed Firebase ID token before logging the Apple user into the app.
     * task.getResult throws when the token task failed, and the catch then skips the UserLogin
     * calls. Only the uid and email are sent; the remaining fields are empty strings.
     */
    private void getFireBaseUserAccessToken(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        try {
                            task.getResult();
                            // log in with the signed in Apple user, as RequestForGoogleDetail does with the Google account
                            userLogin.updateUserInfo(false, true);
                            userLogin.LoginAppleUser(mAuth.getCurrentUser().getUid(), mAuth.getCurrentUser().getEmail(), "", "", "");
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                });

    }

    private void showToast(String str) {
        Toast.makeText(this,str,Toast.LENGTH_LONG).show();
    }
    private void loginWithApple() {
        try {
            // Builds a Firebase OAuth provider for apple.com and asks for the email and name
            // scopes.
            OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
            provider.addCustomParameter("Content-Type", "application/x-www-form-urlencoded");
            provider.setScopes(new ArrayList<String>() {
                {
                    add("email");
                    add("name");
                }
            });

            // Handle a sign in that is already pending, if any
            Task<AuthResult> pending = mAuth.getPendingAuthResult();
            // A non-null pending result means an earlier provider sign-in flow is still running,
            // for example after the activity was recreated. Its success is handled the same way as
            // a new sign-in.
            if (pending != null) {
                pending.addOnSuccessListener(new OnSuccessListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onSuccess(com.google.firebase.auth.AuthResult authResult) {
                        Log.e(AppConstants.TAG, "checkPending:onSuccess:" + authResult);
                        getFireBaseUserAccessToken();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(AppConstants.TAG, "checkPending:onFailure", e);
                        showToast("Error in pending " + e.getMessage());
                    }
                });
            } else {
                Log.d(AppConstants.TAG, "pending: null");
            }

            // LOGIN NOW
            mAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onSuccess(com.google.firebase.auth.AuthResult authResult) {
                            // Sign-in successful!
                            Log.d(AppConstants.TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                            // fetch the access token of the signed in user
                            getFireBaseUserAccessToken();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(AppConstants.TAG, "activitySignIn:onFailure", e);
                            showToast("Error in signIn" + e.getLocalizedMessage());
                        }
                    });
        } catch (Exception ex) {
            // Only exceptions thrown while building or starting the flow reach this catch;
            // failures of the sign-in itself arrive in the failure listeners above.
            showToast("exception is " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Starts the FirebaseUI sign-in screen for the given providers with Smart Lock turned off. Its
     * result returns to onActivityResult with request code 200.
     */
    private void startFireBaseLogin(List<AuthUI.IdpConfig> providers) {

        Intent intent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setIsSmartLockEnabled(false)
                .build();

        startActivityForResult(intent, 200);


    }

    public void gmailLogin() {
        try {
            AuthUI.IdpConfig googleIdp = new AuthUI.IdpConfig.GoogleBuilder().build();
            // Google is the only provider offered in this list.
            List<AuthUI.IdpConfig> providers = Arrays.asList(googleIdp);
            startFireBaseLogin(providers);
        } catch (Exception ex) {
            showToast(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void RegisterFacebookLogin() {
        // A new CallbackManager is created and registered on each press. onActivityResult forwards
        // activity results to it, and that forwarding is what lets LoginManager call onSuccess,
        // onCancel or onError.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        List<String> permissionNeeds = Arrays.asList("email", "public_profile");
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", "Login");

                        RequestForFBDetail( loginResult.getAccessToken());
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
        // With a Facebook token already present, the login dialog is skipped and the profile is
        // fetched straight away with that token.
        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        } else {
            Log.d("Success", "Login " + AccessToken.getCurrentAccessToken().getToken());
            RequestForFBDetail(AccessToken.getCurrentAccessToken());
        }
    }

    /**
     * Sends an asynchronous Graph "me" request for the listed fields and passes the parsed profile
     * to UserLogin.LoginFBUser.
     */
    public void RequestForFBDetail(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        CommonMethods.addActionPerformedEventOnFlurry("NEW_USER_WELCOME", "Login_Facebook");

                        try {
                            // Falls back to the response's own JSON when the callback gives no
                            // object.
                            if (object == null) {
                                object = response.getJSONObject();
                            }
                            // getString throws JSONException when email, id, first or last name,
                            // or the picture URL is missing. That exception is only printed, so no
                            // login happens. Gender is the one optional field.
                            String email = object.getString("email");
                            String id = object.getString("id");
                            String gender = "";
                            if (object.has("gender"))
                                gender = object.getString("gender");
                            String first_name = object.getString("first_name");
                            String last_name = object.getString("last_name");
                            String image_url = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            Logger.errorLog("URL = ===  " + image_url);
                            userLogin.updateUserInfo(false, true);
                            userLogin.LoginFBUser(id, email, first_name, last_name, gender, image_url, "off");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            CommonMethods.showMessageBox("", e.getMessage(), myContext);
                        }

                    }
                });
        Bundle parameters = new Bundle();
        // Asks for the profile picture at 2048 by 2048 together with the basic profile fields.
        String requestfield = "id,email,first_name,last_name,age_range,gender,picture.width(2048).height(2048)";
        parameters.putString("fields", requestfield);
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results also go to the Facebook callback manager once a Facebook login has started, so
        // it can finish that login.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /*********************************************************************************************************************
     * Activity result Launcher callbacks
     ********************************************************************************************************************/

    ActivityResultLauncher<Intent> loginActivityResult = null;

    public void registerActivityResults() {
        // Only RESULT_OK is acted on: its data is set as this activity's result and the activity
        // closes. A cancelled result leaves the welcome screen showing.
        loginActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // pass a successful login result on to the caller
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }
                });

    }

    public void populateTermsAndConditions(){
        // When cached language text is missing, the data is fetched and the xRefTable listener set
        // up in init fills csTermsAndConditions when it arrives; otherwise the cached text is read
        // at once.
        if(!xRefTable.isLanguageTextUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
        }else{
            csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
        }



    }
    /*****************************************************************************************************
    /************************** GOOGLE LOGIN IMPLEMENTATION **************************
     * ***************************************************************************************************/
    //this will connect the code to UserLogin flow when credentials are fetched

    GoogleAppSignIn googleAppSignIn = null;

    private void configureGoogleSignIn() {
        // GoogleAppSignIn reports back through this listener. On success the account goes to
        // RequestForGoogleDetail and a toast confirms it, while onFail and onSignedOutSuccess do
        // nothing.
        googleAppSignIn = new GoogleAppSignIn(this);
        googleAppSignIn.setListener(new GoogleAppSignIn.GoogleAppSignInListener() {
            @Override
            public void onSignedInSuccess(GoogleSignInAccount account) {
                try {
                    CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
                    RequestForGoogleDetail(account);
                    Toast.makeText(SignupWithActivity_V3.this, "Google Sign In Successful.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(Logger.TAG, "signInResult:failed code=" + e.getMessage());
                    Toast.makeText(SignupWithActivity_V3.this, "Failed to do Sign In : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSignedOutSuccess() {

            }
        });

        // Replaces the listener set in init, so Google clicks start GoogleAppSignIn rather than
        // going through onClick.
        btn_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 googleAppSignIn.SignInInWithGoogle();


                                    }
        });
    }


    public void RequestForGoogleDetail(GoogleSignInAccount acct) {

        //log in with the details of the signed in Google account
        if (acct != null) {
            CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");

            // The Firebase event is logged only when the release base URL equals this fixed
            // address, compared without regard to case.
            if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi"))
                FireBaseLogs.logEvents("LOGIN_SCREEN", "Login_Google");

            String userID = acct.getId();
            String email = acct.getEmail();
            // The family name is passed in the last-name position, and a missing photo URL becomes
            // an empty string so UserLogin never receives null for it.
            String name = acct.getFamilyName();
            String first_name = acct.getGivenName();
            String image_url = (acct.getPhotoUrl() == null) ? "" : acct.getPhotoUrl().toString();
            userLogin.updateUserInfo(false, true);
            userLogin.LoginGoogleUser(userID, email, first_name, name, image_url);
        }
    }

    /*****************************************************************************************************/
}
