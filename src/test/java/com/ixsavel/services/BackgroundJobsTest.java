package com.ixsavel.services;

import static com.ixsavel.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.utils.UpdateXRef;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.xRefData.xRefTable;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Background work a user relies on (jobs.md section 3: B2, B3) and the taps on push notifications (J55). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final long DAY = 86400000L, HALF_HOUR = 1800000L;
    private final Context context = ApplicationProvider.getApplicationContext();

    /** B2: once the user allowed the permissions, the splash screen's start-up service fills the reference tables. */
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

    /** B3: the alarm's refresh downloads what is stale and re-arms for a day; offline it retries in half an hour. */
    @Test
    public void dailyRefreshReArms() throws Exception {
        Accounts.startApp();
        new UpdateXRef().onReceive(context, new Intent(context, UpdateXRef.class));
        AppHost.waitUntil(() -> xRefTable.isLanguageTextUpdated(context) && xRefTable.isMachineSubCategoryUpdated(context), 20000);
        AppHost.settle(500);
        assertAlarmIn(DAY);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UpdateXRef().onReceive(context, new Intent(context, UpdateXRef.class));
        assertAlarmIn(HALF_HOUR);
    }

    /** J55: an opened chat push records its thread, which the app opens when it comes to the front; a home push opens My Home. */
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
