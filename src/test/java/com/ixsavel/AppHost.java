package com.ixsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part of running the app under Robolectric, as Android does it: starts the activities and services the
 * app asks for, keeps the task's back stack and hands results back, plays the permission prompt, and lets time pass
 * on the main looper while the app's background threads finish; plus the user's taps and typing.
 */
public final class AppHost {
    /** The task's activities, top first. */
    private static final Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();

    private AppHost() {
    }

    private static ShadowApplication app() {
        return shadowOf((Application) ApplicationProvider.getApplicationContext());
    }

    /**
     * Starts the activity the intent names on top of the task; the one below is paused and stopped, and dropped when
     * it is finishing or the intent clears the task.
     */
    public static Activity launch(Intent intent) {
        // what is left from an earlier test belongs to another application
        if (!task.isEmpty() && task.peek().get().getApplication() != ApplicationProvider.getApplicationContext()) task.clear();
        Application app = ApplicationProvider.getApplicationContext();
        // an installed app is signed
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (installed.signatures == null) installed.signatures = new Signature[] {new Signature("30820100")};
        // an implicit intent goes to the activity whose intent filter takes it
        if (intent.getComponent() == null) {
            ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setComponent(new ComponentName(target.packageName, target.name));
        }
        ActivityController<? extends Activity> previous = task.peek();
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> next;
        try {
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (previous != null) previous.stop();
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (Iterator<ActivityController<? extends Activity>> it = task.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> below = it.next();
            if (clear || below.get().isFinishing()) {
                below.destroy();
                it.remove();
            }
        }
        task.push(next);
        return next.get();
    }

    /**
     * Back to the activity below: the user presses Back unless the top one has finished by itself; it is then
     * destroyed and the one below comes to the front with the result it set.
     */
    public static Activity back() {
        ActivityController<? extends Activity> top = task.pop();
        if (!top.get().isFinishing()) top.get().onBackPressed();
        ActivityController<? extends Activity> below = task.peek();
        top.pause();
        below.restart();
        shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        below.resume();
        top.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return below.get();
    }

    /** An activity outside the app (a sign-in SDK's screen) returns its result to the caller. */
    public static void answer(Activity caller, Intent request, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts every service the app asked for, as the system does (an IntentService works on its own thread); returns their names. */
    public static List<String> runServices() throws Exception {
        List<String> ran = new ArrayList<>();
        for (Intent intent; (intent = app().getNextStartedService()) != null; ) {
            // a service of another package, such as Play services' advertising id that SDKs bind in the background,
            // runs in that package's process, not the app's
            if (intent.getComponent() == null) continue;
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            ran.add(intent.getComponent().getClassName());
        }
        return ran;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return app().getNextStartedActivity();
    }

    /** Lets time pass until the app starts an activity, and returns its intent; fails after the timeout. */
    public static Intent started(long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null, timeoutMs);
        return next[0];
    }

    /** The next intent the app starts that is the wanted one (prompts of the system, such as for permissions, pass by). */
    public static Intent started(Predicate<Intent> wanted) throws InterruptedException {
        Intent next;
        do next = started(20000);
        while (!wanted.test(next));
        return next;
    }

    /** Follows the app: runs started services and launches the next started activity, if any. */
    public static Activity follow() throws Exception {
        runServices();
        Intent next = nextStarted();
        return next == null ? null : launch(next);
    }

    /**
     * As the system's permission prompt: the user allows each permission the activity asks for, prompt after prompt,
     * and the system hands each answer back; returns the activity.
     */
    public static Activity allowPermissions(Activity activity) throws InterruptedException {
        Intent prompt;
        while ((prompt = app().peekNextStartedActivity()) != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.getAction())) {
            nextStarted();
            String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            app().grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
            settle(100);
        }
        return activity;
    }

    /** Lets time pass on the main looper until the condition holds, while background threads run; fails after the timeout. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // the app's clock moves on as time passes on this machine
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    /** Lets time pass for a while, so background work can finish. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    /** The view of the activity's fragment of that class (a page of a pager, say). */
    public static View page(Activity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment)) return fragment.getView();
        throw new AssertionError("no " + page.getSimpleName() + " in " + activity);
    }

    /** The user types the text into the field with that id. */
    public static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The user taps the view with that id. */
    public static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user touches the middle of the view, scrolled onto the screen: the touch goes to whatever lies on top there. */
    public static void touch(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view a touch at that point of the window goes to: the topmost one there that takes touches, or null. */
    public static View touchTarget(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View target = touchTarget(((ViewGroup) view).getChildAt(i), x, y);
                if (target != null) return target;
            }
        return view.isClickable() || view instanceof EditText ? view : null;
    }

    /** The user scrolls the view whole onto the screen; returns where its bottom then stands on the screen, in px. */
    public static int bottomOnScreen(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1] + view.getHeight();
    }

    /** The user taps a suggestion of the drop-down list under the field. */
    public static void pick(AutoCompleteTextView field, int position) {
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the dialog showing, or "". */
    public static String dialogText() {
        return dialog() == null ? "" : texts(dialog().getWindow().getDecorView());
    }

    /** The message of the message box showing (not a progress dialog), which the user then closes; null when none is showing. */
    public static String message() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        if (box == null || !box.isShowing() || box instanceof ProgressDialog) return null;
        box.dismiss();
        return String.valueOf(shadowOf(box).getMessage());
    }

    /** A small photo in the phone's storage, as the gallery hands it over. */
    public static File photo() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        File png = new File(app.getCacheDir(), "shot" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The last e-mail or SMS the server stand-in sent to that address (its outbox goes to stubs/target/server.log). */
    public static String lastMessageTo(String to) throws IOException {
        String log = new String(Files.readAllBytes(Paths.get("stubs/target/server.log")), StandardCharsets.UTF_8);
        int at = log.lastIndexOf(" to " + to + "] ");
        return at < 0 ? "" : log.substring(at, Math.min(log.length(), at + 1000));
    }

    /** The user opens a link (one from an e-mail) in the browser; returns the HTTP status. */
    public static int openLink(String url) throws IOException {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** The texts the user sees under a view, joined with " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                out.append(out.length() > 0 ? " | " : "").append(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
