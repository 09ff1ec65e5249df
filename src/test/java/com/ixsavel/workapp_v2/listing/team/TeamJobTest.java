/*
 * Exercises the team screens of a business page editor. The first test has Ann create a page,
 * reject a malformed invite address and invite Bob by his returned address. She then names him on
 * the delegated contact step and reopens the editor to see the choice kept. Finally it logs in as
 * Bob and finds the page among his delegated listings. The second test checks that the invite
 * form's remove icon deletes the row it belongs to.
 */
package com.ixsavel.workapp_v2.listing.team;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.fragments.DelegatedListingsFragment;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.team.manage_team.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The owner of a business page adds a user to its team and hands the page's enquiries to him; the member finds
 * the page among the listings delegated to him in My Home.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobTest {
    /**
     * Used only to read the expected invalid-address message from resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void aTeamMemberAnswersTheEnquiriesOfABusinessPage() throws Exception {
        // signUp returns the address later typed into the invite form and expected before "| Bob
        // Tester".
        String bob = signUp("Bob");
        // Ann signs up second; the page below is hers, as the team then shows her as owner.
        Accounts.signUp("Ann");
        String id = businessPage("Ann's Shop", Business.BUSINESS_OTHER);
        FragmentActivity editor = businessEditor(id, "Ann's Shop");
        click(editor.getWindow().getDecorView(), R.id.btn_team);
        View team = shown(editor, ManageTeamFragment.class);
        click(team, R.id.btn_add_team_member);
        View invite = shown(editor, InviteTeamMemberFragment.class);
        // An address without an @ is expected to be refused with the invalid-address message,
        // leaving the form open for a retry.
        type(invite, R.id.editEmail, "bob-at-home");
        click(invite, R.id.text_continue);
        assertEquals(context.getString(R.string.id_email_address_not_valid), message());
        type(invite, R.id.editEmail, bob);
        click(invite, R.id.text_continue);
        waitUntil(() -> texts(team).contains("Bob Tester"), 10000);

        click(team, R.id.textContinue);
        View delegate = shown(editor, DelegatedContactDetailFragment.class);
        // the owner answers the enquiries until he names a member
        waitUntil(() -> texts(delegate).contains("Ann Tester (owner)"), 10000);
        // Choosing index 1 is expected to name Bob, shown with his address and name.
        choose(delegate, R.id.spinner_contact_name, 1);
        assertTrue(texts(delegate).contains(bob + " | Bob Tester"));
        click(delegate, R.id.text_continue);
        // No dialog left showing is taken as the save having finished before the editor is opened
        // again.
        waitUntil(() -> dialog() == null, 10000);
        // the page's team, opened again, shows him as the one who answers
        FragmentActivity again = businessEditor(id, "Ann's Shop");
        click(again.getWindow().getDecorView(), R.id.btn_team);
        click(shown(again, ManageTeamFragment.class), R.id.textContinue);
        View answers = shown(again, DelegatedContactDetailFragment.class);
        waitUntil(() -> texts(answers).contains(bob + " | Bob Tester"), 10000);

        // Bob logs in with the shared test password from Accounts.
        assertTrue(Accounts.logIn(bob, Accounts.PASSWORD));
        Activity home = home();
        click(home.getWindow().getDecorView(), R.id.imageDelegatedListing);
        View delegated = page(home, DelegatedListingsFragment.class);
        waitUntil(() -> texts(delegated).contains("Business | Ann's Shop"), 10000);
    }

    /** The owner fills two rows of the invite form and removes the first: the second row, with its address, stays. */
    @Test
    public void removingAnInviteRowRemovesThatRow() throws Exception {
        Accounts.signUp("Ann");
        String id = businessPage("Ann's Shop", Business.BUSINESS_OTHER);
        FragmentActivity editor = businessEditor(id, "Ann's Shop");
        click(editor.getWindow().getDecorView(), R.id.btn_team);
        click(shown(editor, ManageTeamFragment.class), R.id.btn_add_team_member);
        View invite = shown(editor, InviteTeamMemberFragment.class);
        ViewGroup rows = invite.findViewById(R.id.layout_emails);
        type(rows.getChildAt(0), R.id.editEmail, "bob@example.com");
        click(invite, R.id.btn_add_another_team_member);
        // Adding another member appends a second row to layout_emails.
        assertEquals(2, rows.getChildCount());
        type(rows.getChildAt(1), R.id.editEmail, "cara@example.com");
        // Removing the first row must leave Cara's row, not Bob's, as the only child.
        click(rows.getChildAt(0), R.id.imageRemove);
        assertEquals(1, rows.getChildCount());
        assertEquals("cara@example.com", ((TextView) rows.getChildAt(0).findViewById(R.id.editEmail)).getText().toString());
    }
}
