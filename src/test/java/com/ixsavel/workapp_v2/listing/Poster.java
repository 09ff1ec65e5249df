package com.ixsavel.workapp_v2.listing;

import static com.ixsavel.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.workapp.AddActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does to post listings: picks a type on the Add screen, fills the add wizard's pages, edits a listing. */
final class Poster {
    private static final String REAL_SPINNERS = "robolectric.useRealSpinnerSelection";

    private Poster() {
    }

    /**
     * Each test is a new run of the app: the state the app keeps in static fields starts empty, as in a new process.
     * As on a device, a spinner reports a selection when it is laid out, not inside setSelection (until endProcess).
     */
    static void newProcess() throws Exception {
        System.setProperty(REAL_SPINNERS, "true");
        Accounts.newProcess();
    }

    static void endProcess() {
        System.clearProperty(REAL_SPINNERS);
    }

    /** The Add screen as the bottom bar opens it. */
    static Activity addScreen() {
        return launch(new Intent(ApplicationProvider.getApplicationContext(), AddActivity.class).putExtra("addType", ""));
    }

    /** On the Add screen the user taps a listing type's tile; its add wizard opens. */
    static Activity open(int tile) throws Exception {
        Activity add = addScreen();
        click(add.getWindow().getDecorView(), tile);
        return allowPermissions(follow());
    }

    /**
     * On the view screen the owner taps Edit; when the edit screen has loaded the listing, the owner goes to the page
     * with the name (taps its tab, if not the first), changes the name and saves with the tick.
     */
    static Activity rename(Activity view, int tab, Class<? extends Fragment> cls, int nameField, String name) throws Exception {
        click(view.getWindow().getDecorView(), R.id.btnEdit);
        Activity editor = allowPermissions(follow());
        if (tab != 0) click(editor.getWindow().getDecorView(), tab);
        View p = page(editor, cls);
        waitUntil(() -> ((TextView) p.findViewById(nameField)).getText().length() > 0, 10000);
        type(p, nameField, name);
        click(editor.getWindow().getDecorView(), R.id.btnTick);
        String[] box = {null};
        waitUntil(() -> pager(editor).getCurrentItem() == pager(editor).getAdapter().getCount() - 1 || (box[0] = message()) != null, 10000);
        if (box[0] != null) throw new AssertionError(box[0]);
        return editor;
    }

    /**
     * The user taps an empty cell of the page's photo grid, chooses photo, then gallery, and picks a small PNG there;
     * the gallery's result goes back to the app and the upload runs until its progress dialog closes.
     */
    static void pickImage(Activity wizard, View page) throws Exception {
        GridView grid = find(page, GridView.class);
        int cells = grid.getAdapter().getCount();
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // photo
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the gallery
        Intent gallery = nextStarted();
        if (!Intent.ACTION_GET_CONTENT.equals(gallery.getAction())) throw new AssertionError("not a gallery pick: " + gallery);
        shadowOf(wizard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        waitUntil(() -> grid.getAdapter().getCount() > cells && !(dialog() instanceof ProgressDialog), 20000);
    }

    /** The wizard's pager. */
    static ViewPager pager(Activity activity) {
        return find(activity.getWindow().getDecorView(), ViewPager.class);
    }

    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Fills a wizard page: each id is followed by the text to type, or by the position to pick in that spinner; then
     * the user presses the page's continue.
     */
    static View fill(Activity wizard, Class<? extends Fragment> cls, Object... input) throws Exception {
        View p = page(wizard, cls);
        for (int i = 0; i < input.length; i += 2) {
            if (input[i + 1] instanceof Integer) {
                ((Spinner) p.findViewById((Integer) input[i])).setSelection((Integer) input[i + 1]);
                settle(200);
            } else type(p, (Integer) input[i], (String) input[i + 1]);
        }
        return p;
    }

    /** Fills a wizard page and presses its continue; the wizard moves on to its next page. */
    static View step(Activity wizard, Class<? extends Fragment> cls, Object... input) throws Exception {
        View p = fill(wizard, cls, input);
        int at = pager(wizard).getCurrentItem();
        click(p, R.id.text_continue);
        String[] box = {null};
        waitUntil(() -> pager(wizard).getCurrentItem() > at || (box[0] = message()) != null, 10000);
        if (box[0] != null) throw new AssertionError(cls.getSimpleName() + ": " + box[0]);
        return p;
    }

    /** Fills a wizard page and presses its continue; the page refuses with a message box, which the user closes. */
    static String refused(Activity wizard, Class<? extends Fragment> cls, Object... input) throws Exception {
        click(fill(wizard, cls, input), R.id.text_continue);
        String[] box = {null};
        waitUntil(() -> (box[0] = message()) != null, 10000);
        return box[0];
    }
}
