/*
 * Runs the login screen. It takes credentials from the form, from saved preferences or from a
 * just-finished password reset, validates them, and hands email and password, Facebook or Google
 * profile data to a UserLogin object, which reports back through onLoginComplete. onCreate calls
 * init first, because init registers the result launcher, binds the views and builds userLogin,
 * and the later steps in onCreate need those. Facebook and Google sign-in run through SDK
 * callbacks that fetch profile fields and then call the matching UserLogin method. A
 * forgotten-password popup sends the email on a background thread and passes the parsed reply to
 * the main thread through a Handler.
 */
package com.ixsavel.workapp_v3.activity;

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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.GoogleAppSignIn;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.utils.UserLogin;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.ResetPasswordOneActivity;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp.TermsAndConditionsActivity;
import com.ixsavel.workapp.WorkAppApplication;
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
 * One instance is both the click listener for most of its own views and UserLogin's listener, so
 * button taps and login results both arrive here.
 */
public class LoginActivity_V3 extends AppCompatActivity implements View.OnClickListener,
		UserLogin.UserLoginListener {

	// DECLARING APP VARIABLES
	EditText edit_email_address, edit_password;
	ImageView img_eye, chk_remember_me;
	/**
	 * Starts true and is flipped by the remember-me views. Each login path sends it to
	 * updateUserInfo and, for email and Facebook, as "on" or "off".
	 */
	boolean isRememberChecked = true;

	LinearLayout btn_facebook, btn_google, btn_login, remember_check_layout;
	TextView text_forgetPassword, text_facebook, text_google;

	/**
	 * Created by sendResetRequest and dismissed by sendRequestHandler once the reset reply or an
	 * error arrives.
	 */
	ProgressDialog progressDialog;

	View navigation;
	/**
	 * Set to this in init. checkPlayServices, onBackPressed and the dialogs read it, so they need
	 * init to have run first.
	 */
	LoginActivity_V3 myContext;
	/**
	 * isNewUser comes from the "from_new_user" extra and is passed to updateUserInfo before every
	 * login call.
	 */
	boolean isNewUser, isFromResetPassword = false;
	LayoutInflater inflater;

	MessageModuleParser messageModuleParser;

	/**
	 * csTermsAndConditions is filled either from cached language text or later by the xRef
	 * listener. csForgetPasswordEmail holds the last email entered in the reset popup.
	 */
	String csTermsAndConditions = "", csForgetPasswordEmail = "";
	xRefTable xRefTableObject = null;

	UserLogin userLogin;

	GoogleAppSignIn googleAppSignIn;

	/**
	 * Created in registerActivityResults and handed to UserLogin at construction, so it must exist
	 * before userLogin is built.
	 */
	ActivityResultLauncher<Intent> loginActivityResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the inflated
		// views pick it up.
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_login_v3);

		// ERROR LOGGING CLASS NAME
		Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

		Log.e("hash", "   " + getKeyHash(this));

		Bundle extras = getIntent().getExtras();
		// Both flags default to false when the extra is absent. The user name and new password are
		// only used when the screen is reached from a reset.
		isNewUser = extras.getBoolean("from_new_user", false);
		isFromResetPassword = extras.getBoolean("from_reset_password", false);
		String csUserName = extras.getString("csUserName");
		String csNewPassword = extras.getString("csNewPassword");

		// init must come first: navigationBarInit needs myContext, GetGCM needs userLogin, and
		// populateTermsAndConditions needs xRefTableObject.
		init();
		navigationBarInit();

		GetGCM();
		populateTermsAndConditions();

		 // After a reset, the fields are filled and the login starts at once, skipping the form
		 // validation in onClick. If either value is missing or empty, nothing happens and the
		 // form keeps any remembered values.
		 if(isFromResetPassword){
			if(csUserName != null && csUserName.length() > 0
				&& csNewPassword != null && csNewPassword.length() > 0) {
				//LOGIN START
				edit_email_address.setText(csUserName);
				edit_password.setText(csNewPassword);
				StartLogin(csUserName, csNewPassword);
			}
		}
	}

	/**
	 * Reads the signing certificates of the named package, hashes the first one with SHA-1 and
	 * returns the digest as Base64 with no line breaks. Returns null if the package is not found
	 * or no digest can be made.
	 */
	public String getKeyHash(final Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo("com.ixsavel.workapp", PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null)
			return null;

		// The return inside the loop ends it after the first signature that hashes. Later
		// signatures are only tried if the digest algorithm is unavailable.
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

		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on a background thread. If Play services are unavailable it only logs that and still
	 * calls getRegisterGCM. Any exception is printed and dropped, so the screen carries on either
	 * way.
	 */
	private void GetGCM() {
		Thread gcmThread = new Thread(new Runnable() {
			public void run() {
				try {

					if (!checkPlayServices())
						Logger.errorLog("Service Not available");
					userLogin.getRegisterGCM();


				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		gcmThread.start();
	}

	private boolean checkPlayServices() {
		// Only ConnectionResult.SUCCESS counts as available. Every other result code, such as
		// missing or out of date, gives false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(myContext);
		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		return false;
	}

	@Override
	public void onBackPressed() {
		// When this screen is the root of its task, back asks for confirmation before closing.
		// Otherwise back returns to the previous activity as usual.
		if (myContext.isTaskRoot()) {
			Logger.errorLog("This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Yes finishes the activity and No only closes the dialog. An exception while building the
	 * dialog is printed and no dialog appears.
	 */
	public void exitMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			//set dialog message
			(alertDialogBuilder).setMessage(getResources().getString(R.string.id_confirm_exit_message));

			alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
			alertDialogBuilder.setPositiveButton(
					getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.cancel();
						}
					});
			alertDialogBuilder.setNegativeButton(
					getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialogBuilder.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		myContext = this;

		// Has to run before UserLogin is constructed below; otherwise UserLogin would receive a
		// null launcher.
		registerActivityResults();

		inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		messageModuleParser = new MessageModuleParser(myContext);
		// VIEWS INITIALIZING
		edit_email_address = findViewById(R.id.edit_email_address);
		edit_password = findViewById(R.id.edit_password);
		if (WorkAppApplication.isInDebugMode()){
			edit_email_address.setText("test.user@mail.example");
			edit_password.setText("YOUR_PASSWORD");}
		img_eye = findViewById(R.id.img_eye);
		btn_facebook = findViewById(R.id.btn_facebook);
		btn_google = findViewById(R.id.btn_google);
		btn_login = findViewById(R.id.btn_login);
		remember_check_layout = findViewById(R.id.remember_check_layout);
		chk_remember_me = findViewById(R.id.chk_remember_me);
		text_forgetPassword = findViewById(R.id.text_forgetPassword);
		text_facebook = findViewById(R.id.text_facebook);
		text_google = findViewById(R.id.text_google);

		//SETTING TEXT
		text_facebook.setText(getResources().getString(R.string.id_login_with_facebook));
		text_google.setText(getResources().getString(R.string.id_log_in_with_google));

		btn_facebook.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		text_forgetPassword.setOnClickListener(this);
		img_eye.setOnClickListener(this);
		remember_check_layout.setOnClickListener(this);
		chk_remember_me.setOnClickListener(this);

		// Saved credentials fill the form only when the remember flag is stored and both the name
		// and the password are non-empty.
		MyPreferences myPreferences = new MyPreferences(myContext);
		String username = myPreferences.getUserName();
		String password = myPreferences.getPassword();
		boolean isRemember = myPreferences.getIsRemember();

		// userLogin gets the launcher and this activity. Setting this activity as listener routes
		// the login outcome to onLoginComplete.
		userLogin = new UserLogin(loginActivityResult, myContext);
		userLogin.setListener(myContext);

		if (isRemember) {
			if (username.length() > 0 && password.length() > 0) {
				edit_email_address.setText(username);
				edit_password.setText(password);
				isRememberChecked = true;
			}
		}

		xRefTableObject = new xRefTable(myContext);
		// Used when the language text is not yet cached. A reply that carries language data
		// updates the stored text and refreshes the terms text; replies without it are ignored.
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {

			@Override
			public void onGetXRefData(JSONObject jsonObject) {
				if (jsonObject.has(xRefTable.TYPE_LANGUAGE)) {
					xRefTable.updateLanguageText(myContext, jsonObject);
					csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
				}
			}
		});


		// The Google button gets its own listener in configureGoogleSignIn, so it is not handled
		// by the onClick switch.
		configureGoogleSignIn();


	}

	/**
	 * On success the Google account goes to RequestForGoogleDetail. Sign-out and failure callbacks
	 * take no action.
	 */
	private void configureGoogleSignIn() {
		googleAppSignIn = new GoogleAppSignIn(this);
		googleAppSignIn.setListener(new GoogleAppSignIn.GoogleAppSignInListener() {
			@Override
			public void onSignedInSuccess(GoogleSignInAccount account) {
				CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
				RequestForGoogleDetail(account);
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
			public void onClick(View v) {
				googleAppSignIn.SignInInWithGoogle();
			}
		});
	}

	/**
	 * Takes the shared bottom bar from the application, binds it to this screen's view, tags its
	 * events "LOGIN_SCREEN" and selects no button.
	 */
	public void navigationBarInit() {
		navigation = (View) findViewById(R.id.navigation);
		SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
		smallBottomNavigationBar.navigationBarInit(myContext, navigation);
		smallBottomNavigationBar.setEventName("LOGIN_SCREEN");
		smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
	}

	/**
	 * Stays null until the Facebook button is first tapped. onActivityResult forwards results only
	 * when it is set.
	 */
	CallbackManager callbackManager;

	/**
	 * Each tap initialises the SDK, creates a new callback manager and registers the callback.
	 * With a cached access token the login UI is skipped and the profile is requested directly.
	 * Otherwise the Facebook login screen opens with email and public_profile read permissions,
	 * and its result reaches onSuccess through onActivityResult and the callback manager.
	 */
	public void RegisterFacebookLogin() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		List<String> permissionNeeds = Arrays.asList("email", "public_profile");
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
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

		if (AccessToken.getCurrentAccessToken() == null) {
			LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
		}
		else {
			Log.d("Success", "Login");
			RequestForFBDetail(AccessToken.getCurrentAccessToken());
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login screen's result reaches the callback only through the callback manager.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a Graph "me" request asking for the fields listed below and handles the reply
	 * asynchronously. email, id, first_name, last_name and picture.data.url are read with
	 * getString, so if any is missing a JSONException is thrown; it is only printed and no login
	 * happens. gender is optional. Any other exception, such as both me and the response JSON
	 * being null, is shown in a message box.
	 */
	public void RequestForFBDetail(AccessToken facebookAccesstoken) {
		GraphRequest request = GraphRequest.newMeRequest(
				facebookAccesstoken,
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(final JSONObject me, GraphResponse response) {
						CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Facebook");
						try {
							JSONObject jsonObject = me;
							if (jsonObject == null)
								jsonObject = response.getJSONObject();

							CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Facebook");

							// The Firebase event is logged only when the configured base URL
							// matches one fixed release address, ignoring case. Other builds log
							// only the Flurry event.
							if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.jobboard.example/v4_0/rapi"))
								FireBaseLogs.logEvents("LOGIN_SCREEN", "Login_Facebook");

							String email = jsonObject.getString("email");
							String id = jsonObject.getString("id");
							String gender = "";
							if (jsonObject.has("gender"))
								gender = jsonObject.getString("gender");
							String firstname = jsonObject.getString("first_name");
							String lastname = jsonObject.getString("last_name");
							String imageURL = "";
							imageURL = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
							String rememberCheck = isRememberChecked ? "on" : "off";

							// updateUserInfo is always called just before the login call, in the
							// same order in all three login paths.
							userLogin.updateUserInfo(isRememberChecked, isNewUser);
							userLogin.LoginFBUser(id, email, firstname, lastname, gender, imageURL, rememberCheck);

						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							CommonMethods.showMessageBox("", e.getMessage(), myContext);
						}
					}
				});
		Bundle parameters = new Bundle();
		// Picture size is requested at 2048 by 2048. The URL comes back nested under
		// picture.data.url, which is where the callback reads it.
		parameters.putString("fields", "id,email,first_name,last_name,age_range,gender,picture.width(2048).height(2048)");
		request.setParameters(parameters);
		request.executeAsync();
	}


	/**
	 * A null account does nothing. firstname holds the family name and lastname the given name,
	 * and they are passed in swapped order, so LoginGoogleUser receives the given name first and
	 * the family name second. An absent photo URL becomes an empty string.
	 */
	public void RequestForGoogleDetail(GoogleSignInAccount account) {
		if (account != null) {
			CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
			if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.jobboard.example/v4_0/rapi"))
				FireBaseLogs.logEvents("LOGIN_SCREEN", "Login_Google");

			String  id= account.getId();
			String  email = account.getEmail();
			String  firstname = account.getFamilyName();
			String  lastname = account.getGivenName();
			String picture_url = (account.getPhotoUrl() == null) ? "" : account.getPhotoUrl().toString();

			userLogin.updateUserInfo(isRememberChecked, isNewUser);
			userLogin.LoginGoogleUser(id, email, lastname, firstname, picture_url);
		}
	}

	/**
	 * Uses the cached terms text when the language text is already updated. Otherwise it requests
	 * the language data, and csTermsAndConditions stays "" until the listener set in init receives
	 * the reply.
	 */
	public void populateTermsAndConditions() {
		if (xRefTable.isLanguageTextUpdated(myContext)) {
			csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
		}
		else {
			xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		// The keyboard is hidden for every tapped view before the switch runs.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (i) {

		case R.id.btn_facebook:
			RegisterFacebookLogin();
			break;

		case R.id.btn_login:
			// The network check comes before any field is read, so offline taps never reach
			// validation.
			if (!CommonMethods.isNetworkAvailable(myContext)) {
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
				return;
			}
			String email_address = edit_email_address.getText().toString().trim();
			String password = edit_password.getText().toString().trim();
			if (email_address.length() <= 0 && password.length() <= 0) {
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_email_and_password), myContext);
				return;
			} else if (email_address.length() <= 0) {
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_mandatory_enter_valid), myContext);
				return;
			} else if (password.length() <= 5) {
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), myContext);
				return;
			} else if (!CommonMethods.isValidEmail(email_address)) {
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
				return;
			} else {
				StartLogin(email_address, password);
			}
			break;

		case R.id.img_eye:
			// toggle between hidden and visible password input types
			if (edit_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Puts the cursor back at the end of the text after the input type change.
			edit_password.setSelection(edit_password.getText().length());
			break;

		case R.id.text_forgetPassword:
			CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "I_Forgot_Password");
			Intent forgetPasswordIntent = new Intent(myContext, ForgetPasswordActivity.class);
			forgetPasswordIntent.putExtra("fromAccountSettings", false);
			startActivity(forgetPasswordIntent);
			break;

		// Both the row and the icon flip the same flag, and the icon is then redrawn to match the
		// new state.
		case R.id.remember_check_layout:
		case R.id.chk_remember_me:
			CommonMethods.hideSoftKeyboard(myContext);
			isRememberChecked = !isRememberChecked;
			if (isRememberChecked) {
				chk_remember_me.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.tick_icon, myContext));

			} else {
				chk_remember_me.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.untick_icon, myContext));
			}
			break;
		}
	}

	/**
	 * Used by the login button after validation and by onCreate after a reset. The remember flag
	 * goes to UserLogin both through updateUserInfo and as "on" or "off".
	 */
	public void StartLogin(String emailAddress, String password) {
		CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login");

		if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.jobboard.example/v4_0/rapi"))
			FireBaseLogs.logEvents("LOGIN_SCREEN", "Login");
		userLogin.updateUserInfo(isRememberChecked, isNewUser);
		String rememberCheck = isRememberChecked ? "on" : "off";
		userLogin.LoginUser(emailAddress, password, rememberCheck);


	}

	@Override
	public void onLoginComplete(boolean isSuccess) {
		if (isSuccess)  {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * Reset opens ResetPasswordOneActivity with fromAccountSettings set to false. No only closes
	 * the dialog. Build errors are printed and no dialog appears.
	 */
	public void PasswordInvalidMessage(String message) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			//set dialog message
			(alertDialogBuilder).setMessage(message);

			alertDialogBuilder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			alertDialogBuilder.setPositiveButton(
					getResources().getString(R.string.id_reset),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(myContext, ResetPasswordOneActivity.class);
							intent.putExtra("fromAccountSettings", false);
							startActivity(intent);
							dialog.cancel();
						}
					});
			alertDialogBuilder.setNegativeButton(
					getResources().getString(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialogBuilder.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void acceptTermsAndConditionsMessage() {
		try {
			// String.format with no arguments still processes format escapes in the resource text,
			// so "%%" becomes "%".
			String message = String.format(getResources().getString(R.string.id_proceed_to_terms_after_register));
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			//set dialog message
			(alertDialogBuilder).setMessage(message);

			alertDialogBuilder.setPositiveButton(
					getResources().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Carries the current, untrimmed field contents to the terms screen as
							// emailAddress and password, and flags it as coming from registration.
							Intent intent = new Intent(myContext, TermsAndConditionsActivity.class);
							intent.putExtra("isFromRegistration", true);
							intent.putExtra("emailAddress", edit_email_address.getText().toString());
							intent.putExtra("password", edit_password.getText().toString());
							startActivity(intent);
							dialog.cancel();

						}
					});
			alertDialogBuilder.show();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the about-us HTML in an untitled dialog built from the about_us_popup layout.
	 */
	public void popupForAboutUs() {
		View view = inflater.inflate(R.layout.about_us_popup, null);
		WebView webView = (WebView) view.findViewById(R.id.webView_aboutUs);

		final Dialog dialog = new Dialog(myContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		loadWebView(webView, xRefTable.getAboutUsText(myContext));
		dialog.show();
	}

	public void loadWebView(WebView webView, String htmlContent) {
		// Text is scaled to 50 percent. The HTML is loaded with no base URL as UTF-8, and link
		// taps go through MyWebViewClient.
		webView.getSettings().setTextZoom(50);
		webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.setWebViewClient(new MyWebViewClient());
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	//************************************************************************************FORGET PASSWORD BOX
	public void popupForForgetPassword() {
		View forgetPasswordView = inflater.inflate(R.layout.forget_password_popup, null);
		final EditText edit_forget_email_address = (EditText) forgetPasswordView.findViewById(R.id.edit_forget_email_address);
		final LinearLayout btn_reset = (LinearLayout) forgetPasswordView.findViewById(R.id.btn_reset);
		final LinearLayout btnCancel = (LinearLayout) forgetPasswordView.findViewById(R.id.btnCancel);
		
		final Dialog forgetPasswordDialog = new Dialog(myContext); 
		forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgetPasswordDialog.setContentView(forgetPasswordView);
		// The dialog size is given in dp and converted to pixels: 300 by 320 on tablets, 360 by
		// 175 otherwise.
		if (getResources().getBoolean(R.bool.isTablet))
			forgetPasswordDialog.getWindow().setLayout(CommonMethods.dpToPx(300, myContext), CommonMethods.dpToPx(320, myContext));
		else
			forgetPasswordDialog.getWindow().setLayout(CommonMethods.dpToPx(360, myContext), CommonMethods.dpToPx(175, myContext));


		btn_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				csForgetPasswordEmail = edit_forget_email_address.getText().toString().trim();
				CommonMethods.hideSoftKeyboard(myContext);

				// An invalid email shows a message and closes the popup, so the user must reopen
				// it. A valid one starts the request and closes the popup while the progress
				// dialog shows.
				if (!CommonMethods.isValidEmail(csForgetPasswordEmail)) {
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
					forgetPasswordDialog.dismiss();
					return;
				}
				CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Reset");
				sendResetRequest(csForgetPasswordEmail);
				forgetPasswordDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonMethods.hideSoftKeyboard(myContext);
				forgetPasswordDialog.dismiss();
			}
		});

		forgetPasswordDialog.show();
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, then sends a PUT to the base URL plus
	 * "/resetpassword" on a background thread with {"data":{"email":...},"lang":...}. A 200 reply
	 * is read fully, parsed and posted as what 1. A non-200 status or any exception, including a
	 * body that is not JSON, posts what 0 with the network-failure text.
	 */
	public void sendResetRequest(final String csEmailAddress) {
		progressDialog = ProgressDialog.show(LoginActivity_V3.this, "",
				getResources().getString(R.string.id_reset_your_password), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread resetThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				
				try {
					JSONObject jsonObject = new JSONObject();
					JSONObject data = new JSONObject();
					data.put("email", csEmailAddress);
					jsonObject.put("data", data);
					jsonObject.put("lang", CommonMethods.getLangCode());
					Logger.errorLog("Param Reset Password " + jsonObject.toString());
					
					AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
						+ "/resetpassword", jsonObject.toString(), true);
					
					if (appResponse.getStatusCode() == 200) {
						// The whole body is collected line by line, with the platform line
						// separator appended, before JSON parsing. The reader is closed even if
						// reading fails.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer wholeResponse = new StringBuffer();
						String currentLine = "";
						String lineSep = System.getProperty ("line.separator");
						try {
							while ((currentLine = bufferedReader.readLine()) != null) {
								wholeResponse.append(currentLine + lineSep);
							}
						}
						finally {
							bufferedReader.close();
						}
						String result = wholeResponse.toString();
						Log.e(AppConstants.TAG,result);
						
						JSONObject jobj = new JSONObject(result);
						sendRequestHandler.obtainMessage(1, jobj).sendToTarget();
						
					}
					else
						sendRequestHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					
				}
				catch (Exception e) {
					e.printStackTrace();
					String networkMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					sendRequestHandler.obtainMessage(0, networkMessage).sendToTarget();
				}
				
			}
		});
		resetThread.start();
	}
	
	//Reset Password Handler
		Handler sendRequestHandler = new Handler() {
		
			// This Handler has no explicit Looper, so it runs on the thread that built the
			// activity, the main thread, and may touch views. The progress dialog is dismissed
			// first for both outcomes.
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if(msg.what == 1) {
					//SUCCESS
					try {
						JSONObject jsonObject = (JSONObject)msg.obj;
						if(jsonObject.has("result")) {
							JSONObject jsonResult = jsonObject.getJSONObject("result");
							// On success with a user object, ResetPasswordChoiceActivity opens
							// with the email and mobile number. Success without a user, or a
							// failure without a reason, does nothing. A missing email or
							// mobilenumber field shows the JSONException message.
							if(jsonResult.getString("status").equalsIgnoreCase("success")) {
								if(jsonResult.has("user")) {
									JSONObject userObject = jsonResult.getJSONObject("user");
									String csUserName = userObject.getString("email");
									String csUserNumber = userObject.getString("mobilenumber");
									Intent changePasswordIntent = new Intent(myContext, ResetPasswordChoiceActivity.class);
									changePasswordIntent.putExtra("csUserName", csUserName);
									changePasswordIntent.putExtra("csUserNumber", csUserNumber);
									startActivity(changePasswordIntent);
								}
							} else if(jsonResult.has("reason")) {
								CommonMethods.showMessageBox("", jsonResult.getString("reason"), myContext);
							}
						}
					}
					catch (JSONException e) {
						CommonMethods.showMessageBox("", e.getMessage(), myContext);
					}
				}
				else if(msg.what == 0){
					String networkMessage = (String)msg.obj;
					CommonMethods.showMessageBox("", networkMessage, myContext);
				}
				
			}
		};

	@Override
	protected void onStart() {
		super.onStart();
		// Check for existing Google Sign In account, if the user is already signed in
		// the GoogleSignInAccount will be non-null.
		GoogleSignIn.getLastSignedInAccount(this);
	}


	/**
	 * Registers a StartActivityForResult launcher for UserLogin. Registration has to happen while
	 * the activity is being created, which calling it from init in onCreate ensures, because
	 * AndroidX rejects registration once the activity is started.
	 */
	public void registerActivityResults() {

		loginActivityResult = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					result.getResultCode();
				}
			});
	}
}
