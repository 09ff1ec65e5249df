package com.ixsavel.services;

import static com.ixsavel.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.UpdateXRef;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xmpp.MyXMPP;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationController;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Background work a user relies on and the taps on push notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final long DAY = 86400000L, HALF_HOUR = 1800000L;
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Once the user allowed the permissions, the splash screen's start-up service fills the reference tables. */
    @Test
    public void startUpServiceDownloadsReferenceData() throws Exception {
        Activity splash = AppHost.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_ok);
        AppHost.allowPermissions(splash);
        AppHost.runServices();
        AppHost.waitUntil(() -> xRefTable.isInspectionTypeListUpdated(context) && xRefTable.isEventTypeUpdated(context), 20000);
        assertTrue(xRefTable.getCountryList(context, false).stream().anyMatch(c -> c.csCountryName.equals("Australia")));
        assertTrue(xRefTable.getPaymentGateway(context).stream().anyMatch(g -> g.csOptionName.equals("PayPal")));
        assertTrue(xRefTable.isDeliveryOptionUpdated(context) && xRefTable.isProfileVisibilityUpdated(context));
        assertAlarmIn(DAY);
    }

    /** A start that finds the payment options stored but not the property types still downloads the property types. */
    @Test
    public void startUpFetchesPropertyTypesAfterStoredPaymentOptions() throws Exception {
        Accounts.startApp();
        AppHost.waitUntil(() -> xRefTable.isLanguageTextUpdated(context), 20000);
        assertTrue(new File(xRefTable.getXRefFilePath(xRefTable.csPropertyTypeTable, context)).delete());
        context.startService(new Intent(context, InitWorkApp.class));
        AppHost.runServices();
        AppHost.waitUntil(() -> xRefTable.isPropertyTypeListUpdated(context), 20000);
    }

    /** The alarm's refresh downloads what is stale; as start-up left the last table current, it re-arms for half an hour, and offline too. */
    @Test
    public void dailyRefreshReArms() throws Exception {
        Accounts.startApp();
        new UpdateXRef().onReceive(context, new Intent(context, UpdateXRef.class));
        AppHost.waitUntil(() -> xRefTable.isLanguageTextUpdated(context) && xRefTable.isMachineSubCategoryUpdated(context), 20000);
        AppHost.settle(500);
        assertAlarmIn(HALF_HOUR);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UpdateXRef().onReceive(context, new Intent(context, UpdateXRef.class));
        assertAlarmIn(HALF_HOUR);
    }

    /** An opened chat push records its thread, which the app opens when it comes to the front; a home push opens My Home. */
    @Test
    public void pushTapsOpenTheChatOrMyHome() throws Exception {
        Accounts.startApp();
        Accounts.signUp("Nina");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();   // the user leaves the app
        tapPush(new JSONObject().put("push_type", "chat").put("thread_id", "t42"));
        assertEquals("t42", WorkAppApplication.csThreadID);
        screen.restart().resume();
        Intent chat = Accounts.started(MessagesActivity.class);
        assertEquals("t42", chat.getStringExtra("thread_id"));
        assertEquals("", WorkAppApplication.csThreadID);
        screen.pause().stop();
        tapPush(new JSONObject().put("push_type", "myh"));
        Activity splash = AppHost.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_ok);
        AppHost.allowPermissions(splash);
        Accounts.started(MyHomeActivity.class);
    }

    /** Leaving the app drops its chat connection, also one that is still being made: no connection stays open, none is made again. */
    @Test
    public void leavingTheAppWhileTheChatConnectsDropsIt() throws Exception {
        Accounts.startApp();
        Accounts.signUp("Lea");
        AppHost.waitUntil(() -> MyXMPP.instance == null, 10000);   // the sign-up screen closed: the app is in the background
        List<XMPPConnection> made = new CopyOnWriteArrayList<>();
        ConnectionCreationListener listener = made::add;
        XMPPConnectionRegistry.addConnectionCreationListener(listener);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();   // the user opens the app and leaves at once
        AppHost.settle(3000);
        XMPPConnectionRegistry.removeConnectionCreationListener(listener);
        assertFalse(made.isEmpty());
        assertTrue(made.size() + " connections", made.stream().noneMatch(XMPPConnection::isConnected));
    }

    /**
     * OneSignal hands a received chat push to the extension that the manifest names, which has MessageService
     * fetch that thread and pops the text up at the top of the screen.
     */
    @Test
    public void chatPushFetchesTheThreadAndPopsUp() throws Exception {
        Accounts.startApp();
        while (shadowOf((Application) context).getNextStartedService() != null) ;
        Method setUp = OSNotificationController.class.getDeclaredMethod("setupNotificationServiceExtension", Context.class);
        setUp.setAccessible(true);
        setUp.invoke(null, context);
        JSONObject push = new JSONObject().put("alert", "Ann: are you free on Sunday?").put("custom",
                new JSONObject().put("i", "n1").put("a", new JSONObject().put("push_type", "chat").put("thread_id", "t7")).toString());
        Constructor<OSNotificationController> received = OSNotificationController.class.getDeclaredConstructor(
                Context.class, OSNotification.class, JSONObject.class, boolean.class, boolean.class, Long.class);
        received.setAccessible(true);
        Constructor<OSNotification> notification = OSNotification.class.getDeclaredConstructor(JSONObject.class);
        notification.setAccessible(true);
        OSNotificationController controller = received.newInstance(context, notification.newInstance(push), push, false, false, System.currentTimeMillis() / 1000);
        Field extension = OneSignal.class.getDeclaredField("remoteNotificationReceivedHandler");
        extension.setAccessible(true);
        ((OneSignal.OSRemoteNotificationReceivedHandler) extension.get(null)).remoteNotificationReceived(context, controller.getNotificationReceivedEvent());
        Intent fetch;
        // another package's service that an SDK binds in the background passes by
        do fetch = shadowOf((Application) context).getNextStartedService(); while (fetch.getComponent() == null);
        assertEquals(MessageService.class.getName(), fetch.getComponent().getClassName());
        assertEquals("t7", fetch.getStringExtra("thread_id"));
        AppHost.settle(300);
        assertEquals("Ann: are you free on Sunday?", ShadowToast.getTextOfLatestToast());
    }

    /** When the app comes to the front the location service asks for one fix; the fix becomes the user's place. */
    @Test
    public void locationServiceTakesOneFixOnForeground() throws Exception {
        Accounts.startApp();
        while (shadowOf((Application) context).getNextStartedService() != null) ;
        allowLocation();
        Robolectric.buildActivity(Activity.class).setup();
        Intent start = shadowOf((Application) context).getNextStartedService();
        while (start.getComponent() == null || !LocationUpdateServices.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildService(LocationUpdateServices.class, start).create().startCommand(0, 1);
        AppHost.waitUntil(() -> AppConstants.locationAddress.equals("-33.86882, 151.2093"), 10000);
        assertEquals(151.2093, AppConstants.longitude, 0);
    }

    /** Switching location on while the app has no place yet takes a fix too, and tells the screens it is there. */
    @Test
    public void switchingLocationOnTakesAFix() throws Exception {
        Accounts.startApp();
        allowLocation();
        BroadcastReceiver receiver = shadowOf((Application) context)
                .getReceiversForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)).get(0);
        receiver.onReceive(context, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppHost.waitUntil(() -> AppConstants.locationAddress.equals("-33.86882, 151.2093"), 10000);
        assertTrue(shadowOf((Application) context).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.ixsavel.workapp.Location".equals(sent.getAction())));
    }

    /** A fresh install that has no place yet; the user lets the app use the location, which is switched on; the device is in Sydney. */
    private void allowLocation() {
        AppConstants.locationAddress = "";
        AppConstants.latitude = AppConstants.longitude = 0;
        shadowOf((Application) context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.868820);
        fix.setLongitude(151.209295);
        device.simulateLocation(fix);
    }

    /** OneSignal hands the opened notification to the app's handler. */
    private static void tapPush(JSONObject data) {
        OSNotification notification = new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return data;
            }
        };
        WorkAppApplication app = (WorkAppApplication) ApplicationProvider.getApplicationContext();
        app.new ExampleNotificationOpenedHandler().notificationOpened(
                new OSNotificationOpenedResult(notification, new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
    }

    private void assertAlarmIn(long delay) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(UpdateXRef.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("alarm in " + in + " ms", in > delay - 60000 && in <= delay);
    }
}
