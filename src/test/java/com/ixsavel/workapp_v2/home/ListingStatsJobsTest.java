/*
 * Robolectric tests that drive the app as its users would, through the helpers of Owner, Accounts
 * and AppHost. The shared enquiredListing sets up the scene the first two tests check: one view
 * and one call on the owner's wanted post, then the owner back on My Home. Each test then follows
 * the screens that the listing's row opens. The third test recreates the statistics activity while
 * each tab's loading dialog shows, and passes only if that dialog still goes away.
 */
package com.ixsavel.workapp_v2.home;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.fragments.MyListingsFragment;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v3.insight.ListingStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A visitor views the owner's listing and calls about it; the owner sees it in the listing's insights and enquiries. */
@RunWith(RobolectricTestRunner.class)
public class ListingStatsJobsTest {
    /**
     * Used as the application to grant the call permission through its Robolectric shadow.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void theOwnerSeesViewsAndCallsInTheInsights() throws Exception {
        Activity home = enquiredListing();
        click(row(home), R.id.insightButton);
        View stats = follow().getWindow().getDecorView();
        // The expected strings pair each label with its count as texts lists them; one view and
        // one unique visitor come from the single visit made in enquiredListing.
        waitUntil(() -> texts(stats).contains("Total views | 1 | Unique visitors | 1"), 10000);
        assertTrue(texts(stats).contains("Calls | 1 | Emails | 0 | Messages | 0"));
        // Clicking the refresh layout reloads the statistics, and REFRESHED showing marks that the
        // reload finished.
        click(stats, R.id.refreshLayout);
        waitUntil(() -> texts(stats).contains("REFRESHED"), 10000);
        back();
        // Back on My Home, the header's insights entry opens the summary across listings, which
        // names the post next to its counts.
        click(home.getWindow().getDecorView(), R.id.insightsLayout);
        View insights = follow().getWindow().getDecorView();
        waitUntil(() -> texts(insights).contains("Wanted bike | Calls | 1 | Emails | 0"), 10000);
    }

    @Test
    public void theOwnerSeesWhoCalledAndOpensTheirProfile() throws Exception {
        Activity home = enquiredListing();
        click(row(home), R.id.EnquiriesLayout);
        Activity enquiries = follow();
        ViewGroup list = enquiries.findViewById(R.id.EnquiryList);
        waitUntil(() -> texts(list).contains("Bob Tester | Australia"), 10000);
        // The first row is the only enquiry, the visitor's call; its intent is checked before
        // launching it, since the click only starts it.
        list.getChildAt(0).performClick();
        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        Activity bob = launch(profile);
        waitUntil(() -> texts(bob.getWindow().getDecorView()).contains("Bob Tester"), 10000);
    }

    @Test
    public void turningTheDeviceWhileTheStatisticsLoadKeepsTheApp() throws Exception {
        signUp("Ann");
        postWanted("Wanted lamp", "Any desk lamp");
        Activity home = home();
        waitUntil(() -> row(home) != null, 10000);
        click(row(home), R.id.insightButton);
        // The statistics screen is built through a controller rather than launched, so that
        // recreate can replay the configuration change of turning the device.
        ActivityController<ListingStatisticsActivity> stats = Robolectric.buildActivity(ListingStatisticsActivity.class, nextStarted()).setup();
        // the device is turned before the insights, then the enquiries, then the ratings come
        for (int tab : new int[] {R.id.btnInsight, R.id.btnEnquiries, R.id.btnRatings}) {
            // Waiting for the previous dialog to close makes dialog() after the click return this
            // tab's loading dialog, not the last one.
            waitUntil(() -> dialog() == null, 10000);
            stats.get().findViewById(tab).performClick();
            Dialog loading = dialog();
            // The dialog captured before recreate belongs to the destroyed activity; the wait
            // below fails if it is left showing.
            stats.recreate();
            waitUntil(() -> !loading.isShowing(), 10000);
        }
    }

    /**
     * The owner posts a wanted post; another user views it and calls (the dialer gets the owner's number); the owner
     * logs in again. Returns My Home.
     */
    private Activity enquiredListing() throws Exception {
        // The owner's e-mail is kept for logging in again; the second sign-up leaves the visitor
        // logged in.
        String owner = signUp("Ann");
        // The post's intent is kept so the visitor opens the same screen through a copy of it.
        Intent wanted = postWanted("Wanted bike", "Any road bike").getIntent();
        Accounts.signUp("Bob");
        Activity view = launch(new Intent(wanted));
        waitUntil(() -> texts(view.getWindow().getDecorView()).contains("Any road bike"), 10000);
        // the user allowed calls when the app started
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
        click(view.getWindow().getDecorView(), R.id.imageCall);
        confirm();
        Intent call;
        // Intents started before the call are skipped until one with ACTION_CALL comes.
        do call = nextStarted(); while (!Intent.ACTION_CALL.equals(call.getAction()));
        // The number is the country code "61" and the phone "412345678" that Accounts.signUp
        // entered, joined after "tel:".
        assertEquals("tel:61412345678", call.getDataString());
        // Logging in as the owner replaces the visitor's session, so the My Home opened next is
        // the owner's.
        assertTrue(Accounts.logIn(owner, Accounts.PASSWORD));
        Activity home = home();
        // Waiting for the counts also ensures the listing's row exists before the tests click it.
        waitUntil(() -> texts(page(home, MyListingsFragment.class)).contains("Views | 1 | Enquiries | 1"), 10000);
        return home;
    }

    /**
     * The first child of the My Listings recycler is the single listing these tests post; it is
     * null until the list is laid out, which is why the third test waits for it.
     */
    private static View row(Activity home) {
        return ((ViewGroup) page(home, MyListingsFragment.class).findViewById(R.id.recycleListing)).getChildAt(0);
    }
}
