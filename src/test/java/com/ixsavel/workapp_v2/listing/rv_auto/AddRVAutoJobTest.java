/*
 * Drives the RV wizard of the Add screen step by step under Robolectric, through the statically
 * imported AppHost and Owner helpers: basic info, price, contact details, pictures, then the
 * created page. One test posts an RV, checks the created page and the listing's screen, and edits
 * the title. The other leaves fields empty and checks the message each Continue brings. Expected
 * messages come from the app's string resources, so the checks follow the resources rather than
 * fixed text.
 */
package com.ixsavel.workapp_v2.listing.rv_auto;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An RV posted through the Add screen's RV wizard, read back on its screen, its first step edited. */
@RunWith(RobolectricTestRunner.class)
public class AddRVAutoJobTest {
    /**
     * Application context, used only to read the expected message strings from resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void postReadBackAndEditAnRV() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_rv_layout, RVAutoBasicInfoFragment.class, R.id.edit_title, "Camper 2020", R.id.edit_description, "Sleeps four");
        click(shown(add, RVAutoBasicInfoFragment.class), R.id.text_continue);
        View p;
        p = shown(add, RVAutoPriceFragment.class);
        type(p, R.id.edit_cost, "25000");
        click(p, R.id.text_continue);
        p = shown(add, RVAutoContactDetailFragment.class);
        // In this wizard visibility is picked on the contact step; index 1 is chosen because
        // leaving it unset is refused, as the second test shows.
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        click(shown(add, RVAutoPicturesFragment.class), R.id.text_continue);
        assertTrue(texts(shown(add, RVAutoCreatedFragment.class)).contains("\"Camper 2020\" is now live"));
        Activity view = finish(add, RVAutoCreatedFragment.class, "Camper 2020");
        // The typed cost 25000 is expected back as "$25,000 AUD", after the description.
        assertTrue(texts(view.getWindow().getDecorView()).contains("Sleeps four | $25,000 AUD"));
        editTitle(view, RVAutoBasicInfoFragment.class, R.id.edit_title, "Camper 2021");
    }

    @Test
    public void theWizardAsksForNameDescriptionAndVisibility() throws Exception {
        signUp("Ann");
        // Both fields start empty, so the three checks below go from none filled, to name only
        // (description asked for), to description only (name asked for).
        FragmentActivity add = start(R.id.add_rv_layout, RVAutoBasicInfoFragment.class, R.id.edit_title, "", R.id.edit_description, "");
        View p = shown(add, RVAutoBasicInfoFragment.class);
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_please_enter_name_and_description), message());
        type(p, R.id.edit_title, "Camper");
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_please_enter_description), message());
        type(p, R.id.edit_title, "");
        type(p, R.id.edit_description, "Sleeps four");
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_please_enter_name), message());
        type(p, R.id.edit_title, "Camper");
        click(p, R.id.text_continue);
        click(shown(add, RVAutoPriceFragment.class), R.id.text_continue);
        click(shown(add, RVAutoContactDetailFragment.class), R.id.text_continue);
        assertEquals(context.getString(R.string.id_select_visibility_option_msg), message());
        shown(add, RVAutoContactDetailFragment.class);
    }
}
