/*
 * Shows the welcome screen where a new user picks email, Facebook or Google to sign in or sign up,
 * and closes itself once a login succeeds. onCreate runs init, which registers the login launcher
 * and builds the UserLogin helper, before the navigation bar and the terms text are set up. The
 * isSignIn flag, flipped by the two tab labels, decides whether the email button opens the login
 * screen or the sign-up screen. Facebook and Google profiles are read into strings and passed to
 * UserLogin, whose onLoginComplete callback ends this activity on success.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.GoogleAppSignIn;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UserLogin;
import com.ixsavel.workapp_v2.settings.AboutUsActivity;
import com.ixsavel.workapp_v2.signup.SignUpActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserWelcomeActivity extends AppCompatActivity implements View.OnClickListener,UserLogin.UserLoginListener {

	/**
	 * Set to this activity in init; it stays null until init runs, so anything that reads it must
	 * come after init.
	 */
	NewUserWelcomeActivity myContext;
	View navigation;
	UserLogin userLogin;
	LinearLayout btn_sign_in_sign_up,btn_facebook,btn_google;
	TextView text_sign_in,text_sign_up,text_sign_in_sign_up,text_about_us,text_facebook,text_google;
	ImageView img_sing_in_line,img_sing_up_line;
	xRefTable xRefTableObject = null;
	String csTermsAndConditions = "";
	/**
	 * True means sign-in mode and false means sign-up mode; it starts in sign-in mode and
	 * toggleForSignUp switches it.
	 */
	boolean isSignIn = true;
	/**
	 * Filled by registerActivityResults and handed to UserLogin and
	 * CommonMethods.openLoginActivity, so it must be registered before either of them uses it.
	 */
	ActivityResultLauncher<Intent> loginActivityResult = null;
	/**Facebook Integration*/
	CallbackManager callbackManager;

	/**Google Signin Integration*/
	private GoogleAppSignIn googleAppSignIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be applied before super.onCreate and setContentView so that the
		// inflated views use it.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_welcome);

		Logger.writeErrorLog( this, this.getClass().getSimpleName() + ": class started");
		Bundle bundle = getIntent().getExtras();
		// With no extras bundle, both flags default to false and the screen opens in sign-in mode
		// without launching login.
		boolean isOpenLoginScreen = bundle != null && bundle.getBoolean("isOpenLoginScreen", false);
		boolean isFromNewAccountSignIn = bundle != null && bundle.getBoolean("isFromNewAccountSignIn", false);
		// init must run first because the two calls after it read myContext and xRefTableObject,
		// which init sets.
		init();
		navigationBarInit();
		populateTermsAndConditions();

		// Launching here is allowed because init has already registered loginActivityResult during
		// onCreate.
		if(isOpenLoginScreen)
			CommonMethods.openLoginActivity(loginActivityResult,  myContext);

		if(isFromNewAccountSignIn){
			toggleForSignUp();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		int id = item.getItemId();
		// The settings item is consumed and nothing else happens.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Ask for confirmation before leaving when this is the root activity of the task
		if(myContext.isTaskRoot()){
			Log.e(AppConstants.TAG, "This is root activity");
			// As the task root, backing out would leave the app, so a Yes/No dialog asks first;
			// otherwise back behaves normally.
			exitMessage();
		}else{
			super.onBackPressed();

		}

	}

	public void exitMessage(){
		try
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Yes closes the activity; No only closes the dialog and keeps the user on
					// this screen.
					finish();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.show();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}
	
	public void init(){
		
		myContext = this;
		// registerForActivityResult must be called before the activity reaches the started state,
		// so registering during init in onCreate satisfies that rule.
		registerActivityResults();
		btn_sign_in_sign_up = findViewById(R.id.btn_sign_in_sign_up);
		btn_facebook = findViewById(R.id.btn_facebook);
		btn_google = findViewById(R.id.btn_google);

		text_facebook = findViewById(R.id.text_facebook);
		text_google = findViewById(R.id.text_google);
		text_sign_in = findViewById(R.id.text_sign_in);
		text_sign_up = findViewById(R.id.text_sign_up);
		text_sign_in_sign_up = findViewById(R.id.text_sign_in_sign_up);
		text_about_us = findViewById(R.id.text_about_us);
		img_sing_in_line = findViewById(R.id.img_sing_in_line);
		img_sing_up_line = findViewById(R.id.img_sing_up_line);
		text_sign_in.setOnClickListener(this);
		text_sign_up.setOnClickListener(this);

		btn_sign_in_sign_up.setOnClickListener(this);
		btn_facebook.setOnClickListener(this);
		btn_google.setOnClickListener(this);
		text_about_us.setOnClickListener(this);
		// The launcher exists at this point because registerActivityResults ran above.
		userLogin = new UserLogin(loginActivityResult, myContext);
		userLogin.setListener(myContext);
		xRefTableObject = new xRefTable(myContext);
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			@Override
			public void onGetXRefData(JSONObject response) {
				// Only a response holding language data is handled; it updates the stored language
				// text and then reloads the terms text from that store.
				if (response.has(xRefTable.TYPE_LANGUAGE)) {
					xRefTable.updateLanguageText( myContext, response);

					csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
				}
			}
		});

		// This runs after the Google button already has this activity as its listener, and the
		// listener set in configureGoogleSignIn replaces it, so Google taps never reach onClick.
		configureGoogleSignIn();

	}

	public void navigationBarInit(){
		navigation = (View) findViewById(R.id.navigation);
		// Uses the bar instance obtained from the application and selects eNone, so no bottom tab
		// is shown as selected on this screen.
		SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
		smallBottomNavigationBar.navigationBarInit( myContext, navigation);
		smallBottomNavigationBar.setEventName("NEW_USER_WELCOME");
		smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_facebook:
				RegisterFacebookLogin();
				break;

			case R.id.btn_sign_in_sign_up:
				// In sign-in mode the email button opens the login screen through the registered
				// launcher; in sign-up mode it starts SignUpActivity with no result expected.
				if(isSignIn){
					CommonMethods.addActionPerformedEventOnFlurry("NEW_USER_WELCOME", "Login");
					CommonMethods.openLoginActivity(loginActivityResult, myContext);
				}else{
					CommonMethods.addActionPerformedEventOnFlurry("NEW_USER_WELCOME", "Register");
					startActivity(new Intent(myContext, SignUpActivity.class));
				}
				break;

			case R.id.text_about_us:
				CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "About_Us");
				Intent intent = new Intent(myContext, AboutUsActivity.class);
				startActivity(intent);
				break;

			case R.id.text_sign_in:
				// Switching to sign-in moves the underline to the sign-in tab and relabels all
				// three buttons with sign-in text.
				img_sing_in_line.setVisibility(View.VISIBLE);
				img_sing_up_line.setVisibility(View.INVISIBLE);
				isSignIn = true;
				text_sign_in_sign_up.setText(getResources().getString(R.string.id_sign_in_with_email).toUpperCase());
				text_facebook.setText(getResources().getString(R.string.id_sign_in_with_facebook));
				text_google.setText(getResources().getString(R.string.id_sign_in_with_google));

				break;

			case R.id.text_sign_up:
				toggleForSignUp();
				break;
		}
	}

	/**
	 * Also called from onCreate when the intent asks for new-account sign-in, so the screen can
	 * open straight into sign-up mode.
	 */
	public void toggleForSignUp(){
		img_sing_in_line.setVisibility(View.INVISIBLE);
		img_sing_up_line.setVisibility(View.VISIBLE);
		isSignIn = false;
		text_sign_in_sign_up.setText(getResources().getString(R.string.id_sign_up_with_email).toUpperCase());
		text_facebook.setText(getResources().getString(R.string.id_sign_up_with_facebook));
		text_google.setText(getResources().getString(R.string.id_sign_up_with_google));

	}

	@Override
	public void onLoginComplete(boolean isSuccess) {
		// A failed login leaves the welcome screen open so the user can try again.
		if(isSuccess){
			finish();
		}

	}
	/** Facebook Login Functionality*/
	public void RegisterFacebookLogin(){

		// Each tap builds a new CallbackManager and registers a new callback, and onActivityResult
		// forwards results to the latest manager.
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Initialize Facebook CallBack Manager
		callbackManager = CallbackManager.Factory.create();

		List<String> permissionNeeds = Arrays.asList("email", "public_profile");

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {

				Log.d("Success", "Login");
				RequestForFBDetail(result.getAccessToken());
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

		// With no current access token the Facebook login UI is shown, and its result comes back
		// through onActivityResult into the callback's onSuccess; an existing token skips the UI
		// and goes straight to the profile request.
		if (AccessToken.getCurrentAccessToken() == null) {

			LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);

		}else {

			Log.d("Success", "Login");
			RequestForFBDetail(AccessToken.getCurrentAccessToken());
		}

	}

	public void RequestForFBDetail(final AccessToken accessToken){

		// The Graph "me" request runs asynchronously, and the callback turns the returned profile
		// into a UserLogin call.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,GraphResponse response) {

						CommonMethods.addActionPerformedEventOnFlurry("NEW_USER_WELCOME", "Login_Facebook");
						try {

							// When the parsed object is null, the JSON body of the raw response is
							// used instead.
							if(object == null)
								object = response.getJSONObject();

							// email, id, first_name and last_name are read with getString, so if
							// any is missing a JSONException is thrown, caught below, and no login
							// call is made; gender is optional and becomes "" when absent.
							String mFbEmail = object.getString("email");
							String mFbId = object.getString("id");
							String gender = object.has("gender") ? object.getString("gender") : "";
							String mFirstName = object.getString("first_name");
							String mLastName = object.getString("last_name");


							// The image URL sits two levels down, at picture.data.url, because the
							// requested picture field wraps it that way.
							JSONObject result = object.getJSONObject("picture");
							JSONObject result1 = result.getJSONObject("data");
							String imgUrl = result1.getString("url");
							Logger.errorLog("URL = ===  " + imgUrl);

							userLogin.updateUserInfo(false, true);
							userLogin.LoginFBUser(mFbId, mFbEmail, mFirstName, mLastName, gender, imgUrl, "off");


						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							// Non-JSON failures, including a null object when the response has no
							// JSON body, are shown to the user in a message box.
							CommonMethods.showMessageBox("", e.getMessage(), myContext);
						}
					}
				});

		Bundle parms = new Bundle();
		// These fields decide what onCompleted can read; the picture is requested at 2048 by 2048.
		parms.putString("fields", "id,email,first_name,last_name,age_range,gender,picture.width(2048).height(2048)");
		request.setParameters(parms);
		request.executeAsync();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager is null until the Facebook button is first tapped, so results that
		// arrive before then are not forwarded.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void registerActivityResults(){
		// Register the login launcher; its result is not used here
		loginActivityResult = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						result.getResultCode();
					}
				});
	}

	public void populateTermsAndConditions(){
		// Text already stored is read right away; otherwise a fetch starts and
		// csTermsAndConditions stays "" until the listener set in init receives the language
		// response.
		if(!xRefTable.isLanguageTextUpdated(myContext)){
			xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
		}else{
			csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
		}

	}

	private void configureGoogleSignIn(){

		// Register listener for GoogleSignIn Callback
		googleAppSignIn = new GoogleAppSignIn(this);
		googleAppSignIn.setListener(new GoogleAppSignIn.GoogleAppSignInListener() {
			@Override
			public void onSignedInSuccess(GoogleSignInAccount account) {
				// RequestForGoogleDetail runs before the success toast, so an exception it throws
				// skips that toast and shows the failure toast with the exception message instead.
				try {
					CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
					RequestForGoogleDetail(account);
					// Signed in successfully, show authenticated UI.
					Toast.makeText(NewUserWelcomeActivity.this, "Google Sign In Successful.", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e(Logger.TAG, "signInResult:failed code=" + e.getMessage());
					Toast.makeText(NewUserWelcomeActivity.this, "Failed to do Sign In : " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onSignedOutSuccess() {
			}
			@Override
			public void onFail() {
			}
		});

		btn_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				googleAppSignIn.SignInInWithGoogle();
			}
		});
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult throws ApiException when the sign-in task failed, and the status code is
			// then logged and shown in a toast.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
			RequestForGoogleDetail(account);
			// Signed in successfully, show authenticated UI.
			Toast.makeText(NewUserWelcomeActivity.this, "Google Sign In Successful.", Toast.LENGTH_SHORT).show();
		} catch (ApiException e) {
			Log.e(Logger.TAG, "signInResult:failed code=" + e.getStatusCode());
			Toast.makeText(NewUserWelcomeActivity.this, "Failed to do Sign In : " + e.getStatusCode(), Toast.LENGTH_SHORT).show();
		}
	}

	public void RequestForGoogleDetail(GoogleSignInAccount account){

		// A null account is ignored, so no events are logged and no login call is made.
		if(account != null) {
			CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
			// Firebase events are only logged against the production server
			if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://workapp.example/v4_0/rapi")) {
				FireBaseLogs.logEvents( "LOGIN_SCREEN", "Login_Google");
			}

			String mId = account.getId();
			String mEmail =  account.getEmail();
			String mLastName = account.getFamilyName();
			String mFirstName = account.getGivenName();

			// A Google account may have no photo, and an empty string is sent in that case.
			String mImageUrl = (account.getPhotoUrl() == null) ?  "" : account.getPhotoUrl().toString();

			// Profile fields are passed to UserLogin in the same way as in the Facebook path, and
			// success is reported back through onLoginComplete.
			userLogin.updateUserInfo(false, true);
			userLogin.LoginGoogleUser(mId, mEmail, mFirstName, mLastName, mImageUrl);
		}
	}

}
