/*
 * Covers the wanted wizard. One test posts a wanted post through the postWanted helper, checks the
 * title and description on its screen and edits the title. The other starts the wizard with a
 * title but no description and checks the messages its first step gives.
 */
package com.ixsavel.workapp_v2.listing.wanted;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.wanted.add_wanted.WantedBasicInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wanted post posted through the Add screen's wanted wizard, read back on its screen, its first step edited. */
@RunWith(RobolectricTestRunner.class)
public class AddWantedJobTest {
    /**
     * Used only to read expected messages from resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void postReadBackAndEditAWantedPost() throws Exception {
        signUp("Ann");
        Activity view = postWanted("Wanted bike", "Any road bike");
        assertTrue(texts(view.getWindow().getDecorView()).contains("Wanted bike | Any road bike"));
        editTitle(view, WantedBasicInfoFragment.class, R.id.edit_title, "Wanted road bike");
    }

    @Test
    public void theFirstStepAsksForDescriptionAndVisibility() throws Exception {
        signUp("Ann");
        View p = shown(start(R.id.add_wanted_layout, WantedBasicInfoFragment.class, R.id.edit_title, "Wanted bike", R.id.edit_description, ""),
                WantedBasicInfoFragment.class);
        // The title is filled, so only the description is asked for.
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_please_enter_description), message());
        // With a description typed but no visibility picked, the first step now asks for
        // visibility instead.
        type(p, R.id.edit_description, "Any road bike");
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_select_visibility_option_msg), message());
    }
}
