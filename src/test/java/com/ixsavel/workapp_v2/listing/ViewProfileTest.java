/*
 * Checks the profile screen as ListingOptions opens it with the profile option: another user's
 * profile and listings, the user's own profile, a hidden profile, and a listings tab after the
 * activity is recreated. openProfile is the shared way in. It launches the screen and waits until
 * the profile has loaded, accepting either the name or the request-status notice. Accounts.signUp
 * changes AppConstants.appContact, so the owner's id is read from it before the next user signs
 * up.
 */
package com.ixsavel.workapp_v2.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.JobProfileFragment;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** A user's profile as ListingOptions opens it (search results, chat avatars), and the user's own profile. */
@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens the profile and waits until it has loaded: its name, or the notice that it is hidden. */
    private Activity openProfile(String userId) throws Exception {
        // An empty name is passed; the screen fills in the name itself from the loaded profile.
        Activity page = AppHost.launch(ListingOptions.getViewListingIntent(userId, "", ListingOptions.getProfileOption(context), context));
        // The sum of both lengths is above zero as soon as either field is filled. A visible
        // profile shows its name and a hidden one only the notice, so a single wait serves both.
        AppHost.waitUntil(() -> text(page, R.id.textName).length() + text(page, R.id.textRequestStatus).length() > 0, 20000);
        return page;
    }

    @Test
    public void profileShowsTheUsersListingsAndOpensThem() throws Exception {
        JobInfo job = ListingSetup.postJob("Profiled roofer " + System.nanoTime());
        // Read right after posting, while appContact still describes the owner; the sign-up below
        // replaces it.
        String ownerId = AppConstants.appContact.csUserID;
        Accounts.signUp("Browser");
        Activity page = openProfile(ownerId);

        assertEquals("Owner Tester", text(page, R.id.textName));
        assertTrue(page.findViewById(R.id.jobLayout).isShown());
        assertFalse(page.findViewById(R.id.businessLayout).isShown());
        assertFalse(page.findViewById(R.id.imageEdit).isShown());
        ViewGroup listings = page.findViewById(R.id.profileViewPager);
        // The listings in the pager arrive after the profile itself, so they are waited for
        // separately before the row is clicked.
        AppHost.waitUntil(() -> AppHost.texts(listings).contains(job.csName), 20000);
        ListingSetup.childWith(listings, job.csName).performClick();
        // nextStarted returns the intent the click started without running it, so the test checks
        // the target class and the csJobID extra only.
        Intent next = AppHost.nextStarted();
        assertEquals(ViewJobActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(job.csId, next.getStringExtra("csJobID"));
    }

    @Test
    public void ownProfileIsEditableAndAHiddenProfileIsNotShown() throws Exception {
        // Clears static app state first, so no user signed in by an earlier step carries over into
        // this sign-up.
        Accounts.newProcess();
        // VISIBILITY_NO_ONE gives a profile that others may not see; its owner can still see it.
        Accounts.signUp("Hidden", AppConstants.VISIBILITY_NO_ONE);
        String hiddenId = AppConstants.appContact.csUserID;
        Activity own = openProfile(hiddenId);
        assertEquals("Hidden Tester", text(own, R.id.textName));
        // Even the owner's own view of the hidden profile shows no contact layout.
        assertFalse(own.findViewById(R.id.viewContactLayout).isShown());
        own.findViewById(R.id.imageEdit).performClick();
        assertEquals(AccountSettingActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        Accounts.signUp("Curious");
        Activity page = openProfile(hiddenId);
        // The visitor gets only the notice, which must be exactly the app's visibility string
        // resource.
        assertEquals(context.getString(R.string.id_profile_visibility_not_allowed), text(page, R.id.textRequestStatus));
        assertFalse(page.findViewById(R.id.viewContactLayout).isShown());
    }

    @Test
    public void aListingTabStillWorksAfterTheScreenIsRecreated() throws Exception {
        JobInfo job = ListingSetup.postJob("Turned roofer " + System.nanoTime());
        String ownerId = AppConstants.appContact.csUserID;
        Accounts.signUp("Turner");
        // Built through an ActivityController with setup, which runs the lifecycle up to resumed,
        // so the test can later call recreate on the same controller.
        ActivityController<ViewProfileActivity> screen = Robolectric.buildActivity(ViewProfileActivity.class,
                ListingOptions.getViewListingIntent(ownerId, "", ListingOptions.getProfileOption(context), context)).setup();
        AppHost.waitUntil(() -> AppHost.texts(screen.get().findViewById(R.id.profileViewPager)).contains(job.csName), 20000);

        screen.recreate();   // the device is turned
        // After recreate the controller holds a new activity instance, so views are looked up on
        // screen.get() again instead of on the old one.
        Activity page = screen.get();
        AppHost.waitUntil(() -> text(page, R.id.textName).length() > 0, 20000);
        // Tapping the job tab after recreation must still show the job in JobProfileFragment.
        page.findViewById(R.id.btnJob).performClick();
        AppHost.waitUntil(() -> AppHost.texts(AppHost.page(page, JobProfileFragment.class)).contains(job.csName), 20000);
    }
}
