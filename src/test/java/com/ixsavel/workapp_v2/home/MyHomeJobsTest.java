/*
 * Robolectric tests of My Home for a freshly signed-up owner. Each test posts listings through
 * Owner's wizard helpers, opens My Home, taps a row's left, right or delete button or a header
 * icon, then waits on the texts the screen shows. row and listings find rows by the text they
 * show, not by position, since search, pausing and deleting change which rows exist. Some tests
 * run in native graphics mode and read laid-out sizes: button heights, a view's bottom on the
 * screen and a title's line count.
 */
package com.ixsavel.workapp_v2.home;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.home.fragments.DelegatedListingsFragment;
import com.ixsavel.workapp_v2.home.fragments.MyListingsFragment;
import com.ixsavel.workapp_v2.listing.business.Business;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** My Home lists the owner's listings; each row's buttons keep a listing up. */
@RunWith(RobolectricTestRunner.class)
public class MyHomeJobsTest {
    /**
     * Used for resources, so the texts expected in dialogs and empty pages are looked up rather
     * than written out.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchRefreshPauseListAgainAndDeleteMyListings() throws Exception {
        signUp("Ann");
        postWanted("Wanted bike", "Any road bike");
        postWanted("Wanted lamp", "Desk lamp");
        Activity home = home();
        // "Wanted" is in both titles, so the page has loaded both posts before the search narrows
        // it.
        View page = listings(home, "Wanted");
        type(home.getWindow().getDecorView(), R.id.editSearch, "bike");
        click(home.getWindow().getDecorView(), R.id.imageSearch);
        // Requiring both that the bike shows and that the lamp is gone keeps the wait from ending
        // before the filter ran.
        waitUntil(() -> texts(page).contains("Wanted bike") && !texts(page).contains("Wanted lamp"), 10000);

        // On an active row the left button refreshes the listing; once its progress dialog is
        // gone, no message may have been shown.
        click(row(page, "Wanted bike"), R.id.left_button);
        waitUntil(() -> dialog() == null, 10000);
        assertNull(message());
        // pausing asks whether it was found through the app
        click(row(page, "Wanted bike"), R.id.right_button);
        View popup = dialog().getWindow().getDecorView();
        assertTrue(texts(popup).contains(context.getString(R.string.id_did_find_using_workapp)));
        assertTrue(texts(popup), texts(popup).contains(context.getString(R.string.id_pause_this_listing)));
        // Ok scrolls onto the host's screen and shows whole there
        View ok = popup.findViewById(R.id.btnOk);
        // The popup buttons' measured heights must match.
        assertEquals(popup.findViewById(R.id.btnCancel).getHeight(), ok.getHeight());
        // bottomOnScreen is compared with the display height in pixels, so Ok's bottom edge lies
        // within the screen.
        assertTrue(bottomOnScreen(ok) <= context.getResources().getDisplayMetrics().heightPixels);
        // The NoUsingWorkApp option is chosen before Ok confirms the pause.
        click(popup, R.id.NoUsingWorkApp);
        click(popup, R.id.btnOk);
        waitUntil(() -> texts(row(page, "Wanted bike")).contains("Deactivated | Activate"), 10000);
        // A new My Home, opened by home() with clear-task flags, shows that the paused state holds
        // after the screen reloads.
        View again = listings(home(), "Wanted bike");
        assertTrue(texts(row(again, "Wanted bike")).contains("Deactivated | Activate"));
        // On a paused row the right button activates the listing, and the row offers Refresh /
        // Boost again.
        click(row(again, "Wanted bike"), R.id.right_button);
        waitUntil(() -> texts(row(again, "Wanted bike")).contains("Refresh / Boost"), 10000);
        click(row(again, "Wanted bike"), R.id.deleteLayout);
        // confirm answers the alert with its positive button and returns its message, which is
        // checked word for word.
        assertEquals("Do you want to delete the selected WantedPost?", confirm());
        waitUntil(() -> !texts(again).contains("Wanted bike"), 10000);
        // A further fresh My Home, awaited on the lamp post that remains, shows that the deletion
        // holds after reloading.
        assertFalse(texts(listings(home(), "Wanted lamp")).contains("Wanted bike"));
    }

    @Test
    public void aPausedEventGoesLiveAgainWithNewDatesThatStartAfterNow() throws Exception {
        signUp("Ann");
        // The event's intent is kept to reopen its screen once the new dates are set.
        Intent event = postEvent("Jazz night", "Live band").getIntent();
        View page = listings(home(), "Jazz night");
        click(row(page, "Jazz night"), R.id.right_button);
        // For the event, Ok on the pause dialog is tapped with no option chosen.
        click(dialog().getWindow().getDecorView(), R.id.btnOk);
        waitUntil(() -> texts(row(page, "Jazz night")).contains("Deactivated | Activate"), 10000);
        // Activating a paused event first asks for a new start date.
        click(row(page, "Jazz night"), R.id.right_button);
        assertTrue(dialogText().contains(context.getString(R.string.id_enter_event_start_date_time)));
        // A start two days back is refused with a message, so the right button is tapped again to
        // reopen the prompt.
        setDate(-2);
        assertEquals(context.getString(R.string.id_event_starting_date_greater_than_current), message());
        click(row(page, "Jazz night"), R.id.right_button);
        // Start three days ahead, then end four days ahead; after the end date the activation
        // completes.
        setDate(3);
        assertTrue(dialogText().contains(context.getString(R.string.id_enter_event_end_date_time)));
        setDate(4);
        waitUntil(() -> texts(row(page, "Jazz night")).contains("Refresh / Boost"), 10000);
        // the event's screen shows the new dates
        Calendar start = Calendar.getInstance();
        // Today plus three days is the start picked above.
        start.add(Calendar.DATE, 3);
        // Formatted with US month names in GMT and followed by " at", it is the text the event's
        // screen must contain.
        SimpleDateFormat day = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        Activity view = launch(event);
        waitUntil(() -> texts(view.getWindow().getDecorView()).contains(day.format(start.getTime()) + " at"), 10000);
    }

    /** Going live again, once the owner has logged in on another phone, shows the server's refusal and leaves the listing paused. */
    @Test
    public void aRefusedActivationLeavesTheListingPaused() throws Exception {
        signUp("Ann");
        postWanted("Wanted bike", "Any road bike");
        View page = listings(home(), "Wanted bike");
        click(row(page, "Wanted bike"), R.id.right_button);
        click(dialog().getWindow().getDecorView(), R.id.btnOk);
        waitUntil(() -> texts(row(page, "Wanted bike")).contains("Deactivated | Activate"), 10000);
        // The keys are copied before the second log-in replaces them in appContact and are written
        // back below, so later requests from this screen send the old pair.
        String publicKey = AppConstants.appContact.csPublicKey, privateKey = AppConstants.appContact.csPrivateKey;
        assertTrue(Accounts.logIn(AppConstants.appContact.csEmail, Accounts.PASSWORD));   // the other phone: the keys this one holds stop working
        AppConstants.appContact.csPublicKey = publicKey;
        AppConstants.appContact.csPrivateKey = privateKey;
        click(row(page, "Wanted bike"), R.id.right_button);
        // Progress dialogs are skipped so the wait ends on the server's answer, not on the loading
        // dialog.
        waitUntil(() -> dialog() != null && !(dialog() instanceof ProgressDialog), 10000);
        assertTrue(dialogText(), dialogText().contains("Your login has expired"));
        // Dismissing the alert lets the next dialogText read the prompt that the next tap opens.
        dialog().dismiss();
        // still paused: the button goes live again instead of offering to pause
        click(row(page, "Wanted bike"), R.id.right_button);
        assertFalse(dialogText(), dialogText().contains(context.getString(R.string.id_pause_this_listing)));
    }

    /** The Delegated, Cart, Bookmarks and Ratings icons of My Home turn the page to that list; empty lists say so. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theIconsOpenDelegatedCartBookmarksAndRatings() throws Exception {
        signUp("Ann");
        Activity home = home();
        // Each icon's result is checked against a ListingType value, so pager positions follow
        // that enum.
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The empty My Listings page is awaited first, so the icons act on a home that has loaded.
        waitUntil(() -> texts(page(home, MyListingsFragment.class)).contains(context.getString(R.string.id_no_current_listings)), 10000);
        click(home.getWindow().getDecorView(), R.id.imageDelegatedListing);
        assertEquals(baseHomeList.ListingType.eDelegated.getValue(), pager.getCurrentItem());
        // the page's title shows whole on one line, not cut to its first word
        TextView title = home.findViewById(R.id.textListingType);
        assertEquals(context.getString(R.string.id_my_delegated_listing), title.getText().toString());
        // One line and no ellipsis on its first line together show the title is neither wrapped
        // nor cut.
        assertEquals(1, title.getLineCount());
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        // The Delegated page shows its own empty text for a user with no team roles.
        waitUntil(() -> texts(page(home, DelegatedListingsFragment.class)).contains(context.getString(R.string.id_no_current_delegated_listings)), 10000);
        click(home.getWindow().getDecorView(), R.id.imageCartListing);
        assertEquals(baseHomeList.ListingType.eCart.getValue(), pager.getCurrentItem());
        click(home.getWindow().getDecorView(), R.id.imageBookmarkListing);
        assertEquals(baseHomeList.ListingType.eBookmark.getValue(), pager.getCurrentItem());
        click(home.getWindow().getDecorView(), R.id.imageRatingListing);
        assertEquals(baseHomeList.ListingType.eRating.getValue(), pager.getCurrentItem());
    }

    /** A new user's empty My Home lists the first page the user adds, once the user comes back to it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFirstListingShowsWhenComingBackToAnEmptyHome() throws Exception {
        signUp("Ann");
        Activity home = home();
        waitUntil(() -> texts(page(home, MyListingsFragment.class)).contains(context.getString(R.string.id_no_current_listings)), 10000);
        // The business page is saved through its save call, outside My Home, so the open home has
        // not listed it yet.
        businessPage("Ann's Shop", Business.BUSINESS_OTHER);
        // Opening insights and coming back resumes My Home, which then must reload to list the new
        // page.
        click(home.getWindow().getDecorView(), R.id.insightsLayout);
        follow();
        back();
        listings(home, "Ann's Shop");
    }

    /** The owner refreshes all her listings from the header: the page lists each once. */
    @Test
    public void refreshAllListsEachListingOnce() throws Exception {
        signUp("Ann");
        postWanted("Wanted bike", "Any road bike");
        Activity home = home();
        // One row shows the refresh replaced the list rather than appending the reloaded listings
        // to it.
        assertEquals(1, rowsAfterRefreshAll(home, listings(home, "Wanted bike"), "Wanted bike"));
    }

    /** A team member refreshes all his delegated listings from the header: the page lists each once. */
    @Test
    public void refreshAllListsEachDelegatedListingOnce() throws Exception {
        String bob = signUp("Bob");
        Accounts.signUp("Ann");
        // The second user, now logged in, adds the first one to the business page's team, which
        // puts the page on his Delegated list.
        teamMember(businessPage("Ann's Shop", Business.BUSINESS_OTHER), "Ann's Shop", bob, "Bob Tester");
        // The team member logs in again so My Home is his.
        assertTrue(Accounts.logIn(bob, Accounts.PASSWORD));
        Activity home = home();
        click(home.getWindow().getDecorView(), R.id.imageDelegatedListing);
        View delegated = page(home, DelegatedListingsFragment.class);
        waitUntil(() -> texts(delegated).contains("Business | Ann's Shop"), 10000);
        assertEquals(1, rowsAfterRefreshAll(home, delegated, "Ann's Shop"));
    }

    /** The rows of the page once refresh all, from the header, has reloaded it and it shows the text. */
    private static int rowsAfterRefreshAll(Activity home, View page, String shows) throws InterruptedException {
        RecyclerView rows = page.findViewById(R.id.recycleListing);
        boolean[] reloaded = {false};
        // onChanged fires on a full data-set change, so texts that were already on screen before
        // the refresh cannot end the wait early.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        click(home.getWindow().getDecorView(), R.id.refreshAllLayout);
        waitUntil(() -> reloaded[0] && texts(page).contains(shows), 10000);
        // getItemCount counts the adapter's items, not the laid-out children, so a duplicate off
        // screen still counts.
        return rows.getAdapter().getItemCount();
    }

    /** The page of my listings, once it shows the text. */
    private static View listings(Activity home, String shows) throws InterruptedException {
        View page = page(home, MyListingsFragment.class);
        // Waiting on a text means the page has loaded the listing before a row is sought in it.
        waitUntil(() -> texts(page).contains(shows), 10000);
        return page;
    }

    /** The row of my listings that shows the title. */
    private static View row(View page, String title) {
        ViewGroup rows = page.findViewById(R.id.recycleListing);
        // Only laid-out children are searched, so a row outside the recycler's visible area is not
        // found.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        // The failure lists all the page's texts to show what it held instead.
        throw new AssertionError(title + " not in " + texts(page));
    }
}
