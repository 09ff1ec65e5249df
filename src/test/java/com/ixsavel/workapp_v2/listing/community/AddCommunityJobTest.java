/*
 * Runs the community wizard opened from the Add screen's community tile. Its pages are basic info,
 * contact and privacy, then pictures, and for an organisation a team page and a delegated contact
 * page. Owner.start opens the wizard and fills the first page's fields; later pages are found with
 * shown, spinners are set with choose and each page moves on with its continue. The tests check
 * that missing choices are refused and that a created community reads back on its view screen and
 * can be renamed. They also check that a team member named to answer enquiries is selected again
 * when the community is reopened for editing.
 */
package com.ixsavel.workapp_v2.listing.community;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.community.AddTeam.*;
import com.ixsavel.workapp_v2.listing.community.add_community.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A community profile posted through the Add screen's community wizard, read back, its first step edited. */
@RunWith(RobolectricTestRunner.class)
public class AddCommunityJobTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void postReadBackAndEditACommunity() throws Exception {
        signUp("Ann");
        // The arguments are the tile to tap, the first page's fragment, and then pairs of field id
        // and text to type.
        FragmentActivity add = start(R.id.add_Community_layout, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club", R.id.edit_description, "Weekly games");
        View p = shown(add, CommunityBasicInfoFragment.class);
        // Without a listing type, continue is refused, as the second test checks.
        choose(p, R.id.spinner_community_listing_type, 1);
        click(p, R.id.text_continue);
        click(shown(add, CommunityContactInfoFragment.class), R.id.text_continue);
        p = shown(add, CommunityPrivacyFragment.class);
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        // an individual's community has no team page
        click(shown(add, CommunityPicturesFragment.class), R.id.text_continue);
        // The created page confirms the new community by its name in quotes.
        assertTrue(texts(shown(add, CommunityCreatedFragment.class)).contains("\"Chess club\" is now live"));
        // finish returns the community's view screen, whose texts include the description typed on
        // the first page.
        Activity view = finish(add, CommunityCreatedFragment.class, "Chess club");
        assertTrue(texts(view.getWindow().getDecorView()).contains("Weekly games"));
        // editTitle goes back through the basic-info step to rename the listing and save it.
        editTitle(view, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club of Sydney");
    }

    @Test
    public void theWizardAsksForTheCommunityTypeAndVisibility() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_Community_layout, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club", R.id.edit_description, "Weekly games");
        View p = shown(add, CommunityBasicInfoFragment.class);
        // Continue with no community type chosen must be refused with the community-type message.
        click(p, R.id.text_continue);
        assertEquals(context.getString(R.string.id_community_type_miss), message());
        choose(p, R.id.spinner_community_listing_type, 1);
        click(p, R.id.text_continue);
        click(shown(add, CommunityContactInfoFragment.class), R.id.text_continue);
        click(shown(add, CommunityPrivacyFragment.class), R.id.text_continue);
        // The visibility refusal happens on the privacy page, and the following shown confirms the
        // wizard did not move past it.
        assertEquals(context.getString(R.string.id_select_visibility_option_msg), message());
        shown(add, CommunityPrivacyFragment.class);
    }

    /** The owner of an organisation's community names a team member to answer its enquiries: its team, opened again, shows him. */
    @Test
    public void theMemberNamedToAnswerIsShownAgain() throws Exception {
        // Bob signs up first so that his account exists to be invited; the value returned is typed
        // as his email. Ann then signs up and is the current user who owns the community.
        String bob = signUp("Bob");
        Accounts.signUp("Ann");
        FragmentActivity add = start(R.id.add_Community_layout, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club", R.id.edit_description, "Weekly games");
        View p = shown(add, CommunityBasicInfoFragment.class);
        choose(p, R.id.spinner_community_listing_type, 1);
        // Position 1 of the community type picks an organisation, which is what adds the team and
        // delegated-contact pages after the pictures page.
        choose(p, R.id.spinner_community_type, 1);   // an organisation
        click(p, R.id.text_continue);
        click(shown(add, CommunityContactInfoFragment.class), R.id.text_continue);
        p = shown(add, CommunityPrivacyFragment.class);
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        View pictures = shown(add, CommunityPicturesFragment.class);
        click(pictures, R.id.text_continue);
        View team = shown(add, ManageCommunityTeamFragment.class);
        // The wizard shows no id, so it is read from the pictures fragment's community info;
        // FragmentManager.findFragment finds the fragment that owns the view. The id is needed to
        // reopen the community later.
        String id = FragmentManager.<CommunityPicturesFragment>findFragment(pictures).getCommunityInfoForPictures().csId;
        click(team, R.id.btn_add_team_member);
        View invite = shown(add, InviteCommunityTeamMember.class);
        type(invite, R.id.editEmail, bob);
        click(invite, R.id.text_continue);
        // One member besides the owner means Bob's invitation was added.
        waitUntil(() -> members(team) == 1, 10000);
        click(team, R.id.textContinue);
        View delegate = shown(add, DelegatedCommunityContactDetailFragment.class);
        // The contact spinner fills asynchronously; the owner's entry appearing means its list has
        // loaded.
        waitUntil(() -> texts(delegate).contains("Ann Tester (owner)"), 10000);
        // Position 1 is picked here, and the final check expects it to be Bob.
        choose(delegate, R.id.spinner_contact_name, 1);
        click(delegate, R.id.text_continue);
        // The wizard finishing after the delegate page marks the end of saving.
        waitUntil(add::isFinishing, 10000);

        // Launching the wizard with csCommunityID opens the existing community for editing instead
        // of a new one.
        FragmentActivity editor = (FragmentActivity) launch(new Intent(context, AddCommunityActivity.class).putExtra("csCommunityID", id));
        waitUntil(() -> texts(editor.getWindow().getDecorView()).contains("Weekly games"), 10000);
        click(editor.getWindow().getDecorView(), R.id.btn_team);
        View again = shown(editor, ManageCommunityTeamFragment.class);
        waitUntil(() -> members(again) == 1, 10000);
        click(again, R.id.textContinue);
        Spinner answers = shown(editor, DelegatedCommunityContactDetailFragment.class).findViewById(R.id.spinner_contact_name);
        // The reopened spinner showing Bob's entry proves the delegation was stored and not just
        // shown during the first run.
        waitUntil(() -> String.valueOf(answers.getSelectedItem()).startsWith("Bob Tester"), 10000);
    }

    /** How many members, besides the owner, the team page lists. */
    private static int members(View team) {
        // The adapter is null until the team loads and is then counted as zero, so members can be
        // polled from waitUntil before any data arrives.
        RecyclerView list = team.findViewById(R.id.recycleTeamMember1);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
