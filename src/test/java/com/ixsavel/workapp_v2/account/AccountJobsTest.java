/*
 * Drives the account and settings screens of a newly signed-up user under Robolectric, using the
 * AppHost helpers to launch activities, type into views, click them, read dialog text and wait on
 * conditions. Before each test, signedUp starts the app and signs up a user named Carl, and it
 * keeps the returned e-mail so later steps can log in with that account, change it or delete it.
 * When a click opens another screen, the test gets the intent through Accounts.started for the
 * expected activity class and passes it to AppHost.launch. Server answers are awaited with
 * waitUntil and checked through the dialog they open. Local validation failures are compared with
 * the app's own string resources.
 */
package com.ixsavel.workapp_v2.account;

import static com.ixsavel.AppHost.click;
import static com.ixsavel.AppHost.dialogText;
import static com.ixsavel.AppHost.texts;
import static com.ixsavel.AppHost.type;
import static com.ixsavel.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixsavel.AppHost;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.EmailVerificationActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.ResetPasswordThreeActivity;
import com.ixsavel.workapp.ResetPasswordTwoActivity;
import com.ixsavel.workapp_v2.settings.AboutUsActivity;
import com.ixsavel.workapp_v2.settings.FeedbackActivity;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;

/** The account and settings jobs of a user who just signed up. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The application context resolves intents and string resources, so checks on validation
     * messages compare against the app's own resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set again before every test by signedUp. The tests use it as the current login and build new
     * addresses from it.
     */
    private String email;

    /**
     * Runs before every test, so each test acts on an account it has just created.
     */
    @Before
    public void signedUp() throws Exception {
        Accounts.startApp();
        email = Accounts.signUp("Carl");
    }

    /** The personal page wants a birth year (picked from the grid under Select) and both names; then it saves and shows the new details. */
    @Test
    public void completeAndEditMyAccount() throws Exception {
        Activity settings = AppHost.launch(new Intent(context, AccountSettingActivity.class));
        View personal = settings.getWindow().getDecorView();
        // The screen fills itself in after launch, so the test waits for the signed-up first name
        // to appear before clicking anything.
        waitUntil(() -> texts(personal).contains("Carl"), 20000);
        // This first Save comes before any birth year is picked, so the screen refuses it with the
        // year-of-birth message.
        click(personal, R.id.imageTick);
        assertTrue(dialogText(), dialogText().contains(context.getString(R.string.id_provide_year_of_birth)));
        AppHost.dialog().dismiss();
        click(personal, R.id.inlcude_yeararrow);
        View years = personal.findViewById(R.id.year_layout);
        waitUntil(years::isShown, 5000);
        // img_left pages the year grid. The loop stops once 1990 is shown or after ten pages. If
        // 1990 never appears, cell stays empty and get(0) throws.
        for (int page = 0; page < 10 && !texts(years).contains("1990"); page++) click(personal, R.id.img_left);
        ArrayList<View> cell = new ArrayList<>();
        years.findViewsWithText(cell, "1990", View.FIND_VIEWS_WITH_TEXT);
        cell.get(0).performClick();
        // The year is set by now, so clearing the first name makes the next Save fail on the name
        // check instead.
        type(personal, R.id.firstNameText, "");
        click(personal, R.id.imageTick);
        assertTrue(dialogText(), dialogText().contains(context.getString(R.string.id_provide_first_last_name)));
        AppHost.dialog().dismiss();
        type(personal, R.id.firstNameText, "Carlo");
        type(personal, R.id.biographyText, "Keen gardener");
        click(personal, R.id.imageTick);
        // A successful save finishes the activity, so isFinishing is the sign that the details
        // were accepted.
        waitUntil(settings::isFinishing, 20000);
        // A fresh launch reads the details back, which shows they were stored and not just left in
        // the old views.
        View again = AppHost.launch(new Intent(context, AccountSettingActivity.class)).getWindow().getDecorView();
        waitUntil(() -> texts(again).contains("Keen gardener"), 20000);
        // The name line shows the edited first name, then " | ", then the last name.
        assertTrue(texts(again), texts(again).contains("Carlo | Tester"));
        assertEquals("1990", ((TextView) again.findViewById(R.id.textBirthYear)).getText().toString());
    }

    /** The new login e-mail must be typed twice alike; it becomes the login once the mailed code is entered. */
    @Test
    public void changeLoginEmail() throws Exception {
        Activity settings = AppHost.launch(new Intent(context, AccountSettingActivity.class));
        // The e-mail row is under Details. Waiting for the address to appear confirms the account
        // data has loaded.
        click(settings.getWindow().getDecorView(), R.id.btnDetails);
        waitUntil(() -> texts(settings.getWindow().getDecorView()).contains(email), 20000);
        click(settings.getWindow().getDecorView(), R.id.emailChange);
        // Accounts.started returns the intent that the click fired for ChangeEmailActivity, and
        // the test launches it itself.
        View change = AppHost.launch(Accounts.started(ChangeEmailActivity.class)).getWindow().getDecorView();
        String newEmail = "new" + email;
        type(change, R.id.newEmail, newEmail);
        // A confirmation that differs from the new address should raise the mismatch message.
        type(change, R.id.confirmEmail, "other" + email);
        type(change, R.id.passwordConfirm, Accounts.PASSWORD);
        click(change, R.id.btn_change_email);
        assertTrue(dialogText(), dialogText().contains(context.getString(R.string.id_new_and_confirm_email_does_not_match)));
        AppHost.dialog().dismiss();
        type(change, R.id.confirmEmail, newEmail);
        click(change, R.id.btn_change_email);
        View verify = AppHost.launch(Accounts.started(EmailVerificationActivity.class)).getWindow().getDecorView();
        // A wrong code goes first, so the server's rejection message is checked before the real
        // code is sent.
        type(verify, R.id.edit_verification_code, "000000x");
        click(verify, R.id.btn_proceed);
        waitUntil(() -> dialogText().contains("The verification code is not correct."), 20000);
        AppHost.dialog().dismiss();
        // The real code is the first group of the pattern "code is (\d+)", taken from the last
        // message sent to the new address.
        type(verify, R.id.edit_verification_code, Accounts.find(AppHost.lastMessageTo(newEmail), "code is (\\d+)"));
        click(verify, R.id.btn_proceed);
        // After verification the app lands on the landing screen. Logging in with the new address
        // must then succeed.
        Accounts.started(WhatsFreshActivity.class);
        assertTrue(Accounts.logIn(newEmail, Accounts.PASSWORD));
    }

    /** The v1 reset steps: Next on the sent-password step opens the new-password step, whose Reset has the server check the temporary password. */
    @Test
    public void resetPasswordInTheV1Steps() throws Exception {
        // The flow starts at the sent-password step, with the user name passed as the csUserName
        // extra.
        Activity sent = AppHost.launch(new Intent(context, ResetPasswordTwoActivity.class).putExtra("csUserName", email));
        click(sent.getWindow().getDecorView(), R.id.btn_next);
        View reset = AppHost.launch(Accounts.started(ResetPasswordThreeActivity.class)).getWindow().getDecorView();
        // This temporary password was never issued, so Reset must end with the server's
        // temporary-password message.
        type(reset, R.id.edit_temporary_password, "wrong123");
        type(reset, R.id.edit_new_password, "secret2");
        type(reset, R.id.edit_confirm_new_password, "secret2");
        click(reset, R.id.btn_reset);
        waitUntil(() -> dialogText().contains("The temporary password is not correct."), 20000);
    }

    /** Deleting the account asks for the password and a confirmation; afterwards the e-mail has no account. */
    @Test
    public void deleteMyAccount() throws Exception {
        Activity settings = AppHost.launch(new Intent(context, AccountSettingActivity.class));
        // The delete button is under the Privacy section, so that section is opened first.
        click(settings.getWindow().getDecorView(), R.id.btnPrivacy);
        // A wrong password is tried first. The server refuses with its log-in error and the
        // account stays.
        delete(settings, "wrong77");
        waitUntil(() -> dialogText().contains("The e-mail address or password is not correct."), 20000);
        AppHost.dialog().dismiss();
        delete(settings, Accounts.PASSWORD);
        Accounts.started(WhatsFreshActivity.class);
        // Once the account is deleted, logIn returns false and the server's no-account message is
        // shown.
        assertFalse(Accounts.logIn(email, Accounts.PASSWORD));
        assertTrue(dialogText(), dialogText().contains("There is no account with this e-mail address."));
    }

    /**
     * Linking asks Facebook's login screen; Google's sign-in hands back the account, which the server links.
     * After logging out, the next user on the device is not connected with Google.
     */
    @Test
    public void linkFacebookAndGoogleThenLogOut() throws Exception {
        Activity host = menu();
        View menu = host.getWindow().getDecorView();
        click(menu, R.id.link_facebook_layout);
        // nextStarted returns the intent the click started. Only its target class is checked;
        // Facebook's screen itself never runs.
        Intent facebook = AppHost.nextStarted();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // the user backs out of Facebook's screen; its answer reaches the menu's login callback
        AppHost.answer(host, facebook, Activity.RESULT_CANCELED, null);
        assertEquals("Login Cancel", ShadowToast.getTextOfLatestToast());
        click(menu, R.id.link_google_layout);
        Intent google = AppHost.nextStarted();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        // The answer carries an account parsed from JSON with the user's e-mail. Its id includes
        // System.nanoTime, so each run presents a different Google id.
        AppHost.answer(host, google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(
                "{\"id\":\"g" + System.nanoTime() + "\",\"email\":\"" + email + "\",\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}")));
        waitUntil(() -> dialogText().contains(context.getString(R.string.id_success_connect_to_google)), 20000);
        assertEquals(context.getString(R.string.id_connected_with_google), ((TextView) host.findViewById(R.id.text_link_google)).getText().toString());
        click(menu, R.id.logout_layout);
        // button1 is the positive button of the logout confirmation.
        click(AppHost.dialog().getWindow().getDecorView(), android.R.id.button1);
        Accounts.started(WhatsFreshActivity.class);
        // A second user signs up on the same device. The Google link label must not carry over
        // from the previous session.
        Accounts.signUp("Dora");
        assertNotEquals(context.getString(R.string.id_connected_with_google), ((TextView) menu().findViewById(R.id.text_link_google)).getText().toString());
    }

    /** Feedback needs stars and a comment; the server thanks the user. */
    @Test
    public void giveFeedback() throws Exception {
        click(menu().getWindow().getDecorView(), R.id.send_feedback_layout);
        View feedback = AppHost.launch(Accounts.started(FeedbackActivity.class)).getWindow().getDecorView();
        // Sending with no stars and no comment gives the required-field message.
        click(feedback, R.id.btn_give_feedback);
        assertTrue(dialogText().contains(context.getString(R.string.id_required_field_must_valid)));
        AppHost.dialog().dismiss();
        click(feedback, R.id.star_4);
        type(feedback, R.id.edit_feedback, "Handy app");
        click(feedback, R.id.btn_give_feedback);
        waitUntil(() -> dialogText().contains("Thank you for your feedback."), 20000);
    }

    /** About shows the text of the reference data; Rate opens the app's store page. */
    @Test
    public void aboutAndRateTheApp() throws Exception {
        View menu = menu().getWindow().getDecorView();
        click(menu, R.id.about_us_layout);
        Activity about = AppHost.launch(Accounts.started(AboutUsActivity.class));
        WebView text = about.findViewById(R.id.webView_aboutUs);
        // The about text reaches the WebView through loadDataWithBaseURL, which the shadow
        // records. The test waits until such a call has happened before reading its data.
        AppHost.waitUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null, 10000);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("About WorkApp"));
        // On this screen the full navigation bar is shown and the compact one is hidden.
        assertEquals(View.VISIBLE, about.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.small_navigation).getVisibility());
        // Rate is clicked on the menu view from earlier, which still belongs to the landing
        // activity launched by menu().
        click(menu, R.id.rate_app_layout);
        Intent store = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
    }

    /** With Gmail on the phone, Report a crash offers an e-mail to support with the app's log file attached. */
    @Test
    public void reportACrash() throws Exception {
        // Registers a Gmail compose activity that answers ACTION_SEND for text/plain, so the crash
        // report finds an e-mail app to target.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gmail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(gmail, send);
        click(menu().getWindow().getDecorView(), R.id.reportCrash_layout);
        Intent chooser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT. That intent must be addressed to
        // Gmail's package and to support.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is attached as a content URI whose authority is the package name followed by
        // ".WorkApp".
        assertEquals(context.getPackageName() + ".WorkApp", log.getAuthority());
        assertTrue(log.getPath().endsWith("WorkAppLog.csv"));
        // the attached log holds what the app wrote to it; an app's own files need no storage permission
        Logger.writeErrorLog(context, "crash report entry");
        // Writes an entry, then reads Logger.csvLogFile back to confirm the entry landed in that
        // file.
        assertTrue(new String(Files.readAllBytes(Logger.csvLogFile.toPath())).contains("crash report entry"));
    }

    /** The side menu of the landing screen, opened from the bottom bar. */
    private Activity menu() {
        // Each call launches a new landing activity and opens its side menu from the bottom bar,
        // so callers keep working with the returned instance.
        Activity fresh = AppHost.launch(new Intent(context, WhatsFreshActivity.class));
        click(fresh.getWindow().getDecorView(), R.id.bottom_menu_layout);
        return fresh;
    }

    /**
     * One button id serves two dialogs: on the settings screen it opens the password dialog, and
     * in that dialog it submits the password. The confirmation message is asserted first, then its
     * positive button is pressed.
     */
    private static void delete(Activity settings, String password) {
        click(settings.getWindow().getDecorView(), R.id.btnDeleteAccount);
        type(AppHost.dialog().getWindow().getDecorView(), R.id.editPassword, password);
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btnDeleteAccount);
        assertTrue(dialogText().contains(ApplicationProvider.getApplicationContext().getString(R.string.id_delete_account_confirm_message)));
        ((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
