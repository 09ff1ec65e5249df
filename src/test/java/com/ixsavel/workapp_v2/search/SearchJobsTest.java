/*
 * Robolectric tests that drive the quick search screen, its results, and the recent searches of
 * the advanced search through AppHost. Each test posts a job whose title carries a token made
 * unique with System.nanoTime(), signs up a seeker, and then searches for that token. The search
 * helper fills in the keyword, taps a category and launches the results screen it started.
 * resultsShowing then waits for a text to appear in the results list. Before opening the advanced
 * search, the recent-search tests fetch and cache the land-size units through xRefTable.
 */
package com.ixsavel.workapp_v2.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.classes.Search;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SearchResultActivity;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.ListingSetup;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;
import com.ixsavel.workapp_v2.search.search_option.SearchOptionActivity;
import com.ixsavel.xRefData.xRefTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search screen (bottom bar "Search"), its results, and the recent searches of the advanced search. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The application context, not any launched screen, is used to build intents and read string
     * resources, so it stays valid across every activity a test opens.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Types the keyword on the search screen and taps the category; returns the results screen it opens. */
    private Activity search(Activity quick, String keyword, int category) {
        ((EditText) quick.findViewById(R.id.editSearch)).setText(keyword);
        // The category arrives as a view id, such as R.id.searchJob or R.id.searchBusiness, so one
        // helper runs either kind of search.
        quick.findViewById(category).performClick();
        Intent results = AppHost.nextStarted();
        // Checking the target class before launching makes a wrong screen fail here at once,
        // instead of later as a timed-out wait.
        assertEquals(SearchResultActivityV2.class.getName(), results.getComponent().getClassName());
        return AppHost.launch(results);
    }

    /**
     * Results load asynchronously, so this polls for up to 20000 ms until the list's texts contain
     * the string. It returns the list so the caller can click a row in it.
     */
    private static ViewGroup resultsShowing(Activity results, String text) throws Exception {
        ViewGroup list = results.findViewById(R.id.list_search_results);
        AppHost.waitUntil(() -> AppHost.texts(list).contains(text), 20000);
        return list;
    }

    @Test
    public void keywordSearchFindsTheJobAndOpensIt() throws Exception {
        // The nanoTime suffix gives each run its own keyword, so the search can match only the job
        // posted here and not jobs left by earlier tests.
        String token = "Slater" + System.nanoTime();
        JobInfo job = ListingSetup.postJob(token + " wanted");
        Accounts.signUp("Seeker");
        Activity quick = AppHost.launch(new Intent(context, QuickSearchActivity.class));

        ViewGroup list = resultsShowing(search(quick, token, R.id.searchJob), job.csName);
        // Clicking the row that holds the job name must start ViewJobActivity, passing the job's
        // id under the "csJobID" extra.
        ListingSetup.childWith(list, job.csName).performClick();
        Intent next = AppHost.nextStarted();
        assertEquals(ViewJobActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(job.csId, next.getStringExtra("csJobID"));
    }

    /** The v1 results screen (/schv2), opened with a keyword searched worldwide, lists the job found. */
    @Test
    public void legacyKeywordSearchListsTheJob() throws Exception {
        String token = "Joiner" + System.nanoTime();
        ListingSetup.postJob(token + " wanted");
        Accounts.signUp("Seeker");
        Search search = new Search();
        search.csQuery = token;
        search.csWorldWide = "1";
        // The Search object travels as the "search" extra, with its query and worldwide flag set
        // as shown.
        Activity results = AppHost.launch(new Intent(context, SearchResultActivity.class).putExtra("search", search));
        resultsShowing(results, "Fix roofs and gutters");
    }

    @Test
    public void noMatchNearbyOffersWorldwideThenSaysNone() throws Exception {
        String token = "Tiler" + System.nanoTime();
        ListingSetup.postJob(token + " wanted");
        Accounts.signUp("Seeker");
        Activity quick = AppHost.launch(new Intent(context, QuickSearchActivity.class));

        // The token was posted only as a job, so searching businesses finds no nearby match, and
        // the app first offers a worldwide search.
        search(quick, token, R.id.searchBusiness);
        AppHost.waitUntil(() -> AppHost.dialogText().contains(context.getString(R.string.id_no_record_open_world_wide_search)), 20000);
        // android.R.id.button1 is the dialog's positive button. Accepting runs the wider search,
        // which also finds nothing and ends in the no-records message.
        AppHost.dialog().findViewById(android.R.id.button1).performClick();
        AppHost.waitUntil(() -> AppHost.dialogText().contains(context.getString(R.string.id_no_records_found_on_search)), 20000);
    }

    @Test
    public void recentSearchRunsAgain() throws Exception {
        String token = "Glazier" + System.nanoTime();
        JobInfo job = ListingSetup.postJob(token + " wanted");
        Accounts.signUp("Seeker");
        Activity quick = AppHost.launch(new Intent(context, QuickSearchActivity.class));
        resultsShowing(search(quick, token, R.id.searchJob), job.csName);
        // Going back returns to the quick search screen, whose advanced-search button the rest of
        // the test uses.
        quick = AppHost.back();

        // Robolectric's spinner reports a selection even on an empty list, which a device does not: the
        // advanced search's land-size spinner needs the units cached, as an earlier visit of the app leaves them
        xRefTable lists = new xRefTable(quick);
        // The listener stores the fetched units in the cache. Waiting on isLandSizeTypeListUpdated
        // guarantees the cache is filled before the advanced screen's spinner reads it.
        lists.setListener(units -> xRefTable.updateLandSizeTypeList(context, units));
        lists.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        AppHost.waitUntil(() -> xRefTable.isLandSizeTypeListUpdated(context), 20000);

        quick.findViewById(R.id.imgAdvanceSearch).performClick();
        Intent advanced = AppHost.nextStarted();
        assertEquals(SearchOptionActivity.class.getName(), advanced.getComponent().getClassName());
        Activity options = AppHost.launch(advanced);
        options.findViewById(R.id.btnRecentSearch).performClick();
        ViewGroup recent = options.findViewById(R.id.viewPager);
        // The search run above should now appear among the recent searches shown in the view
        // pager.
        AppHost.waitUntil(() -> AppHost.texts(recent).contains(token), 20000);
        ListingSetup.childWith(recent, token).performClick();
        // After the recent search is picked, going back from the options screen leaves the results
        // screen it started as the next intent, and that screen must show the job again.
        AppHost.back();

        resultsShowing(AppHost.launch(AppHost.nextStarted()), job.csName);
    }

    @Test
    public void recentSearchesOpenAfterTheScreenIsTurned() throws Exception {
        String token = "Plasterer" + System.nanoTime();
        JobInfo job = ListingSetup.postJob(token + " wanted");
        Accounts.signUp("Seeker");
        Activity quick = AppHost.launch(new Intent(context, QuickSearchActivity.class));
        resultsShowing(search(quick, token, R.id.searchJob), job.csName);
        quick = AppHost.back();

        // the land-size units cached, as recentSearchRunsAgain does for the advanced search
        xRefTable lists = new xRefTable(quick);
        lists.setListener(units -> xRefTable.updateLandSizeTypeList(context, units));
        lists.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        AppHost.waitUntil(() -> xRefTable.isLandSizeTypeListUpdated(context), 20000);

        quick.findViewById(R.id.imgAdvanceSearch).performClick();
        Intent advanced = AppHost.nextStarted();
        assertEquals(SearchOptionActivity.class.getName(), advanced.getComponent().getClassName());
        // Unlike AppHost.launch, building the activity through an ActivityController gives access
        // to recreate, which replays a configuration change on the same intent.
        ActivityController<SearchOptionActivity> screen = Robolectric.buildActivity(SearchOptionActivity.class, advanced).setup();

        screen.recreate();   // the device is turned
        Activity options = screen.get();
        options.findViewById(R.id.btnRecentSearch).performClick();
        ViewGroup recent = options.findViewById(R.id.viewPager);
        // Passes only if the recreated screen still loads and lists the recent search.
        AppHost.waitUntil(() -> AppHost.texts(recent).contains(token), 20000);
    }
}
