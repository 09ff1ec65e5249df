package com.ixsavel.workapp_v2.listing;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixsavel.AppHost;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared steps of the tests of discovering listings. Their data is made through the app's own code: a user
 * signed up by the sign-up wizard's last step (Accounts.signUp) and a job saved by the add-job screen's save call
 * (AddEditJobInfo.addEditInfo). Also finds the row or popup a user would look at.
 */
public final class ListingSetup {
    private ListingSetup() {
    }

    /** On a new run of the app, signs up an owner and posts an active job with that title in Brisbane as the owner. */
    public static JobInfo postJob(String title) throws Exception {
        Accounts.newProcess();
        Accounts.signUp("Owner");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JobInfo job = new JobInfo();
        job.csName = title;
        job.csDescription = "Fix roofs and gutters";
        job.nJobMinSalary = 1000;
        job.nJobMaxSalary = 2000;
        job.paymentInterval = new OptionType("3", "Per month");
        job.currencyCountry = new Country("1", "AUS", "AU", "Australia", "61", "AUD", "$", "1");
        job.addressInfo = Accounts.brisbane();
        job.contactInfo = new ContactInfo("412345678", AppConstants.appContact.csUserName, "");
        job.contactInfo.selectedEnquiryOption = CommonMethods.getQueryOptionList(screen).get(0);
        job.visibilityOption = CommonMethods.getProfileVisibilityList(screen).get(0);
        AtomicReference<Object> outcome = new AtomicReference<>();
        AddEditJobInfo save = new AddEditJobInfo(screen, job);
        save.setListener(new AddEditJobInfo.AddEditInfoListener() {
            public void onUpdate(JobInfo saved) { outcome.set(saved); }
            public void onError(String message) { outcome.set(message); }
        });
        save.addEditInfo();
        AppHost.waitUntil(() -> outcome.get() != null, 20000);
        if (!(outcome.get() instanceof JobInfo)) throw new AssertionError("posting the job failed: " + outcome.get());
        return job;
    }

    /** The outermost clickable view under root whose texts hold the given text, as the user finds a row to tap. */
    public static View childWith(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (!AppHost.texts(child).contains(text)) continue;
            if (child.hasOnClickListeners()) return child;
            if (child instanceof ViewGroup) return childWith((ViewGroup) child, text);
        }
        throw new AssertionError("no row with " + text + " in " + AppHost.texts(root));
    }

    /** The showing dialog that holds the view with that id (a popup under the progress dialogs over it). */
    public static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }
}
