package com.ixsavel.workapp_v2.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.services.InitWorkApp;
import com.ixsavel.utils.Foreground;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.signup.CreateAccountFragment;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;
import com.ixsavel.xRefData.xRefTable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start and its users for the job tests, made through the app: the sign-up wizard's last step, the link
 * the server mails to confirm the address (read from the stand-in's log, where its outbox goes), and the login screen.
 */
public final class Accounts {
    public static final String PASSWORD = "secret77";

    private Accounts() {
    }

    /**
     * Starts the app as the device does: a new process, whose application starts with none of the singletons an
     * earlier test left (bottom bar, log file, foreground watch), and the start-up service the splash screen starts.
     * Waits for the reference data it downloads.
     */
    public static void startApp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        for (Field singleton : new Field[]{BottomNavigationBar.class.getDeclaredField("bottomNavigationBar"),
                Logger.class.getDeclaredField("instance"), Foreground.class.getDeclaredField("instance")}) {
            singleton.setAccessible(true);
            if (singleton.get(null) instanceof Foreground) app.unregisterActivityLifecycleCallbacks((Foreground) singleton.get(null));
            singleton.set(null, null);
        }
        app.onCreate();
        app.startService(new Intent(app, InitWorkApp.class));
        AppHost.runServices();
        AppHost.waitUntil(() -> xRefTable.isInspectionTypeListUpdated(app) && xRefTable.isEventTypeUpdated(app), 20000);
    }

    /** Signs up a new user in Sydney (the app is then logged in as that user) and confirms the e-mail address. */
    public static String signUp(String firstName) throws Exception {
        String email = firstName.toLowerCase() + System.nanoTime() + "@mail.example";
        ActivityController<FragmentActivity> wizard = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = wizard.get();
        CreateAccountFragment step = new CreateAccountFragment();
        String[] outcome = {null};
        step.setListener(new CreateAccountFragment.OnFragmentInteractionListener() {
            public void continueButtonPressed(boolean status, String message) {
                outcome[0] = status ? "" : "failed: " + message;
            }
            public void hideSoftKeyBoard() {
            }
            public void onFragmentInteraction(Uri uri) {
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        AddressInfo address = new AddressInfo();
        address.csCountry = "AUS";
        address.csCity = "Sydney";
        address.csLocation = "Sydney NSW, Australia";
        step.setInitValues("", "", "", firstName, "Tester", email, PASSWORD, "Australia", "AU", "412345678", "61",
                address.csLocation, "-33.8688", "151.2093", "1", 1990, true, address);
        step.startProgress();
        AppHost.waitUntil(() -> outcome[0] != null, 20000);
        assertTrue(outcome[0], outcome[0].isEmpty());
        wizard.pause().stop().destroy();
        AppHost.openLink(find(AppHost.lastMessageTo(email), "https://\\S+/verifyemail/\\S+"));
        return email;
    }

    /** Logs in through the login screen; returns whether it closed (logged in) rather than showing a message. */
    public static boolean logIn(String email, String password) throws Exception {
        Activity login = AppHost.launch(new Intent(ApplicationProvider.getApplicationContext(), LoginActivity_V3.class).putExtra("from_new_user", false));
        ((EditText) login.findViewById(R.id.edit_email_address)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.waitUntil(() -> login.isFinishing() || AppHost.dialog() != null && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        return login.isFinishing();
    }

    /** The next activity of that class the app starts (prompts of the system, such as for permissions, pass by). */
    public static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent next;
        do next = AppHost.started(20000);
        while (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    /** The first match of the pattern in the text (group 1 if it has one). */
    public static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " not in " + text, m.find());
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    /** Opens a web address as the phone's browser or a web view does, and returns the page. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
