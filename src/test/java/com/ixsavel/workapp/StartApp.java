package com.ixsavel.workapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does, from its launcher entry, and prints each screen it reaches. Needs the stand-ins of
 * stubs/ running; not part of the default test run (README, "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + context.getClass().getName());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", launcher);
        Activity activity = AppHost.launch(launcher);
        for (int screens = 0; activity != null && screens < 10; screens++) {
            AppHost.settle(4000);
            System.out.println("screen: " + activity.getClass().getName() + "\n  " + AppHost.texts(activity.getWindow().getDecorView()));
            Dialog dialog = AppHost.dialog();
            if (dialog != null) {
                System.out.println("  dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
                // the user allows the permissions the app asks for
                if (dialog.findViewById(R.id.btn_ok) != null) {
                    AppHost.click(dialog.getWindow().getDecorView(), R.id.btn_ok);
                    AppHost.allowPermissions(activity);
                    AppHost.settle(500);
                }
            }
            for (String service : AppHost.runServices()) System.out.println("service: " + service);
            activity = AppHost.follow();
        }
    }
}
