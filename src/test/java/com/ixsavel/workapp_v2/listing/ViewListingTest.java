/*
 * Drives the job view screen in Robolectric the way a user would. Each test posts a job with
 * ListingSetup.postJob and then opens it through openJob, or through the same ListingOptions
 * intent. The owner's view is checked first; Accounts.signUp then replaces the current user, so
 * the next opening of the same job is a visitor's. Effects outside the screen, such as the mail
 * the owner receives, are read back with AppHost.lastMessageTo through mailTo. Mail is waited for
 * with AppHost.waitUntil like any other asynchronous result.
 */
package com.ixsavel.workapp_v2.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.ListingOperations;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.job.JobInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

/** View a listing, apply for a job: the job's page as ListingOptions opens it from the feed or a search. */
@RunWith(RobolectricTestRunner.class)
public class ViewListingTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Opens the job's page and waits until the job has loaded. */
    static Activity openJob(JobInfo job) throws Exception {
        // A local context is fetched because openJob is static and cannot reach the instance
        // field; ListingSetup-style helpers in other tests call it the same way.
        Context context = ApplicationProvider.getApplicationContext();
        // The intent is built with ListingOptions and the job option, the same entry point the
        // feed and search use, rather than naming the activity class directly.
        Activity page = AppHost.launch(ListingOptions.getViewListingIntent(job.csId, job.csName, ListingOptions.getJobOption(context), context));
        // Loading is asynchronous, so a non-empty job title is taken as the sign that the job's
        // data has arrived; assertions made earlier could read blank fields.
        AppHost.waitUntil(() -> ((TextView) page.findViewById(R.id.textJobTitle)).getText().length() > 0, 20000);
        return page;
    }

    /**
     * isShown is false when the view or any ancestor is not VISIBLE, so a button inside a hidden
     * layout counts as not shown.
     */
    private static boolean shown(Activity page, int id) {
        return page.findViewById(id).isShown();
    }

    @Test
    public void ownerGetsEditAndVisitorGetsApplyAndContact() throws Exception {
        // The System.nanoTime suffix makes each posted name unique, so text searches cannot match
        // a listing left behind by another test.
        JobInfo job = ListingSetup.postJob("Viewed roofer " + System.nanoTime());
        Activity own = openJob(job);
        assertTrue(shown(own, R.id.btnEdit));
        assertFalse(shown(own, R.id.buttonApplyJob));
        assertFalse(shown(own, R.id.imageReport));

        // The job stays owned by the user who posted it, while the newly signed-up user becomes
        // current, so the same page now opens as a stranger's view.
        Accounts.signUp("Visitor");
        Activity page = openJob(job);
        String texts = AppHost.texts(page.getWindow().getDecorView());
        // The name, description and location appear joined by " | " as one line of the page's
        // collected texts.
        assertTrue(texts, texts.contains(job.csName + " | Fix roofs and gutters | Brisbane QLD, Australia"));
        assertEquals("$1,000 - 2,000\nAUD/pm", ((TextView) page.findViewById(R.id.textPrice)).getText().toString());
        assertTrue(shown(page, R.id.buttonApplyJob));
        assertTrue(shown(page, R.id.imageReport));
        assertTrue(shown(page, R.id.viewContactLayout));
        assertFalse("a visitor can not edit the job", shown(page, R.id.btnEdit));
    }

    @Test
    public void deletedListingTellsTheVisitorAndCloses() throws Exception {
        JobInfo job = ListingSetup.postJob("Deleted roofer " + System.nanoTime());
        Activity own = openJob(job);
        // A one-element array lets the listener lambda set a flag that the waitUntil condition
        // reads, since captured locals must be effectively final.
        boolean[] deleted = new boolean[1];
        ListingOperations operations = new ListingOperations(own);
        operations.setListener(success -> deleted[0] = success);
        // The delete is made directly through ListingOperations, with the owner's open page as its
        // activity, so this test checks only how a visitor meets the deleted listing.
        operations.deletePostListingItem(AppConstants.JOB, job.csId);
        AppHost.waitUntil(() -> deleted[0], 20000);

        Accounts.signUp("Latecomer");
        // Opening the deleted id should bring up a message box instead of a loaded job; the text
        // is waited for because the lookup is asynchronous.
        Activity page = AppHost.launch(ListingOptions.getViewListingIntent(job.csId, job.csName, ListingOptions.getJobOption(context), context));
        AppHost.waitUntil(() -> AppHost.dialogText().contains("This listing no longer exists."), 20000);
        // android.R.id.button1 is the alert dialog's positive button; pressing it should finish
        // the screen, which isFinishing confirms.
        AppHost.dialog().findViewById(android.R.id.button1).performClick();
        AppHost.waitUntil(page::isFinishing, 5000);
    }

    @Test
    public void applyWithAResumeAndMessage() throws Exception {
        JobInfo job = ListingSetup.postJob("Applied roofer " + System.nanoTime());
        Accounts.signUp("Applicant");
        Activity page = openJob(job);

        page.findViewById(R.id.buttonApplyJob).performClick();
        Dialog apply = ListingSetup.dialogWith(R.id.btnAddResume);
        assertEquals(job.csName, ((TextView) apply.findViewById(R.id.jobTittle)).getText().toString());
        // the document picker returns the resume the user picks: a content Uri that names the document (its bytes
        // come as a stream, as Robolectric can not hand a provider's file descriptor over on this JVM)
        apply.findViewById(R.id.btnAddResume).performClick();
        // The resume button starts the picker for a result; Robolectric records that intent
        // instead of running a picker, and the test answers it itself.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        File resume = new File(context.getFilesDir(), "resume.pdf");
        Files.write(resume.toPath(), "%PDF-1.4 resume".getBytes());
        // The authority must match a provider the app declares, or FileProvider.getUriForFile
        // throws IllegalArgumentException.
        Uri picked = FileProvider.getUriForFile(context, "com.ixsavel.workapp.provider", resume);
        shadowOf(context.getContentResolver()).registerInputStream(picked, new FileInputStream(resume));
        // RESULT_OK with the Uri as data is what a real document picker returns, so the app's
        // result handling runs as it would on a device.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TextView document = apply.findViewById(R.id.textDocumentPath);
        AppHost.waitUntil(() -> document.getText().length() > 0, 20000);

        ((EditText) apply.findViewById(R.id.editMessage)).setText("I have ten years on roofs.");
        apply.findViewById(R.id.buttonApplyJob).performClick();
        // The apply dialog closes as soon as Apply is pressed; the upload goes on behind a
        // ProgressDialog, which the next wait lets close.
        assertFalse(apply.isShowing());
        AppHost.waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        // the owner gets the message and the link to the resume
        AppHost.waitUntil(() -> mailTo(job.contactInfo.csEmailAddress).contains("I have ten years on roofs."), 20000);
        // the resume keeps its type: stored as a .pdf and served as a PDF
        String link = Accounts.find(mailTo(job.contactInfo.csEmailAddress), "Résumé: (https://\\S+)");
        assertTrue(link, link.endsWith(".pdf"));
        // openConnection and getContentType make a real request to the stored link, so this checks
        // the type the link is served with, not just its name.
        assertEquals("application/pdf", new URL(link).openConnection().getContentType());
        assertNull("no error box", AppHost.dialog());

        // the sent resume is not attached to the next application
        page.findViewById(R.id.buttonApplyJob).performClick();
        Dialog again = ListingSetup.dialogWith(R.id.btnAddResume);
        // An empty path in the reopened dialog shows that the previous document was cleared after
        // it was sent.
        assertEquals("", ((TextView) again.findViewById(R.id.textDocumentPath)).getText().toString());
        again.findViewById(R.id.btnAddResume).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * lastMessageTo declares IOException; wrapping it in UncheckedIOException means callers,
     * including the waitUntil conditions, need not handle a checked exception.
     */
    private static String mailTo(String to) {
        try {
            return AppHost.lastMessageTo(to);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
