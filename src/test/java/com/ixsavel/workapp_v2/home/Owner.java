package com.ixsavel.workapp_v2.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.AddActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.event.add_event.*;
import com.ixsavel.workapp_v2.listing.team.manage_team.*;
import com.ixsavel.workapp_v2.listing.wanted.add_wanted.*;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The user of the listing jobs (2.C): a new account, the add wizards' pages, My Home. */
public final class Owner {
    private Owner() {
    }

    /** Starts the app and signs up a new user, who is then logged in; returns the e-mail. */
    public static String signUp(String firstName) throws Exception {
        Accounts.startApp();
        return Accounts.signUp(firstName);
    }

    /**
     * The user taps Add in the bottom bar, then the listing type's tile, and fills title and description on the wizard's
     * first page; returns the wizard.
     */
    public static FragmentActivity start(int tile, Class<? extends Fragment> first, int titleField, String title,
                                         int descriptionField, String description) throws Exception {
        Activity chooser = AppHost.launch(new Intent(ApplicationProvider.getApplicationContext(), AddActivity.class).putExtra("addType", ""));
        AppHost.click(chooser.getWindow().getDecorView(), tile);
        FragmentActivity wizard = (FragmentActivity) AppHost.follow();
        View page = shown(wizard, first);
        AppHost.type(page, titleField, title);
        AppHost.type(page, descriptionField, description);
        // while the user is on the page, the wizard's timer saves the named listing as a draft
        AppHost.settle(1500);
        return wizard;
    }

    /** The user posts a wanted post through the wanted wizard; returns the post's screen that then opens. */
    public static Activity postWanted(String title, String description) throws Exception {
        FragmentActivity add = start(R.id.add_wanted_layout, WantedBasicInfoFragment.class, R.id.edit_title, title, R.id.edit_description, description);
        View p = shown(add, WantedBasicInfoFragment.class);
        choose(p, R.id.spinnerVisibility, 1);
        AppHost.click(p, R.id.text_continue);
        AppHost.click(shown(add, WantedContactFragment.class), R.id.text_continue);
        AppHost.click(shown(add, WantedPicturesFragment.class), R.id.text_continue);
        return finish(add, WantedCreatedFragment.class, title);
    }

    /** The user posts an event of today through the event wizard; returns the event's screen that then opens. */
    public static Activity postEvent(String title, String description) throws Exception {
        FragmentActivity add = start(R.id.add_events_layout, EventBasicInfoFragment.class, R.id.editTitle, title, R.id.editDescription, description);
        AppHost.click(shown(add, EventBasicInfoFragment.class), R.id.text_continue);
        AppHost.click(shown(add, EventPictureFragment.class), R.id.text_continue);
        AppHost.click(shown(add, EventDateTimeFragment.class), R.id.text_continue);
        AppHost.message(); // a user without a payment gateway is told so, and sells no tickets through the app
        View p = shown(add, EventPriceFragment.class);
        AppHost.type(p, R.id.editPrice, "15");
        AppHost.click(p, R.id.text_continue);
        p = shown(add, EventContactDetailFragment.class);
        choose(p, R.id.spinnerVisibility, 1);
        AppHost.click(p, R.id.text_continue);
        return finish(add, EventCreatedFragment.class, title);
    }

    /** The signed-in user's business page of that type, saved by the business wizard's save call; returns its id. */
    public static String businessPage(String name, String type) throws Exception {
        return businessPage(name, type, new AddressInfo());
    }

    /** The same business page at the given address. */
    public static String businessPage(String name, String type, AddressInfo address) throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Business business = new Business();
        business.csName = name;
        business.csDescription = name + " of Sydney";
        business.businessTypeOption = new OptionType(type, name);
        business.addressInfo = address;
        business.contactInfo = new ContactInfo("412345678", AppConstants.appContact.csUserName, "");
        business.visibilityOption = CommonMethods.getProfileVisibilityList(screen).get(0);
        AddEditBusiness save = new AddEditBusiness(screen, business);
        String[] id = {null};
        save.setListener(new AddEditBusiness.AddEditInfoListener() {
            public void onUpdate(Business saved) { id[0] = saved.csId; }
            public void onError(String message) { id[0] = "failed: " + message; }
        });
        save.addInfo();
        AppHost.waitUntil(() -> id[0] != null, 10000);
        return id[0];
    }

    /** The user taps Home in the bottom bar; returns My Home. */
    public static Activity home() {
        return AppHost.launch(new Intent(ApplicationProvider.getApplicationContext(), MyHomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The editor of the signed-in user's business page, as My Home's edit opens it, once it shows the page. */
    public static FragmentActivity businessEditor(String id, String name) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        FragmentActivity editor = (FragmentActivity) AppHost.launch(ListingOptions.getEditListingIntent(id, name,
                ListingOptions.getBusinessOption(context), context, CommonMethods.ListingStatus.eActivate));
        AppHost.waitUntil(() -> AppHost.texts(editor.getWindow().getDecorView()).contains(name + " of Sydney"), 10000);
        return editor;
    }

    /** From the business page's editor the owner adds the user of that e-mail to its team, once it lists him by name. */
    public static void teamMember(String id, String page, String email, String name) throws Exception {
        FragmentActivity editor = businessEditor(id, page);
        AppHost.click(editor.getWindow().getDecorView(), R.id.btn_team);
        View team = shown(editor, ManageTeamFragment.class);
        AppHost.click(team, R.id.btn_add_team_member);
        View invite = shown(editor, InviteTeamMemberFragment.class);
        AppHost.type(invite, R.id.editEmail, email);
        AppHost.click(invite, R.id.text_continue);
        AppHost.waitUntil(() -> AppHost.texts(team).contains(name), 10000);
    }

    /** The view of the wizard page of that class, once the pager shows it. */
    public static View shown(FragmentActivity activity, Class<? extends Fragment> page) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        AppHost.waitUntil(() -> (found[0] = shown(activity.getSupportFragmentManager(), page)) != null, 10000);
        return found[0].getView();
    }

    /** The fragment of that class shown under the manager, in pagers nested in pages too. */
    private static Fragment shown(FragmentManager manager, Class<? extends Fragment> page) {
        for (Fragment f : manager.getFragments()) {
            if (f.getView() == null || !f.getUserVisibleHint()) continue;
            if (page.isInstance(f)) return f;
            Fragment inner = shown(f.getChildFragmentManager(), page);
            if (inner != null) return inner;
        }
        return null;
    }

    /** On the wizard's last page the user taps finish; returns the listing's screen the app opens, once it shows the text. */
    public static Activity finish(FragmentActivity wizard, Class<? extends Fragment> created, String shows) throws Exception {
        AppHost.click(shown(wizard, created), R.id.text_save_finish);
        Activity view = AppHost.follow();
        AppHost.waitUntil(() -> AppHost.texts(view.getWindow().getDecorView()).contains(shows), 10000);
        return view;
    }

    /**
     * The owner taps Edit on the listing's screen, types a new title on the wizard's first page and taps the tick;
     * returns the listing's screen opened again, once it shows the new title.
     */
    public static Activity editTitle(Activity view, Class<? extends Fragment> first, int titleField, String title) throws Exception {
        AppHost.click(view.getWindow().getDecorView(), R.id.btnEdit);
        FragmentActivity edit = (FragmentActivity) AppHost.follow();
        TextView field = shown(edit, first).findViewById(titleField);
        AppHost.waitUntil(() -> field.getText().length() > 0, 10000);
        field.setText(title);
        AppHost.click(edit.getWindow().getDecorView(), R.id.btnTick);
        // the wizard's last page confirms the update
        AppHost.waitUntil(() -> AppHost.texts(edit.getWindow().getDecorView()).contains("\"" + title + "\""), 10000);
        Activity again = AppHost.launch(new Intent(view.getIntent()));
        AppHost.waitUntil(() -> AppHost.texts(again.getWindow().getDecorView()).contains(title), 10000);
        return again;
    }

    /** The user taps a date field and sets the date that many days from today in the picker that opens. */
    public static void pickDate(View screen, int field, int days) {
        AppHost.click(screen, field);
        setDate(days);
    }

    /** In the date picker showing, the user sets the date that many days from today. */
    public static void setDate(int days) {
        View picker = AppHost.dialog().getWindow().getDecorView();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        AppHost.click(picker, R.id.SetDateTime);
    }

    /** The user picks the spinner's item at that position. */
    public static void choose(View screen, int spinnerId, int position) throws InterruptedException {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        AppHost.settle(0);
    }

    /** The user answers the alert showing with its positive button; returns its message. */
    public static String confirm() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(shadowOf(box).getMessage());
        AppHost.click(box.getWindow().getDecorView(), android.R.id.button1);
        return text;
    }
}
