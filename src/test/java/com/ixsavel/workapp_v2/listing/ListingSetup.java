package com.ixsavel.workapp_v2.listing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.signup.CreateAccountFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared steps of the tests of discovering listings (J10-J18). Their data is made through the app's own code: a user
 * signed up by the sign-up wizard's last step (CreateAccountFragment, which leaves the new user signed in) and a job
 * saved by the add-job screen's save call (AddEditJobInfo.addEditInfo). Also finds the row, popup or message box a
 * user would look at.
 */
public final class ListingSetup {
    private ListingSetup() {
    }

    /** Signs up a new user in Brisbane, Australia, whose profile everyone may see; the user is then signed in. */
    public static String signUp(String firstName) throws Exception {
        return signUp(firstName, AppConstants.VISIBILITY_EVERYONE);
    }

    /**
     * What a new process of the app starts from, which Robolectric does not give the static fields between tests: nobody
     * signed in, and the app-wide bottom bar not yet built (it would still count its receiver as registered with the
     * application of the test before).
     */
    private static void newProcess() throws Exception {
        AppConstants.appContact = new AppContact();
        Field bar = BottomNavigationBar.class.getDeclaredField("bottomNavigationBar");
        bar.setAccessible(true);
        bar.set(null, null);
    }

    /** Signs up a new user with that profile visibility; returns the e-mail. */
    public static String signUp(String firstName, String visibility) throws Exception {
        String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
        newProcess();
        AddressInfo address = brisbane();
        AtomicReference<String> outcome = new AtomicReference<>();
        CreateAccountFragment step = new CreateAccountFragment();
        step.setListener(new CreateAccountFragment.OnFragmentInteractionListener() {
            public void continueButtonPressed(boolean status, String message) { outcome.set(status ? "ok" : "failed: " + message); }
            public void hideSoftKeyBoard() { }
            public void onFragmentInteraction(Uri uri) { }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        step.setInitValues("", "", "", firstName, "Tester", email, "secret123", "Australia", "AU", "412345678", "61",
                address.csLocation, address.csLatitude, address.csLongitude, visibility, 1990, true, address);
        step.startProgress();
        AppHost.waitUntil(() -> outcome.get() != null, 20000);
        if (!outcome.get().equals("ok")) throw new AssertionError("sign-up " + outcome.get());
        return email;
    }

    /** Signs up an owner and posts an active job with that title in Brisbane as the owner. */
    public static JobInfo postJob(String title) throws Exception {
        signUp("Owner");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JobInfo job = new JobInfo();
        job.csName = title;
        job.csDescription = "Fix roofs and gutters";
        job.nJobMinSalary = 1000;
        job.nJobMaxSalary = 2000;
        job.paymentInterval = new OptionType("3", "Per month");
        job.currencyCountry = new Country("1", "AUS", "AU", "Australia", "61", "AUD", "$", "1");
        job.addressInfo = brisbane();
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

    /** The message of the message box shown last (CommonMethods.showMessageBox), which the user then closes. */
    public static String message() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        String text = Shadows.shadowOf(box).getMessage().toString();
        box.dismiss();
        return text;
    }

    private static AddressInfo brisbane() {
        AddressInfo address = new AddressInfo("-27.4698", "153.0251", "1 Queen St", "Brisbane QLD, Australia", true);
        address.csCity = "Brisbane";
        address.csState = "QLD";
        address.csCountry = "Australia";
        address.csPostalCode = "4000";
        return address;
    }
}
