/*
 * Drives the app's own screens through AppHost: each job launches an activity, taps and types by
 * view id, lets the main looper run while requests reach the server, and then checks the next
 * started intent, the dialog texts or the saved preferences. Screens outside the app, such as the
 * sign-in SDKs' or the cropper's, are never launched; their results are handed back with
 * AppHost.answer. The helpers signUp and verify walk the wizard page by page and open the mailed
 * verification link, and account() uses them once to make the verified address that several jobs
 * share. Because appContact is static, it is reset before each job and after an account is made,
 * so no job starts with a user left in memory.
 */
package com.ixsavel;

import static com.ixsavel.AppHost.click;
import static com.ixsavel.AppHost.dialogText;
import static com.ixsavel.AppHost.page;
import static com.ixsavel.AppHost.texts;
import static com.ixsavel.AppHost.type;
import static com.ixsavel.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Base64;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixsavel.classes.Country;
import com.ixsavel.services.InitWorkApp;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.EncryptDecrypt;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;
import com.ixsavel.workapp_v2.reset_password.ForgetPasswordActivity;
import com.ixsavel.workapp_v2.settings.TermsAndConditionsActivity;
import com.ixsavel.workapp_v2.signup.CityCountryFragment;
import com.ixsavel.workapp_v2.signup.EmailFragment;
import com.ixsavel.workapp_v2.signup.FinaliseAccountFragment;
import com.ixsavel.workapp_v2.signup.MobileNumberFragment;
import com.ixsavel.workapp_v2.signup.NameFragment;
import com.ixsavel.workapp_v2.signup.PasswordFragment;
import com.ixsavel.workapp_v2.signup.ProfilePictureFragment;
import com.ixsavel.workapp_v2.signup.SignUpActivity;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;
import com.ixsavel.workapp_v3.activity.SignupWithActivity_V3;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The "getting in" jobs through the app's own screens, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class GettingInTest {
    /**
     * Every account made here gets this password, and every log-in with one of those accounts
     * types it.
     */
    private static final String PASSWORD = "secret1";
    /** A verified account made once through the sign-up wizard, for the jobs that start logged out with one. */
    private static String account;

    /**
     * The application context, used to build intents and to read the app's own strings, so
     * expected texts follow the app's resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void noSessionLeftInMemory() {
        // AppConstants.appContact is static and outlives a test; clearing it makes each job start
        // without the user that an earlier job signed up or logged in.
        AppConstants.appContact.reset();
    }

    // ------------------------------------------------------------------------------------------------- the jobs

    @Test
    public void openTheApp() throws Exception {
        // The launch intent of the package, as a launcher starts the app; the activity it resolves
        // to is the one that asks for permissions.
        Activity splash = AppHost.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // A dialog shows first; the permission prompts only come after the user taps its OK.
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_ok);
        AppHost.allowPermissions(splash);
        // Once every permission is granted, the next started activity must be WhatsFreshActivity,
        // within five seconds.
        assertEquals(WhatsFreshActivity.class.getName(), AppHost.started(5000).getComponent().getClassName());
        assertEquals("no message after the user allowed all", "", dialogText());
        // The services the app queued run only here; InitWorkApp has to be one of them.
        assertTrue(AppHost.runServices().contains(InitWorkApp.class.getName()));
    }

    @Test
    public void followASharedLink() throws Exception {
        // a job's link as the share code makes it: the listing id encrypted by the server
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the listener, which is called later, hand the key back to the
        // test; null means no answer yet, and waitUntil polls on that.
        String[] token = new String[1];
        EncryptDecrypt crypt = new EncryptDecrypt(any);
        crypt.setListener(new EncryptDecrypt.EncryptDecryptListener() {
            public void onGetKey(String key) {
                token[0] = key;
            }

            public void onFail(String code, String reason) {
                // A failure also sets a value, so the wait ends at once instead of timing out, and
                // the reason travels on in the link.
                token[0] = "failed: " + reason;
            }
        });
        // The server encrypts listing id 42; the answer arrives asynchronously through the
        // listener.
        crypt.getKey("42", true, any);
        waitUntil(() -> token[0] != null, 10000);
        // The intent has no component, so launch resolves it through the app's intent filters; the
        // token is the last path segment, after the job's slug.
        Activity splash = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mainsite.example/job/Site-cook/" + token[0])));
        waitUntil(() -> AppHost.dialog() != null, 10000);
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_ok);
        AppHost.allowPermissions(splash);
        Intent view = AppHost.started(5000);
        assertEquals(ViewJobActivity.class.getName(), view.getComponent().getClassName());
        // The app must decrypt the token back to the same listing id it started from.
        assertEquals("42", view.getStringExtra("csJobID"));
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        // The first job to call account() runs the whole sign-up wizard and the verification.
        String email = account();
        Activity fresh = AppHost.launch(new Intent(context, WhatsFreshActivity.class));
        click(fresh.getWindow().getDecorView(), R.id.signinLayout);
        // The tap starts the login screen; follow launches it, and Accounts.logIn fills it in and
        // submits.
        Accounts.logIn(AppHost.follow(), email, PASSWORD);
        // Back pops the login screen and hands its result to WhatsFreshActivity, whose greeting
        // then shows the first name the wizard typed.
        AppHost.back();
        assertTrue(texts(fresh.getWindow().getDecorView()).contains(context.getString(R.string.id_hi) + " Ann"));
    }

    @Test
    public void facebookSignInOfANewUserSignsUp() throws Exception {
        Activity login = AppHost.launch(loginScreen());
        click(login.getWindow().getDecorView(), R.id.btn_facebook);
        // The Facebook screen belongs to another package, so it is only taken off the started list
        // and not launched.
        Intent facebook = AppHost.nextStarted();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Facebook's screen hands back a login whose token names the account (the Graph stand-in reads it)
        String id = "f" + System.nanoTime();
        String email = id + "@mail.example";
        // NO_WRAP keeps the encoded token on one line, with no newline inside it.
        String token = Base64.encodeToString(("{\"id\":\"" + id + "\",\"email\":\"" + email
                + "\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is reached by reflection and, being static, is invoked with a null
        // target; it builds the same result object from the request the login screen sent.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), id, Arrays.asList("email", "public_profile"),
                null, null, AccessTokenSource.CHROME_CUSTOM_TAB, null, null, null);
        // answer delivers the result to the login screen and idles the main looper, so the screen
        // starts its requests with the token.
        AppHost.answer(login, facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken)));
        // This waits up to ten seconds while the Graph request runs and the app decides to sign
        // the user up.
        Intent signUp = AppHost.started(10000);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // All four extras are joined into one string, so a mismatch shows every value at once.
        assertEquals(id + " " + email + " Ann Lee", signUp.getStringExtra("FBId") + " " + signUp.getStringExtra("csEmailAddress")
                + " " + signUp.getStringExtra("first_name") + " " + signUp.getStringExtra("last_name"));
        // the wizard without a password page makes the account, shows the picture page, and then finishes
        Activity wizard = AppHost.launch(signUp);
        // The pager of this wizard has no password page, so signUp skips that step.
        signUp(wizard, email);
        // the picture page opens the cropper on the Facebook picture; the user cancels it and skips
        Intent crop = AppHost.started(10000);
        // The cropper is opened on id.jpg in the wizard's cache directory, the file of the
        // Facebook picture.
        assertEquals("com.soundcloud.android.crop.CropImageActivity " + Uri.fromFile(new File(wizard.getCacheDir(), id + ".jpg")),
                crop.getComponent().getClassName() + " " + crop.getData());
        // A cancelled result with no data is what the cropper returns when the user backs out.
        AppHost.answer(wizard, crop, Activity.RESULT_CANCELED, null);
        click(page(wizard, ProfilePictureFragment.class), R.id.text_skip);
        assertEquals(WhatsFreshActivity.class.getName(), AppHost.started(15000).getComponent().getClassName());
    }

    @Test
    public void googleSignInOfANewUserOpensSignUpAndOfAKnownEMailSaysSo() throws Exception {
        String known = account();
        Activity login = AppHost.launch(loginScreen());
        // The first round uses a new address, which must lead to sign-up; the second uses the
        // known one, which must not.
        for (String email : new String[] {"g" + System.nanoTime() + "@mail.example", known}) {
            click(login.getWindow().getDecorView(), R.id.btn_google);
            Intent google = AppHost.nextStarted();
            assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
            // the account Google's screen hands back (made by the SDK's own JSON reader)
            String id = "g" + System.nanoTime();
            // The account is built by the SDK's GoogleSignInAccount.zab from this JSON, so its
            // fields are the ones the app reads.
            AppHost.answer(login, google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab("{\"id\":\"" + id
                    + "\",\"email\":\"" + email + "\",\"givenName\":\"Ann\",\"familyName\":\"Lee\",\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}")));
            // A known address starts no activity, so the loop stops here, and the check after the
            // loop looks for the dialog instead.
            if (email.equals(known)) break;
            Intent signUp = AppHost.started(10000);
            assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
            assertEquals(id + " " + email + " Ann Lee", signUp.getStringExtra("csGoogleId") + " " + signUp.getStringExtra("csEmailAddress")
                    + " " + signUp.getStringExtra("first_name") + " " + signUp.getStringExtra("last_name"));
        }
        // The known address ends in a message that the e-mail is already registered.
        waitUntil(() -> dialogText().contains(context.getString(R.string.id_email_already_registered_for_google)), 10000);
    }

    @Test
    public void appleSignInOfANewUserOpensSignUpAndOfAKnownOneLogsIn() throws Exception {
        Activity with = AppHost.launch(new Intent(context, SignupWithActivity_V3.class));
        click(with.getWindow().getDecorView(), R.id.btn_Apple);
        // Accounts.started waits for SignUpActivity to be started and returns its intent.
        Intent signUp = Accounts.started(SignUpActivity.class);
        // The current Firebase user is the one the Apple sign-in produced; its uid and e-mail must
        // reach the wizard as extras.
        FirebaseUser apple = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(apple.getUid() + " " + apple.getEmail(), signUp.getStringExtra("appleid") + " " + signUp.getStringExtra("csEmailAddress"));
        // The wizard is filled with the Apple user's own address.
        signUp(AppHost.launch(signUp), apple.getEmail());
        // the account holds the Apple id: signing in with Apple again logs in
        AppConstants.appContact.reset();
        with = AppHost.launch(new Intent(context, SignupWithActivity_V3.class));
        click(with.getWindow().getDecorView(), R.id.btn_Apple);
        Accounts.started(MyHomeActivity.class);
        // The screen finishes once it has started MyHomeActivity.
        assertTrue(with.isFinishing());
    }

    @Test
    public void signUpWithEMail() throws Exception {
        String email = "u" + System.nanoTime() + "@mail.example";
        Activity fresh = AppHost.launch(new Intent(context, WhatsFreshActivity.class));
        // While the user is logged out, the tap on add listing shows a dialog first.
        click(fresh.getWindow().getDecorView(), R.id.addListingLayout);
        // button3 is the dialog's neutral button; here it leads on to the sign-up choice screen.
        click(AppHost.dialog().getWindow().getDecorView(), android.R.id.button3);
        Activity with = AppHost.follow();
        click(with.getWindow().getDecorView(), R.id.btn_sign_in_sign_up);
        Activity wizard = AppHost.follow();
        signUp(wizard, email);
        click(page(wizard, ProfilePictureFragment.class), R.id.text_skip);
        // The home screen is launched from the intent the wizard starts once the picture page is
        // skipped.
        Activity home = AppHost.launch(AppHost.started(15000));
        assertTrue(texts(home.getWindow().getDecorView()).contains(context.getString(R.string.id_hi) + " Ann"));
        // the server holds the account: logging in with it asks for the address to be verified
        Accounts.logIn(AppHost.launch(loginScreen()), email, PASSWORD);
        // The expected message is the app's template with the address filled in.
        assertTrue(dialogText().contains(String.format(context.getString(R.string.id_proceed_to_verify_email), email)));
    }

    @Test
    public void readAndAcceptTheTerms() throws Exception {
        Activity with = AppHost.launch(new Intent(context, SignupWithActivity_V3.class));
        // The terms link is a ClickableSpan inside the text; calling onClick on the first span
        // does what a tap on it does.
        TextView terms = with.findViewById(R.id.tvTermsConditions);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The span started TermsAndConditionsActivity, and follow launches it.
        Activity shown = AppHost.follow();
        assertEquals(TermsAndConditionsActivity.class, shown.getClass());
        WebView text = shown.findViewById(R.id.webview_terms_conditions);
        // The web view gets its text through loadDataWithBaseURL after the server answers; the
        // wait ends once any data has been loaded.
        waitUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null, 10000);
        // Over a hundred characters means the terms text itself arrived and not an empty page.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.length() > 100);
        click(shown.getWindow().getDecorView(), R.id.btn_agree_terms);
        assertTrue(shown.isFinishing());
        // Agreeing finishes the screen with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        String email = "r" + System.nanoTime() + "@mail.example";
        // A fresh verified account is used here, so the shared account keeps PASSWORD for the
        // other jobs.
        signUp(AppHost.launch(new Intent(context, SignUpActivity.class)), email);
        verify(email);
        Activity login = AppHost.launch(loginScreen());
        click(login.getWindow().getDecorView(), R.id.text_forgetPassword);
        Activity forgot = AppHost.follow();
        type(forgot.getWindow().getDecorView(), R.id.edit_email_address, email);
        click(forgot.getWindow().getDecorView(), R.id.btn_reset_password);
        // Each step of the reset flow is a new activity, launched from the intent the step before
        // started.
        Activity choice = AppHost.launch(AppHost.started(10000));
        click(choice.getWindow().getDecorView(), R.id.btn_email);
        Activity sent = AppHost.launch(AppHost.started(10000));
        click(sent.getWindow().getDecorView(), R.id.btn_next);
        View reset = AppHost.follow().getWindow().getDecorView();
        // The temporary password is the token after that phrase in the last message to the
        // address; the pattern leaves out the closing dot.
        Matcher temporary = Pattern.compile("temporary WorkApp password is (\\S+)\\.").matcher(AppHost.lastMessageTo(email));
        assertTrue(temporary.find());
        // A wrong temporary password goes first, then the mailed one, with the same new password
        // both times.
        for (String typed : new String[] {"wrong123", temporary.group(1)}) {
            type(reset, R.id.edit_temporary_password, typed);
            type(reset, R.id.edit_new_password, "secret2");
            type(reset, R.id.edit_confirm_new_password, "secret2");
            click(reset, R.id.btn_reset);
            if (typed.equals("wrong123")) {
                waitUntil(() -> dialogText().contains("temporary password is not correct"), 10000);
                // The error dialog is dismissed, so the second try shows no dialog left over from
                // the first.
                AppHost.dialog().dismiss();
            }
        }
        Activity done = AppHost.launch(AppHost.started(10000));
        click(done.getWindow().getDecorView(), R.id.btn_login);
        // the login screen logs in with the new password at once
        AppHost.follow();
        assertEquals(MyHomeActivity.class.getName(), AppHost.started(10000).getComponent().getClassName());
    }

    @Test
    public void logOut() throws Exception {
        Accounts.logIn(AppHost.launch(loginScreen()), account(), PASSWORD);
        Activity fresh = AppHost.launch(new Intent(context, WhatsFreshActivity.class));
        // The bottom menu has to be opened before its logout entry can be tapped.
        click(fresh.getWindow().getDecorView(), R.id.bottom_menu_layout);
        click(fresh.getWindow().getDecorView(), R.id.logout_layout);
        // button1 is the positive button, which confirms the logout.
        click(AppHost.dialog().getWindow().getDecorView(), android.R.id.button1);
        Activity landing = AppHost.launch(AppHost.started(10000));
        assertEquals(WhatsFreshActivity.class, landing.getClass());
        // Logging out clears the saved logged-in flag, not only the screen.
        assertFalse(new MyPreferences(context).getIsLoggedIn());
        // The sign-in entry shows again on the landing screen.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.signinLayout).getVisibility());
    }

    // --------------------------------------------------------------------------- rules and error paths

    @Test
    public void loginChecksWhatIsTypedBeforeAsking() throws Exception {
        Activity login = AppHost.launch(loginScreen());
        // Each row holds the address, the password and the message expected for them; every case
        // fails before any request is made.
        Object[][] cases = {{"", "", R.string.id_please_enter_valid_email_and_password}, {"", PASSWORD, R.string.id_email_mandatory_enter_valid},
                {"ann@mail.example", "abc", R.string.id_password_must_atleast_six_characters}, {"ann@mail", PASSWORD, R.string.id_email_address_not_valid}};
        for (Object[] c : cases) {
            Accounts.logIn(login, (String) c[0], (String) c[1]);
            // texts joins the dialog's message and its button with " | ", so the exact expectation
            // is the message followed by OK.
            assertEquals(context.getString((Integer) c[2]) + " | OK", dialogText());
            // Dismissing the dialog makes dialog() null again, so the next case reads only its own
            // dialog.
            AppHost.dialog().dismiss();
        }
    }

    @Test
    public void loginFailuresShowTheServersReason() throws Exception {
        // The shared account is made first, so the second attempt reaches a known address with a
        // wrong password.
        String email = account();
        Activity login = AppHost.launch(loginScreen());
        Accounts.logIn(login, "nobody" + System.nanoTime() + "@mail.example", PASSWORD);
        // The dialog text doubles as the failure message, so a failed check shows what the screen
        // said.
        assertTrue(dialogText(), dialogText().contains("There is no account with this e-mail address."));
        AppHost.dialog().dismiss();
        Accounts.logIn(login, email, "wrong1");
        assertTrue(dialogText(), dialogText().contains("The password is not correct."));
        // After a failed log-in the screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpChecksNamesAndEMails() throws Exception {
        Activity wizard = AppHost.launch(new Intent(context, SignUpActivity.class));
        View name = page(wizard, NameFragment.class);
        // Continue with both names empty must stop on the name page with a message.
        click(name, R.id.text_continue);
        assertTrue(dialogText().contains(context.getString(R.string.id_provide_first_last_name)));
        AppHost.dialog().dismiss();
        type(name, R.id.edit_firstname, "Ann");
        type(name, R.id.edit_lastname, "Lee");
        click(name, R.id.text_continue);
        View mail = page(wizard, EmailFragment.class);
        type(mail, R.id.edit_email_address, "ann@mail.example");
        // The confirmation differs by one letter from the address.
        type(mail, R.id.edit_confirm_email_address, "anne@mail.example");
        click(mail, R.id.text_continue);
        assertTrue(dialogText().contains(context.getString(R.string.id_new_and_confirm_email_does_not_match)));
        AppHost.dialog().dismiss();
        // an address the server already holds
        String taken = account();
        type(mail, R.id.edit_email_address, taken);
        type(mail, R.id.edit_confirm_email_address, taken);
        click(mail, R.id.text_continue);
        TextView status = mail.findViewById(R.id.text_email_status);
        // The status line is filled in only after the server's check, so the test waits for it.
        waitUntil(() -> status.getText().toString().equals("This e-mail address is already registered."), 10000);
        // The pager stays on page 1, the e-mail page, because a taken address does not move the
        // wizard on.
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.sign_up_pager)).getCurrentItem());
    }

    @Test
    public void forgotPasswordChecksTheAddress() throws Exception {
        // The extra opens the screen as it is opened from the login flow, not from the account
        // settings.
        View forgot = AppHost.launch(new Intent(context, ForgetPasswordActivity.class).putExtra("fromAccountSettings", false)).getWindow().getDecorView();
        type(forgot, R.id.edit_email_address, "ann@mail");
        click(forgot, R.id.btn_reset_password);
        // This is checked right after the click, without waiting, because the address is refused
        // before any request goes out.
        assertTrue(dialogText().contains(context.getString(R.string.id_email_address_not_valid)));
        AppHost.dialog().dismiss();
        type(forgot, R.id.edit_email_address, "nobody" + System.nanoTime() + "@mail.example");
        click(forgot, R.id.btn_reset_password);
        // A well-formed but unknown address needs the server's answer, hence the wait.
        waitUntil(() -> dialogText().contains("There is no account with this e-mail address."), 10000);
    }

    @Test
    public void theLastSignUpStepReportsOnceWhenTheServerAnswersAfterTheBar() throws Exception {
        Accounts.signUp("Ann");
        // A bare FragmentActivity hosts the step alone, outside the wizard's pager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FinaliseAccountFragment step = new FinaliseAccountFragment();
        // Each report the step makes is recorded; exactly one, with finished true, is expected at
        // the end.
        List<Boolean> reported = new ArrayList<>();
        step.setListener(new FinaliseAccountFragment.OnFragmentInteractionListener() {
            public void onFragmentInteraction(Uri uri) {
            }
            public void continueButtonPressed(boolean finished, String message) {
                reported.add(finished);
            }
            public void hideSoftKeyBoard() {
            }
        });
        // commitNow adds the fragment synchronously, so its views exist before the values are set.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        step.setInitValues("", "Roofer in Brisbane");
        step.startProgress();
        // advanceBy moves the app's clock eleven seconds in one step, so the bar's time is over
        // before the answer is handled.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));   // the answer comes after the bar's ten seconds
        // The request has been answered once the description is stored in appContact.
        waitUntil(() -> "Roofer in Brisbane".equals(AppConstants.appContact.csDescription), 10000);
        // The late answer must produce one report, and not a second one on top of the bar's.
        assertEquals(Arrays.asList(true), reported);
    }

    // ---------------------------------------------------------------------------------------------- helpers

    /** The login screen as the app opens it (CommonMethods.openLoginActivity). */
    private Intent loginScreen() {
        // The extra says the screen is not opened for a new user.
        return new Intent(context, LoginActivity_V3.class).putExtra("from_new_user", false);
    }

    /** The verified account shared by the tests that need one, made on first use. */
    private String account() throws Exception {
        // The field is static, so it outlives the test instance JUnit makes for each job, and the
        // account is made on first use only.
        if (account == null) {
            String email = "a" + System.nanoTime() + "@mail.example";
            signUp(AppHost.launch(new Intent(context, SignUpActivity.class)), email);
            verify(email);
            account = email;
            // Making the account leaves the new user in memory; clearing it lets the caller start
            // logged out.
            AppConstants.appContact.reset();
        }
        return account;
    }

    /** The user opens the verification link of the mail the server sent. */
    private static void verify(String email) throws Exception {
        // The link is the first verifyemail URL in the last message to the address, running up to
        // the next whitespace.
        Matcher link = Pattern.compile("https://\\S+/verifyemail/\\S+").matcher(AppHost.lastMessageTo(email));
        assertTrue(link.find());
        // A 200 status means the server accepted the link and the address counts as verified.
        assertEquals(200, AppHost.openLink(link.group()));
    }

    /** The user fills the sign-up wizard up to the point where the account is made (the profile-picture page). */
    private static void signUp(Activity wizard, String email) throws Exception {
        ViewPager pager = wizard.findViewById(R.id.sign_up_pager);
        View page = page(wizard, NameFragment.class);
        type(page, R.id.edit_firstname, "Ann");
        type(page, R.id.edit_lastname, "Lee");
        click(page, R.id.text_continue);
        page = page(wizard, EmailFragment.class);
        type(page, R.id.edit_email_address, email);
        type(page, R.id.edit_confirm_email_address, email);
        click(page, R.id.text_continue);
        // The e-mail check is a server request, so the wizard reaches page 2 only after it has
        // been answered.
        waitUntil(() -> pager.getCurrentItem() == 2, 10000);
        View mobile = page(wizard, MobileNumberFragment.class);
        // the country list comes from the server; the user taps until it opens
        waitUntil(() -> {
            // Each round taps again, and click idles the looper, until the country list has come
            // and its dialog shows.
            click(mobile, R.id.select_country_layout);
            return AppHost.dialog() != null;
        }, 10000);
        // The dialog just shown is the country list.
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter list = countries.getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++)
            if (((Country) list.getItem(i)).csCountryName.equals("Australia")) shadowOf(countries).clickOnItem(i);
        type(mobile, R.id.edit_number, "400111222");
        click(mobile, R.id.text_continue);
        // a Facebook user's wizard has no password page
        if (pager.getAdapter().getCount() == 8) {
            page = page(wizard, PasswordFragment.class);
            type(page, R.id.edit_password, PASSWORD);
            type(page, R.id.edit_confirm_password, PASSWORD);
            click(page, R.id.text_continue);
        }
        page = page(wizard, CityCountryFragment.class);
        AutoCompleteTextView location = page.findViewById(R.id.edit_location);
        // Setting the text makes the field ask for suggestions, which fill its adapter when they
        // arrive.
        location.setText("Sydney");
        waitUntil(() -> location.getAdapter().getCount() > 0, 10000);
        AppHost.pick(location, 0);
        View city = page;
        // The index is taken before continuing, so the wait below can tell when the pager has
        // moved on.
        int cityPage = pager.getCurrentItem();
        // the place's details come from the server; until then the page asks for a valid place
        waitUntil(() -> {
            click(city, R.id.text_continue);
            // The dialog is dismissed so that the next tap is not blocked by it, and dialog()
            // stays meaningful.
            if (AppHost.dialog() != null) AppHost.dialog().dismiss();
            return pager.getCurrentItem() > cityPage;
        }, 10000);
        // once the account is made, the picture page (the last but one) shows
        waitUntil(() -> !AppConstants.appContact.csUserID.isEmpty(), 15000);
        // With eight pages the picture page is index 6; count minus two covers the shorter wizard
        // as well.
        assertEquals(pager.getAdapter().getCount() - 2, pager.getCurrentItem());
    }
}
