/*
 * Posts tasks through the Add screen's task wizard: basic info (with visibility and, for a
 * business page, the business), date and payment, contact details, pictures, then the created
 * page. The first test reads the listing back on its screen and edits its title. The second picks
 * the business page and an enquiry option. It then reloads the saved task with AddEditTaskInfo and
 * compares the stored option with the one picked.
 */
package com.ixsavel.workapp_v2.listing.task;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.task.add_task.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A task posted by a user with no business page through the Add screen's task wizard, read back, edited. */
@RunWith(RobolectricTestRunner.class)
public class AddTaskJobTest {
    @Test
    public void postReadBackAndEditATask() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_feebie_layout, TaskBasicInfoFragment.class, R.id.edit_title, "Paint fence", R.id.edit_description, "20 m of fence");
        View p = shown(add, TaskBasicInfoFragment.class);
        // Here visibility sits on the first step, unlike the RV wizard.
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        p = shown(add, TaskDatePaymentFragment.class);
        type(p, R.id.editPrice, "300");
        click(p, R.id.text_continue);
        click(shown(add, TaskContactDetailFragment.class), R.id.text_continue);
        click(shown(add, TaskPicturesFragment.class), R.id.text_continue);
        assertTrue(texts(shown(add, TaskCreatedFragment.class)).contains("\"Paint fence\" is now live"));
        Activity view = finish(add, TaskCreatedFragment.class, "Paint fence");
        // A price of 300 is expected back as "300 AUD Total".
        assertTrue(texts(view.getWindow().getDecorView()).contains("20 m of fence | 300 AUD Total"));
        editTitle(view, TaskBasicInfoFragment.class, R.id.edit_title, "Paint the fence");
    }

    /** A task of the user's business page keeps the enquiry option picked on its contact page: the owner answers. */
    @Test
    public void theEnquiryOptionPickedIsTheOneSaved() throws Exception {
        signUp("Ann");
        businessPage("Ann's Shop", Business.BUSINESS_OTHER);
        FragmentActivity add = start(R.id.add_feebie_layout, TaskBasicInfoFragment.class, R.id.edit_title, "Paint fence", R.id.edit_description, "20 m of fence");
        View p = shown(add, TaskBasicInfoFragment.class);
        // The business spinner fills after a load; waiting until it holds more than one entry
        // makes index 1 exist before it is chosen.
        waitUntil(() -> ((Spinner) p.findViewById(R.id.spinnerBusiness)).getCount() > 1, 10000);
        choose(p, R.id.spinnerBusiness, 1);
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        View price = shown(add, TaskDatePaymentFragment.class);
        type(price, R.id.editPrice, "300");
        click(price, R.id.text_continue);
        View contact = shown(add, TaskContactDetailFragment.class);
        waitUntil(() -> texts(contact).contains("Ann Tester (owner)"), 10000);   // the page's team has come
        // Index 2 of the enquiry spinner is the option the final assertion expects to find stored
        // as ENQUIRY_PRINCIPAL_ONLY.
        choose(contact, R.id.spinner_enquiry, 2);
        click(contact, R.id.text_continue);
        click(shown(add, TaskPicturesFragment.class), R.id.text_continue);
        Activity view = finish(add, TaskCreatedFragment.class, "Paint fence");
        TaskInfo task = new TaskInfo();
        // The task id is read from the "csTaskID" extra of the activity that finish returns.
        task.csId = view.getIntent().getStringExtra("csTaskID");
        // The listener callback sets the task and the polling lambda reads it, so an
        // AtomicReference carries it between them.
        AtomicReference<TaskInfo> saved = new AtomicReference<>();
        AddEditTaskInfo load = new AddEditTaskInfo(view, task);
        load.setListener(new AddEditTaskInfo.AddEditInfoListener() {
            public void onUpdate(TaskInfo got) { saved.set(got); }
            // Any load error is turned into an AssertionError carrying its reason.
            public void onError(String reason) { throw new AssertionError(reason); }
        });
        load.getTaskInfo();
        waitUntil(() -> saved.get() != null, 10000);
        assertEquals(AppConstants.ENQUIRY_PRINCIPAL_ONLY, saved.get().contactInfo.selectedEnquiryOption.csOptionID);
    }
}
