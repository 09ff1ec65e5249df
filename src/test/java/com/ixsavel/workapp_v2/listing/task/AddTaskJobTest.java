package com.ixsavel.workapp_v2.listing.task;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.home.Owner.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.task.add_task.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: a task posted by a user with no business page through the Add screen's task wizard, read back, edited. */
@RunWith(RobolectricTestRunner.class)
public class AddTaskJobTest {
    @Test
    public void postReadBackAndEditATask() throws Exception {
        signUp("Ann");
        FragmentActivity add = start(R.id.add_feebie_layout, TaskBasicInfoFragment.class, R.id.edit_title, "Paint fence", R.id.edit_description, "20 m of fence");
        View p = shown(add, TaskBasicInfoFragment.class);
        choose(p, R.id.spinnerVisibility, 1);
        click(p, R.id.text_continue);
        p = shown(add, TaskDatePaymentFragment.class);
        type(p, R.id.editPrice, "300");
        click(p, R.id.text_continue);
        click(shown(add, TaskContactDetailFragment.class), R.id.text_continue);
        click(shown(add, TaskPicturesFragment.class), R.id.text_continue);
        assertTrue(texts(shown(add, TaskCreatedFragment.class)).contains("\"Paint fence\" is now live"));
        Activity view = finish(add, TaskCreatedFragment.class, "Paint fence");
        assertTrue(texts(view.getWindow().getDecorView()).contains("20 m of fence | 300 AUD Total"));
        editTitle(view, TaskBasicInfoFragment.class, R.id.edit_title, "Paint the fence");
    }
}
