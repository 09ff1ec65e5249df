package com.ixsavel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.workapp.AddActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.workapp_v2.search.QuickSearchActivity;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ways in from the first screen, on a phone of 360 by 740 dp, by touch: on each screen reached every control
 * shows whole on the screen (scrolled to, where it scrolls) and a touch at its middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkFromStartTest {
    @Test
    public void eachScreenOnTheWayInShowsItsControlsWholeAndTakesTheirTouch() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = AppHost.launch(launcher);
        AppHost.waitUntil(() -> AppHost.dialog() != null, 10000);
        AppHost.touch(checked(AppHost.dialog().getWindow().getDecorView()).findViewById(R.id.btn_ok));
        AppHost.allowPermissions(splash);
        View fresh = next(WhatsFreshActivity.class);

        AppHost.touch(fresh.findViewById(R.id.signinLayout));
        next(LoginActivity_V3.class);
        AppHost.back();
        AppHost.touch(fresh.findViewById(R.id.bottom_add_layout));
        AppHost.waitUntil(() -> AppHost.dialog() != null, 5000);
        checked(AppHost.dialog().getWindow().getDecorView());
        AppHost.dialog().dismiss();
        AppHost.touch(fresh.findViewById(R.id.bottom_menu_layout));
        View menu = fresh.findViewById(R.id.menu_navigation_panel);
        slid(menu, true);
        checked(menu);
        ((DrawerLayout) fresh.findViewById(R.id.drawer_layout)).closeDrawers();
        slid(menu, false);
        // a tab of the bottom bar starts its screen in a new task
        AppHost.touch(fresh.findViewById(R.id.bottom_search_layout));
        next(QuickSearchActivity.class);

        // signed in, the tabs lead to the user's own screens
        String email = Accounts.signUp("Walker");
        AppHost.launch(launcher);
        View screen = next(WhatsFreshActivity.class);
        // the app asks the user back in on the next start
        Activity login = AppHost.launch(Accounts.started(LoginActivity_V3.class));
        AppHost.type(login.getWindow().getDecorView(), R.id.edit_email_address, email);
        AppHost.type(login.getWindow().getDecorView(), R.id.edit_password, Accounts.PASSWORD);
        AppHost.touch(login.findViewById(R.id.btn_login));
        AppHost.waitUntil(login::isFinishing, 20000);
        AppHost.back();
        AppHost.waitUntil(() -> AppHost.dialog() == null, 20000);
        AppHost.touch(checked(screen).findViewById(R.id.filterLayout));
        // the filter box shows, and loads the user's filter under a progress box
        Dialog[] filter = {null};
        AppHost.waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog) && (filter[0] = ShadowDialog.getShownDialogs().stream()
                .filter(box -> box.isShowing() && box.findViewById(R.id.cancelIcon) != null).findFirst().orElse(null)) != null, 20000);
        AppHost.touch(checked(filter[0].getWindow().getDecorView()).findViewById(R.id.cancelIcon));
        AppHost.touch(screen.findViewById(R.id.bottom_home_layout));
        screen = next(MyHomeActivity.class);
        AppHost.touch(screen.findViewById(R.id.bottom_add_layout));
        screen = next(AddActivity.class);
        AppHost.touch(screen.findViewById(R.id.bottom_message_layout));
        next(MessagesActivity.class);
    }

    /** The screen of that class, which the app starts next, once shown; its controls are checked. */
    private static View next(Class<? extends Activity> screen) throws Exception {
        Intent intent = Accounts.started(screen);
        View window = AppHost.launch(intent).getWindow().getDecorView();
        AppHost.settle(1500);
        return checked(window);
    }

    /** Lets the drawer slide open or shut, frame by frame as the window draws. */
    private static void slid(View menu, boolean open) throws InterruptedException {
        DrawerLayout drawer = (DrawerLayout) menu.getParent();
        Canvas frame = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        AppHost.waitUntil(() -> {
            drawer.getRootView().draw(frame);
            return open ? drawer.isDrawerOpen(menu) : !drawer.isDrawerVisible(menu);
        }, 5000);
        // the frame after the last step takes the shade away
        drawer.getRootView().draw(frame);
    }

    /** Every shown control under the view: not 0 px, whole on the screen (scrolled to) and reached by a touch at its middle. */
    private static View checked(View view) {
        if (!view.isShown()) return view;
        if (view.isClickable() || view instanceof EditText) {
            String name = (view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ")
                    + view.getClass().getSimpleName() + " on " + view.getContext().getClass().getSimpleName();
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            if (!inList(view)) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                Rect shown = new Rect();
                assertTrue(name + " is off the screen", view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight());
                View touched = AppHost.touchTarget(view.getRootView(), shown.centerX(), shown.centerY());
                assertTrue(name + " is covered", isWithin(touched, view) || isWithin(view, touched));
            }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) checked(((ViewGroup) view).getChildAt(i));
        return view;
    }

    /** Whether the view is a row of a list or page of a pager, which shows in part while the user scrolls through. */
    private static boolean inList(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent())
            if (parent instanceof RecyclerView || parent instanceof AdapterView || parent instanceof ViewPager) return true;
        return false;
    }

    private static boolean isWithin(View view, View ancestor) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null)
            if (at == ancestor) return true;
        return false;
    }
}
