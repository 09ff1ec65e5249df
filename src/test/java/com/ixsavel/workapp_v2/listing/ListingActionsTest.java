/*
 * Tests the action icons on a job's page as seen by a second user. Each test first posts a job
 * through ListingSetup.postJob, which starts a new app run and signs up the owner. It then calls
 * visitJob, which signs up a visitor and opens that job's page. Only then does it click an icon:
 * like, bookmark, share, report, e-mail or message. Outcomes are checked through AppHost: polled
 * conditions, started intents, toast messages, dialog text or the last mail sent. Titles end in
 * System.nanoTime(), so each posted job has a name no other job shares.
 */
package com.ixsavel.workapp_v2.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.AppHost;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.CommonViews.SendEmailActivity;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Like and bookmark, share, report, e-mail the owner: the action bars of a listing's page. */
@RunWith(RobolectricTestRunner.class)
public class ListingActionsTest {
    /**
     * Application context, used to resolve string resources for expected texts and to build launch
     * intents.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Must run after ListingSetup.postJob: the owner is signed up there, and this second sign-up
     * makes the page seen by "Visitor". That name is what the chat greeting in the last test
     * contains.
     */
    private Activity visitJob(JobInfo job) throws Exception {
        Accounts.signUp("Visitor");
        return ViewListingTest.openJob(job);
    }

    @Test
    public void likeAndBookmarkShowInMyBookmarks() throws Exception {
        JobInfo job = ListingSetup.postJob("Liked roofer " + System.nanoTime());
        Activity page = visitJob(job);
        TextView likes = page.findViewById(R.id.textNumLikes);

        page.findViewById(R.id.imageLike).performClick();
        AppHost.waitUntil(() -> likes.getText().toString().equals("1"), 20000);
        ImageView bookmark = page.findViewById(R.id.imageBookmark);
        bookmark.performClick();
        // Bookmark state is read from the resource id the icon's drawable was created from,
        // through the Robolectric shadow.
        AppHost.waitUntil(() -> shadowOf(bookmark.getDrawable()).getCreatedFromResId() == R.drawable.search_bookmark_on, 20000);
        // Only the like is undone, so the bookmark stays on and the job must still appear on the
        // bookmarks page below.
        page.findViewById(R.id.imageLike).performClick();
        AppHost.waitUntil(() -> likes.getText().length() == 0, 20000);

        // My Home: the user swipes its pages over to the bookmarks (the header icon only marks the page)
        Activity home = AppHost.launch(new Intent(context, MyHomeActivity.class));
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(baseHomeList.ListingType.eBookmark.getValue());
        // Passes once any text under the pager, on the bookmarks page now selected, contains the
        // posted job's name.
        AppHost.waitUntil(() -> AppHost.texts(home.findViewById(R.id.viewPager)).contains(job.csName), 20000);
    }

    @Test
    public void shareListingLinkAndTheApp() throws Exception {
        JobInfo job = ListingSetup.postJob("Shared roofer " + System.nanoTime());
        Activity page = visitJob(job);

        page.findViewById(R.id.imageShare).performClick();
        // the job page asks for CALL_PHONE as it loads: the user passes over that prompt
        Intent share = AppHost.started(next -> Intent.ACTION_SEND.equals(next.getAction()));
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link is passed as the failure message, so a wrong prefix prints the whole link.
        assertTrue(link, link.startsWith("https://shortlink.example/"));

        Activity feed = AppHost.launch(new Intent(context, WhatsFreshActivity.class));
        feed.findViewById(R.id.imageShare).performClick();
        // On the feed screen the next started intent within 5 seconds is taken as is, with no
        // filter.
        share = AppHost.started(5000);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing from the feed sends the app's default share message rather than a listing link.
        assertEquals(context.getString(R.string.id_share_workapp_default_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportNeedsAReasonAndAComment() throws Exception {
        JobInfo job = ListingSetup.postJob("Reported roofer " + System.nanoTime());
        Activity page = visitJob(job);

        // Clicks the view with that id found under the page's decor view.
        AppHost.click(page.getWindow().getDecorView(), R.id.imageReport);
        // Takes the topmost showing dialog that holds the reason spinner, skipping any progress
        // dialog shown over it.
        Dialog report = ListingSetup.dialogWith(R.id.spinnerReportReason);
        // the popup is wide enough for its fields, not only for its close button
        assertTrue(report.findViewById(R.id.editComments).getWidth() > 3 * report.findViewById(R.id.btnCancel).getWidth());
        // Submitting with nothing set is refused with the select-offense message: the reason is
        // checked first.
        report.findViewById(R.id.btnSubmit).performClick();
        assertEquals(context.getString(R.string.id_select_offense_Type), AppHost.message());
        ((Spinner) report.findViewById(R.id.spinnerReportReason)).setSelection(2);
        report.findViewById(R.id.btnSubmit).performClick();
        // With a reason chosen but no comment, the refusal changes to asking for comments, which
        // shows the order of the checks.
        assertEquals(context.getString(R.string.id_enter_additional_comments), AppHost.message());
        ((EditText) report.findViewById(R.id.editComments)).setText("Asks for payment up front.");
        report.findViewById(R.id.btnSubmit).performClick();
        // Success is shown in a dialog after the report call, so its text is polled for up to 20
        // seconds.
        AppHost.waitUntil(() -> AppHost.dialogText().contains(context.getString(R.string.id_listing_Reported_success)), 20000);
    }

    @Test
    public void emailToTheOwnerChecksTheFieldsAndSends() throws Exception {
        JobInfo job = ListingSetup.postJob("Mailed roofer " + System.nanoTime());
        String ownerEmail = job.contactInfo.csEmailAddress;
        Activity page = visitJob(job);

        page.findViewById(R.id.imageEmail).performClick();
        Intent write = Accounts.started(SendEmailActivity.class);
        assertEquals(SendEmailActivity.class.getName(), write.getComponent().getClassName());
        Activity mail = AppHost.launch(write);
        // The To field holds the owner's display name, not the address.
        assertEquals("Owner Tester", ((TextView) mail.findViewById(R.id.editEmailTo)).getText().toString());
        assertEquals(job.csName, ((TextView) mail.findViewById(R.id.editEmailSubject)).getText().toString());

        mail.findViewById(R.id.btnSendEmail).performClick();
        // An empty message is refused before the sender's address is checked.
        assertEquals(context.getString(R.string.id_please_enter_message), AppHost.message());
        ((EditText) mail.findViewById(R.id.editEmailMessage)).setText("Is the job still open?");
        ((EditText) mail.findViewById(R.id.editEnquirersEmail)).setText("visitor-at-example");
        mail.findViewById(R.id.btnSendEmail).performClick();
        // An address without "@" is refused with the valid-email message.
        assertEquals(context.getString(R.string.id_email_mandatory_enter_valid), AppHost.message());
        ((EditText) mail.findViewById(R.id.editEnquirersEmail)).setText("visitor@example.com");
        mail.findViewById(R.id.btnSendEmail).performClick();
        // The screen finishing is taken as the sign that sending succeeded.
        AppHost.waitUntil(mail::isFinishing, 20000);
        String sent = AppHost.lastMessageTo(ownerEmail);
        // The mail body must hold both the "Enquiry about" line with the title and the typed
        // message; on failure the whole mail is printed.
        assertTrue(sent, sent.contains("Enquiry about " + job.csName) && sent.contains("Is the job still open?"));
    }

    @Test
    public void messageToTheOwnerStartsTheEnquiry() throws Exception {
        JobInfo job = ListingSetup.postJob("Messaged roofer " + System.nanoTime());
        Activity page = visitJob(job);

        page.findViewById(R.id.imageMessage).performClick();
        Intent chat = Accounts.started(ChatActivity.class);
        // The greeting is built from the owner's name, the visitor's name and the quoted job
        // title.
        assertEquals("Hi Owner, this is Visitor. I am interested in your listing \"" + job.csName + "\" on WorkApp.", chat.getStringExtra("message"));
    }
}
