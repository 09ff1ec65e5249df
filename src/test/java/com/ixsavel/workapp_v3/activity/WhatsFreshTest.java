/*
 * Drives the What's Fresh feed under Robolectric: each test posts a job listing whose name is made
 * unique with System.nanoTime, signs up a new account, opens the feed and waits until that name
 * appears in the list. One test clicks the listing's row and checks the intent it starts. The
 * other works the type filter dialog, first with no type selected and then with every type but
 * jobs.
 */
package com.ixsavel.workapp_v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.ListingSetup;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The What's Fresh landing feed, as Splash opens it for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class WhatsFreshTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Blocks until the recycler view's text includes expected, so the assertions that follow see
     * the loaded rows rather than an empty list.
     */
    private Activity openFeed(String expected) throws Exception {
        Activity feed = AppHost.launch(new Intent(context, WhatsFreshActivity.class));
        AppHost.waitUntil(() -> AppHost.texts(feed.findViewById(R.id.recyclerView)).contains(expected), 20000);
        return feed;
    }

    @Test
    public void newListingShowsInTheFeedAndOpens() throws Exception {
        // The nanoTime suffix keeps this name apart from listings posted by other tests or runs,
        // so matching on it picks out this row.
        JobInfo job = ListingSetup.postJob("Feed roofer " + System.nanoTime());
        Accounts.signUp("Reader");
        Activity feed = openFeed(job.csName);

        // The greeting carries the name passed to signUp.
        assertTrue(AppHost.texts(feed.getWindow().getDecorView()).contains("Hi Reader"));
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        View row = ListingSetup.childWith(list, job.csName);
        assertTrue(AppHost.texts(row).contains(context.getString(R.string.id_job_small)));
        row.performClick();

        Intent next = AppHost.nextStarted();
        assertEquals(ViewJobActivity.class.getName(), next.getComponent().getClassName());
        // The row's click starts ViewJobActivity with the listing's id in the csJobID extra.
        assertEquals(job.csId, next.getStringExtra("csJobID"));
    }

    @Test
    public void typeFilterHidesOtherListingsAndNeedsOneType() throws Exception {
        JobInfo job = ListingSetup.postJob("Filtered roofer " + System.nanoTime());
        Accounts.signUp("Filterer");
        Activity feed = openFeed(job.csName);
        TextView filterText = feed.findViewById(R.id.filterText);
        assertEquals(context.getString(R.string.filter_off), filterText.getText().toString());

        feed.findViewById(R.id.filterLayout).performClick();
        // the filter shows the user's saved selection once it has loaded
        AppHost.waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        Dialog filter = ListingSetup.dialogWith(R.id.jobsLayout);
        // unticking "All" leaves no type: the filter is refused
        filter.findViewById(R.id.allLayout).performClick();
        filter.findViewById(R.id.layoutApplyFilter).performClick();
        // The refused filter stays open, so the same dialog is worked again below.
        assertEquals(context.getString(R.string.filter_select_text), AppHost.message());

        // every type but jobs
        filter.findViewById(R.id.allLayout).performClick();
        filter.findViewById(R.id.jobsLayout).performClick();
        filter.findViewById(R.id.layoutApplyFilter).performClick();
        // The label is polled, not read at once, because it reads filter_on only after the filter
        // has been applied.
        AppHost.waitUntil(() -> filterText.getText().toString().equals(context.getString(R.string.filter_on)), 20000);
        assertFalse(filter.isShowing());
        assertFalse(AppHost.texts(feed.findViewById(R.id.recyclerView)).contains(job.csName));
    }
}
