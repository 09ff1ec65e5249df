package com.ixsavel.workapp_v2.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.database.DatabaseManager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.InitWorkApp;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.Foreground;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.signup.CreateAccountFragment;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xmpp.MyXMPP;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
     * What a new process of the app starts from, which Robolectric does not give the static fields between tests: the
     * chat connection closed, nobody signed in, and none of the singletons an earlier test left (bottom bar, log file,
     * foreground watch, database, message parser).
     */
    public static void endProcess() throws Exception {
        WorkAppApplication app = WorkAppApplication.getInstance();
        // A chat connection that the app is still making is done first (the process that ends on a device takes it
        // along): a client left connecting would close later and set the new process's chat status to disconnected.
        long end = System.currentTimeMillis() + 10000;
        while (!chatSettled(app) && System.currentTimeMillis() < end) AppHost.settle(50);
        for (MyXMPP chat : Arrays.asList(app.newMyXMPP, MyXMPP.instance))
            if (chat != null && chat.connection != null) chat.connection.disconnect();
        app.newMyXMPP = MyXMPP.instance = null;
        WorkAppApplication.eConnectionStatus = CommonEnum.ConnectionStatus.eDisconnect;
        AppConstants.appContact.reset();
        for (Class<?> owner : Arrays.asList(Foreground.class, DatabaseManager.class, MessageModuleParser.class, BottomNavigationBar.class, Logger.class)) {
            for (Field field : owner.getDeclaredFields()) {
                if (field.getType() == owner && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (owner == Foreground.class && field.get(null) != null)
                        app.unregisterActivityLifecycleCallbacks((Foreground) field.get(null));
                    field.set(null, null);
                }
            }
        }
    }

    /** Whether the app's chat connection is up or down, not on its way (read without the side effects of getConnectionStatus). */
    private static boolean chatSettled(WorkAppApplication app) {
        CommonEnum.ConnectionStatus status = WorkAppApplication.eConnectionStatus;
        return (status == CommonEnum.ConnectionStatus.eLoggedIn || status == CommonEnum.ConnectionStatus.eDisconnect)
                && (app.newMyXMPP == null || app.newMyXMPP.connection != null);
    }

    /** The app's process ends and a new one starts (Application.onCreate). */
    public static void newProcess() throws Exception {
        endProcess();
        ((Application) ApplicationProvider.getApplicationContext()).onCreate();
    }

    /**
     * Starts the app as the device does: a new process, and the start-up service the splash screen starts. Waits for
     * the reference data it downloads.
     */
    public static void startApp() throws Exception {
        newProcess();
        Application app = ApplicationProvider.getApplicationContext();
        app.startService(new Intent(app, InitWorkApp.class));
        AppHost.runServices();
        AppHost.waitUntil(() -> xRefTable.isInspectionTypeListUpdated(app) && xRefTable.isEventTypeUpdated(app), 20000);
    }

    /** Signs up a new user whose profile everyone may see; see signUp(String, String). */
    public static String signUp(String firstName) throws Exception {
        return signUp(firstName, AppConstants.VISIBILITY_EVERYONE);
    }

    /**
     * Signs up a new user in Brisbane with that profile visibility (the app is then logged in as that user) and
     * confirms the e-mail address; returns the e-mail.
     */
    public static String signUp(String firstName, String visibility) throws Exception {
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
        AddressInfo address = brisbane();
        step.setInitValues("", "", "", firstName, "Tester", email, PASSWORD, "Australia", "AU", "412345678", "61",
                address.csLocation, address.csLatitude, address.csLongitude, visibility, 1990, true, address);
        step.startProgress();
        AppHost.waitUntil(() -> outcome[0] != null, 20000);
        assertTrue(outcome[0], outcome[0].isEmpty());
        wizard.pause().stop().destroy();
        AppHost.openLink(find(AppHost.lastMessageTo(email), "https://\\S+/verifyemail/\\S+"));
        return email;
    }

    /** An address in Brisbane, Australia. */
    public static AddressInfo brisbane() {
        AddressInfo address = new AddressInfo("-27.4698", "153.0251", "1 Queen St", "Brisbane QLD, Australia", true);
        address.csCity = "Brisbane";
        address.csState = "QLD";
        address.csCountry = "Australia";
        address.csPostalCode = "4000";
        return address;
    }

    /** Logs in through the login screen; returns whether it closed (logged in) rather than showing a message. */
    public static boolean logIn(String email, String password) throws Exception {
        return logIn(AppHost.launch(new Intent(ApplicationProvider.getApplicationContext(), LoginActivity_V3.class).putExtra("from_new_user", false)), email, password);
    }

    /** The user logs in on the login screen; returns, once it closed or shows the answer, whether it closed (logged in). */
    public static boolean logIn(Activity login, String email, String password) throws Exception {
        View screen = login.getWindow().getDecorView();
        AppHost.type(screen, R.id.edit_email_address, email);
        AppHost.type(screen, R.id.edit_password, password);
        AppHost.click(screen, R.id.btn_login);
        AppHost.waitUntil(() -> login.isFinishing() || AppHost.dialog() != null && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        return login.isFinishing();
    }

    /** The next activity of that class the app starts (prompts of the system, such as for permissions, pass by). */
    public static Intent started(Class<? extends Activity> screen) throws Exception {
        return AppHost.started(next -> next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()));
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
