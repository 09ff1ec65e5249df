/*
 * Tests the business page editor, opened through Owner.businessEditor or through ListingOptions'
 * edit intent, across its RV listings, promotions and team sections. Each test signs up an owner,
 * creates a page with Owner.businessPage and keeps its id, then opens the editor. Sections are
 * changed by clicking the editor's tab buttons and waiting with shown for that section's fragment.
 * Saves and removals finish asynchronously, so each step waits until no dialog is open and the
 * expected text has appeared or gone before it goes on.
 */
package com.ixsavel.workapp_v2.listing.business;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.edit_business.EditBusinessActivity;
import com.ixsavel.workapp_v2.listing.promotion.add_promotion.PromotionBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.promotion.manage_promotion.ManagePromotionFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.edit_rv_auto.RVAutoEditFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.manage_rv_auto.ManageRVAutoFragment;
import com.ixsavel.workapp_v2.listing.team.manage_team.ManageTeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** On an RV dealer's business page the owner adds, edits and removes the dealer's RVs. */
@RunWith(RobolectricTestRunner.class)
public class ManageBusinessListingsJobTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void addEditAndRemoveTheRVsOfADealer() throws Exception {
        signUp("Ann");
        // The page is created as an RV dealer; listings() below waits for ManageRVAutoFragment,
        // the RV section this type gives.
        String id = businessPage("Ann's RVs", Business.BUSINESS_RV_AUTO);
        FragmentActivity editor = businessEditor(id, "Ann's RVs");
        View manage = listings(editor);
        click(manage, R.id.btnAddListing);
        View rv = shown(editor, RVAutoEditFragment.class);
        type(rv, R.id.edit_title, "Camper 2020");
        type(rv, R.id.edit_description, "Sleeps four");
        type(rv, R.id.edit_cost, "25000");
        // The first continue is pressed without a visibility choice; it must be refused with the
        // visibility message while the form stays open, so rv can still be used.
        click(rv, R.id.text_continue);
        assertEquals(context.getString(R.string.id_select_visibility_option_msg), message());
        choose(rv, R.id.spinnerVisibility, 1);
        click(rv, R.id.text_continue);
        waitUntil(() -> dialog() == null, 10000);
        // The listings tab is tapped again after the save so the list section, not the form, is in
        // front when the row is checked.
        listings(editor);
        // The row joins the title and the cost, with the cost formatted: 25000 as typed appears as
        // "25,000 AUD".
        waitUntil(() -> texts(manage).contains("Camper 2020 | 25,000 AUD"), 10000);

        // row() takes the first child of the list; with only the camper listed, that is the
        // camper's row.
        click(row(manage), R.id.imageEdit);
        // The edit opens in the form the test already holds, and the stored title and description
        // appearing in it mark that the listing has loaded before the cost is changed.
        waitUntil(() -> dialog() == null && texts(rv).contains("Camper 2020 | Sleeps four"), 10000);
        type(rv, R.id.edit_cost, "24000");
        click(rv, R.id.text_continue);
        waitUntil(() -> dialog() == null, 10000);
        listings(editor);
        waitUntil(() -> texts(manage).contains("Camper 2020 | 24,000 AUD"), 10000);

        click(row(manage), R.id.imageRemove);
        // confirm accepts the removal prompt that imageRemove opens.
        confirm();
        waitUntil(() -> !texts(manage).contains("Camper 2020"), 10000);
        // A fresh editor is opened for the same id, so the removal is checked against newly loaded
        // data and not just the old list's rows.
        View again = listings(businessEditor(id, "Ann's RVs"));
        waitUntil(() -> dialog() == null, 10000);
        assertFalse(texts(again).contains("Camper 2020"));
    }

    /** A promotion the owner removed stays gone when he then searches his promotions. */
    @Test
    public void aRemovedPromotionStaysGoneWhenSearching() throws Exception {
        signUp("Bob");
        String id = businessPage("Bob's Deals", Business.BUSINESS_OTHER);
        FragmentActivity editor = businessEditor(id, "Bob's Deals");
        // btn_promotion switches the editor to its promotions section.
        click(editor.getWindow().getDecorView(), R.id.btn_promotion);
        View manage = shown(editor, ManagePromotionFragment.class);
        click(manage, R.id.btnAddListing);
        View promotion = shown(editor, PromotionBasicInfoFragment.class);
        type(promotion, R.id.edit_name, "Half price");
        type(promotion, R.id.edit_description, "All week");
        click(promotion, R.id.text_continue);
        // Continue on the basic-info page is enough to save the promotion; the list then shows it
        // by name.
        waitUntil(() -> dialog() == null && texts(manage).contains("Half price"), 10000);

        click(row(manage), R.id.imageRemove);
        confirm();
        waitUntil(() -> dialog() == null && !texts(manage).contains("Half price"), 10000);
        // The search is made after the removal, so the removed promotion must not return through
        // the search results.
        type(manage, R.id.editSearch, "Half");
        click(manage, R.id.imageNext);
        // The adapter count is checked instead of the visible texts, so any row the adapter still
        // holds counts, even one not laid out.
        assertEquals(0, ((RecyclerView) manage.findViewById(R.id.recycleListing)).getAdapter().getItemCount());
    }

    /** The editor of a business page, turned on its team page, loads the page again and opens its team. */
    @Test
    public void theEditorTurnedOnTheTeamPageGoesOn() throws Exception {
        signUp("Ann");
        String id = businessPage("Ann's Shop", Business.BUSINESS_OTHER);
        // A controller is built instead of a launch so that the editor can be recreated later;
        // eActivate is the listing status the edit intent carries.
        ActivityController<EditBusinessActivity> editor = Robolectric.buildActivity(EditBusinessActivity.class, ListingOptions.getEditListingIntent(id,
                "Ann's Shop", ListingOptions.getBusinessOption(context), context, CommonMethods.ListingStatus.eActivate)).setup();
        // The page's name text appearing in the window marks that the business data has loaded;
        // the same wait is repeated after recreation.
        waitUntil(() -> texts(editor.get().getWindow().getDecorView()).contains("Ann's Shop of Sydney"), 10000);
        click(editor.get().getWindow().getDecorView(), R.id.btn_team);
        // The recreation happens with the team section chosen; the new instance must load the page
        // again and open the team section from its tab.
        editor.recreate();   // the device is turned
        waitUntil(() -> texts(editor.get().getWindow().getDecorView()).contains("Ann's Shop of Sydney"), 10000);
        click(editor.get().getWindow().getDecorView(), R.id.btn_team);
        shown(editor.get(), ManageTeamFragment.class);
    }

    /** The user taps the editor's listings tab; returns the dealer's RVs. */
    private static View listings(FragmentActivity editor) throws InterruptedException {
        // btn_shop is the editor's listings tab; the helper returns the RV list view once its
        // fragment is shown.
        click(editor.getWindow().getDecorView(), R.id.btn_shop);
        return shown(editor, ManageRVAutoFragment.class);
    }

    /**
     * Returns null when the list has no children, as ViewGroup.getChildAt gives null for an index
     * out of range.
     */
    private static View row(View manage) {
        return ((ViewGroup) manage.findViewById(R.id.recycleListing)).getChildAt(0);
    }
}
