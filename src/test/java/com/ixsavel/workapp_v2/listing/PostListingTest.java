/*
 * Posts each listing type through its add wizard as a signed-up user and reads the result back.
 * Before and after each test a whole app run is started and ended, so sign-ups and listings do not
 * carry over between tests. The statically imported helpers from Poster and AppHost do the
 * driving. open clicks an add tile. step fills a wizard page from id/value pairs, where a string
 * is typed and an integer picks a spinner position, then moves on. refused does the same on a page
 * that must say no, and its result must contain the expected refusal string. Owner.finish goes
 * from the created page to the listing's view screen, and rename edits one field through the
 * owner's Edit and saves.
 */
package com.ixsavel.workapp_v2.listing;

import static com.ixsavel.AppHost.*;
import static com.ixsavel.workapp_v2.listing.Poster.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.classes.Country;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.Owner;
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.add_auto.*;
import com.ixsavel.workapp_v2.listing.business.add_business.*;
import com.ixsavel.workapp_v2.listing.business.edit_business.EditBusinessBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.classified.add_classified.*;
import com.ixsavel.workapp_v2.listing.job.add_job.*;
import com.ixsavel.workapp_v2.listing.property.add_property.*;
import com.ixsavel.workapp_v2.listing.wanted.add_wanted.*;
import com.ixsavel.workapp_v2.listing.worker.add_worker.*;
import com.ixsavel.workapp_v3.activity.SignupWithActivity_V3;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Posting listings: each type through its add wizard as a fresh user, read back on its view
 * screen, then renamed through the owner's Edit; the pages' refusals on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class PostListingTest {

    /**
     * Starts a new app run for every test, so each one signs up its own user.
     */
    @Before
    public void newRun() throws Exception {
        newProcess();
    }

    /**
     * Ends that run, so its state does not reach the next test.
     */
    @After
    public void endRun() {
        endProcess();
    }

    /**
     * Resolves a string resource, so expectations follow the app's own wording.
     */
    private static String text(int id) {
        return ApplicationProvider.getApplicationContext().getString(id);
    }

    /**
     * Every text on the activity's window in one string; it is used both for the contains checks
     * and as their failure message.
     */
    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void chooseType() throws Exception {
        // No one is signed up yet, so the add screen is opened as a guest.
        Activity add = addScreen();   // a guest is sent to sign in or up
        click(add.getWindow().getDecorView(), R.id.bottom_add_layout);
        // A guest's tap on the add button only brings up a register-to-continue dialog.
        assertTrue(dialogText().contains(text(R.string.id_register_to_continue)));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Its positive button starts the sign-up screen within 10 seconds, with isOpenLoginScreen
        // set to true.
        Intent signIn = started(10000);
        assertEquals(SignupWithActivity_V3.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isOpenLoginScreen", false));

        // After a sign-up the add screen is opened again, and now its tiles lead to the wizards.
        Owner.signUp("Olga");
        add = addScreen();
        // Each row holds a tile id, its wizard's class name under com.ixsavel.workapp_v2.listing,
        // and the intent extra that carries the listing id. The keys are written as the app spells
        // them, with mixed "Id" and "ID".
        Object[][] tiles = {{R.id.add_business_layout, "business.add_business.AddBusinessActivity", "csBusinessID"},
                {R.id.add_jobs_layout, "job.add_job.AddJobActivity", "csJobID"},
                {R.id.add_workers_layout, "worker.add_worker.AddWorkerActivity", "csWorkerID"},
                {R.id.add_rv_layout, "rv_auto.add_rv_auto.AddRVAutoActivity", "csRvAutoId"},
                {R.id.add_classifieds_layout, "classified.add_classified.AddClassifiedActivity", "csSaleItemID"},
                {R.id.add_auto_layout, "auto.add_auto.AddAutoActivity", "csAutoId"},
                {R.id.add_Community_layout, "community.add_community.AddCommunityActivity", "csCommunityID"},
                {R.id.add_events_layout, "event.add_event.AddEventActivity", "csEventID"},
                {R.id.add_real_estate_layout, "property.add_property.AddPropertyActivity", "csPropertyId"},
                {R.id.add_wanted_layout, "wanted.add_wanted.AddWantedActivity", "csWantedId"},
                {R.id.add_feebie_layout, "task.add_task.AddTaskActivity", "csTaskID"}};
        // Every tile is clicked on the same add screen, and each click's started intent is taken
        // in turn by nextStarted.
        for (Object[] tile : tiles) {
            click(add.getWindow().getDecorView(), (Integer) tile[0]);
            Intent creator = nextStarted();
            assertEquals("com.ixsavel.workapp_v2.listing." + tile[1], creator.getComponent().getClassName());
            // An empty id extra is what marks a new listing rather than an edit.
            assertEquals("", creator.getStringExtra((String) tile[2]));   // a new listing
        }
    }

    @Test
    public void businessPage() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_business_layout);
        // Name and description alone are refused on the basic page until a business type is
        // chosen.
        assertTrue(refused(wizard, BusinessBasicInfoFragment.class, R.id.edit_business_name, "Acme Tools",
                R.id.edit_business_description, "Hand tools").contains(text(R.string.id_please_select_business_type)));
        step(wizard, BusinessBasicInfoFragment.class, R.id.spinner_business_type, 1);
        step(wizard, BusinessContactInfoFragment.class);
        // The privacy page refuses to move on until a visibility option is picked, here at spinner
        // position 1.
        assertTrue(refused(wizard, BusinessPrivacySettingsFragment.class).contains(text(R.string.id_select_visibility_option_msg)));
        step(wizard, BusinessPrivacySettingsFragment.class, R.id.spinnerVisibility, 1);
        step(wizard, BusinessPicturesFragment.class);
        step(wizard, BusinessOptionsFragment.class);   // saves the business
        // The created page confirms the business by its quoted name.
        assertTrue(screen(wizard), screen(wizard).contains("Your business profile \"Acme Tools\""));
        Activity view = Owner.finish((FragmentActivity) wizard, BusinessCreatedFragment.class, "Acme Tools | Refreshed");
        assertTrue(screen(view), screen(view).contains("Acme Tools | Refreshed"));
        // The business id is kept from the view screen's intent, so the listing can be opened
        // again after the edit.
        String id = view.getIntent().getStringExtra("csBusinessID");

        click(view.getWindow().getDecorView(), R.id.btnEdit);
        // Follows the intent started by Edit and grants its permission prompts before using the
        // editor.
        Activity editor = allowPermissions(follow());
        View basic = page(editor, EditBusinessBasicInfoFragment.class);
        // Waits until the stored name has loaded into the editor, then types the new one over it.
        waitUntil(() -> screen(editor).contains("Acme Tools"), 10000);
        type(basic, R.id.edit_business_name, "Acme Hardware");
        click(editor.getWindow().getDecorView(), R.id.btnTick);
        waitUntil(() -> screen(editor).contains("Your business profile \"Acme Hardware\" has been updated."), 10000);
        // Opens the view screen again from the saved id and the business option, so the check
        // reads the saved listing rather than the screen that did the edit.
        Activity again = launch(ListingOptions.getViewListingIntent(id, "", ListingOptions.getBusinessOption(view), view));
        waitUntil(() -> screen(again).contains("Acme Hardware"), 20000);
        assertTrue(screen(again), screen(again).contains("Acme Hardware"));
    }

    @Test
    public void job() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_jobs_layout);
        // An empty basic page asks for both name and description; with only a name, the message
        // asks just for the description.
        assertTrue(refused(wizard, JobBasicInfoFragment.class).contains(text(R.string.id_please_enter_name_and_description)));
        assertTrue(refused(wizard, JobBasicInfoFragment.class, R.id.edit_name, "Barista").contains(text(R.string.id_please_enter_description)));
        step(wizard, JobBasicInfoFragment.class, R.id.edit_description, "Morning shifts");
        assertTrue(refused(wizard, JobDataFragment.class).contains(text(R.string.id_select_visibility_option_msg)));
        // The data page checks visibility first; with it set, a minimum pay of 50 over a maximum
        // of 30 is refused.
        assertTrue(refused(wizard, JobDataFragment.class, R.id.spinnerVisibility, 1, R.id.editMinJobPay, "50", R.id.editMaxJobPay, "30")
                .contains(text(R.string.id_min_salary_cannot_greater_than_max_salary)));
        step(wizard, JobDataFragment.class, R.id.editMinJobPay, "20");
        step(wizard, JobContactInfoFragment.class);
        pickImage(wizard, page(wizard, JobPictureFragment.class));   // uploaded through /createsignkey to the media host
        step(wizard, JobPictureFragment.class);
        assertTrue(screen(wizard), screen(wizard).contains("Listing published | Your job \"Barista\" is now live."));
        Activity view = Owner.finish((FragmentActivity) wizard, JobCreatedFragment.class, "Barista | Morning shifts");
        assertTrue(screen(view), screen(view).contains("Barista | Morning shifts"));
        assertTrue(screen(view), screen(view).contains("$20 - 30 AUD/pd"));
        // A visible gallery on the view screen shows the uploaded picture was saved with the job.
        assertEquals(View.VISIBLE, view.findViewById(R.id.galleryView).getVisibility());   // the picture came back

        // Renames through the basic info page; the second argument is 0 here, while the property
        // test passes R.id.btn_add_detail.
        Activity editor = rename(view, 0, JobBasicInfoFragment.class, R.id.edit_name, "Head barista");
        // After the rename the view shows the new title with the description unchanged.
        assertTrue(screen(Owner.finish((FragmentActivity) editor, JobCreatedFragment.class, "Head barista")).contains("Head barista | Morning shifts"));
    }

    @Test
    public void classified() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_classifieds_layout);
        step(wizard, ClassifiedBasicInfoFragment.class, R.id.edit_title, "Red bike", R.id.edit_description, "Barely ridden", R.id.edit_cost, "120");
        step(wizard, ClassifiedPicturesFragment.class);
        step(wizard, ClassifiedDeliveryFragment.class, R.id.spinnerVisibility, 1);
        step(wizard, ClassifiedContactDetailFragment.class, R.id.spinnerVisibility, 1);   // publishes it
        assertTrue(screen(wizard), screen(wizard).contains("Your classified \"Red bike\""));
        Activity view = Owner.finish((FragmentActivity) wizard, ClassifiedCreatedFragment.class, "Red bike");
        // A cost typed as "120" is shown as "$ 120 AUD" after the description.
        assertTrue(screen(view), screen(view).contains("Red bike | Barely ridden | $ 120 AUD"));

        Activity editor = rename(view, 0, ClassifiedBasicInfoFragment.class, R.id.edit_title, "Blue bike");
        assertTrue(screen(Owner.finish((FragmentActivity) editor, ClassifiedCreatedFragment.class, "Blue bike")).contains("Blue bike | Barely ridden"));
    }

    /** A price with cents keeps them: the cost field and the published classified show 1,234.5, not 1,234. */
    @Test
    public void classifiedPriceWithCents() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_classifieds_layout);
        View basic = step(wizard, ClassifiedBasicInfoFragment.class, R.id.edit_title, "Red bike", R.id.edit_description, "Barely ridden", R.id.edit_cost, "1234.5");
        // The cost field formats as it is typed: "1234.5" becomes "1,234.5", with the grouping
        // comma and the cents kept.
        assertEquals("1,234.5", ((TextView) basic.findViewById(R.id.edit_cost)).getText().toString());
        step(wizard, ClassifiedPicturesFragment.class);
        step(wizard, ClassifiedDeliveryFragment.class, R.id.spinnerVisibility, 1);
        step(wizard, ClassifiedContactDetailFragment.class, R.id.spinnerVisibility, 1);
        Activity view = Owner.finish((FragmentActivity) wizard, ClassifiedCreatedFragment.class, "Red bike");
        assertTrue(screen(view), screen(view).contains("Red bike | Barely ridden | $ 1,234.5 AUD"));
    }

    /** A seller with no payment gateway is asked on the delivery page to add one. */
    @Test
    public void classifiedAsksForAPaymentGateway() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_classifieds_layout);
        step(wizard, ClassifiedBasicInfoFragment.class, R.id.edit_title, "Red bike", R.id.edit_description, "Barely ridden", R.id.edit_cost, "120");
        step(wizard, ClassifiedPicturesFragment.class);
        // A one-element array holds the message, because the lambda can only write to an
        // effectively final variable. The first message that is not null both ends the wait and is
        // kept for the check.
        String[] box = {null};
        waitUntil(() -> (box[0] = message()) != null, 10000);
        // Right after the pictures page, a seller without a payment gateway is told to add one.
        assertEquals(text(R.string.id_you_dont_have_any_payment_gateway), box[0]);
    }

    @Test
    public void worker() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_workers_layout);
        // On the worker wizard visibility is asked on the basic page, so name and description
        // alone are refused.
        assertTrue(refused(wizard, WorkerBasicInfoFragment.class, R.id.edit_Name, "Plumber", R.id.edit_description, "Fixes pipes")
                .contains(text(R.string.id_select_visibility_option_msg)));
        step(wizard, WorkerBasicInfoFragment.class, R.id.spinnerVisibility, 1);
        step(wizard, WorkerContactFragment.class);
        step(wizard, WorkerSkillsTasksFragment.class);
        step(wizard, WorkerResumeFragment.class);   // saves the profile
        assertTrue(screen(wizard), screen(wizard).contains("Your worker profile \"Plumber\" is now live."));
        Activity view = Owner.finish((FragmentActivity) wizard, WorkerCreatedFragment.class, "Plumber");
        assertTrue(screen(view), screen(view).contains("Plumber"));

        Activity editor = rename(view, 0, WorkerBasicInfoFragment.class, R.id.edit_Name, "Master plumber");
        assertTrue(screen(Owner.finish((FragmentActivity) editor, WorkerCreatedFragment.class, "Master plumber")).contains("Master plumber"));
    }

    @Test
    public void property() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_real_estate_layout);
        step(wizard, PropertyBasicInfoFragment.class);
        // A sale cost alone is refused on the price page until an inspection method is chosen.
        assertTrue(refused(wizard, PropertyPriceFragment.class, R.id.edit_sale_cost, "500000")
                .contains(text(R.string.id_inspection_option_choose_message)));
        step(wizard, PropertyPriceFragment.class, R.id.spinnerInspectionMethod, 1);
        step(wizard, PropertyDetailInfoFragment.class, R.id.edit_title, "Sunny flat", R.id.edit_description, "Two rooms", R.id.spinnerVisibility, 1);
        step(wizard, PropertySpecsFragment.class);
        step(wizard, PropertyPicturesFragment.class);   // saves the property
        assertTrue(screen(wizard), screen(wizard).contains("Your property \"Sunny flat\" is now live."));
        Activity view = Owner.finish((FragmentActivity) wizard, PropertyCreatedFragment.class, "Sunny flat");
        assertTrue(screen(view), screen(view).contains("Sunny flat"));

        // The property's title lives on the detail page, so the rename goes through
        // R.id.btn_add_detail.
        Activity editor = rename(view, R.id.btn_add_detail, PropertyDetailInfoFragment.class, R.id.edit_title, "Sunny loft");
        assertTrue(screen(Owner.finish((FragmentActivity) editor, PropertyCreatedFragment.class, "Sunny loft")).contains("Sunny loft"));
    }

    @Test
    public void auto() throws Exception {
        Owner.signUp("Olga");
        Activity wizard = open(R.id.add_auto_layout);
        step(wizard, AutoBasicInfoFragment.class, R.id.edit_title, "Work ute", R.id.edit_description, "Tow bar");
        step(wizard, AutoPriceFragment.class, R.id.edit_cost, "9000");
        // On the auto wizard the visibility check is on the contact page.
        assertTrue(refused(wizard, AutoContactDetailFragment.class).contains(text(R.string.id_select_visibility_option_msg)));
        step(wizard, AutoContactDetailFragment.class, R.id.spinnerVisibility, 1);
        step(wizard, AutoPicturesFragment.class);   // saves the auto
        assertTrue(screen(wizard), screen(wizard).contains("Your auto \"Work ute\" is now live."));
        Activity view = Owner.finish((FragmentActivity) wizard, AutoCreatedFragment.class, "Work ute");
        assertTrue(screen(view), screen(view).contains("Work ute"));

        Activity editor = rename(view, 0, AutoBasicInfoFragment.class, R.id.edit_title, "Old ute");
        assertTrue(screen(Owner.finish((FragmentActivity) editor, AutoCreatedFragment.class, "Old ute")).contains("Old ute"));
    }

    /** A sale draft with a price type but no vehicle condition chosen yet is still saved as a draft. */
    @Test
    public void autoSaleDraftWithoutCondition() throws Exception {
        Owner.signUp("Olga");
        // A bare FragmentActivity is enough to host the save call, with no wizard screen behind
        // it.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoInformation draft = new AutoInformation();
        draft.csName = "Work ute";
        // Marks the auto as for sale with a price type but no vehicle condition, which is the case
        // this draft save must accept.
        draft.opAutoFor = new OptionType(AutoInformation.SALE, "Sale");
        draft.autoType = new OptionType("1", "Car");
        draft.salePriceType = new OptionType("1", "Fixed");
        draft.currencyCountry = new Country("1", "AUS", "AU", "Australia", "61", "AUD", "$", "1");
        draft.addressInfo = Accounts.brisbane();
        AtomicReference<AutoInformation> saved = new AtomicReference<>();
        AddEditAutoInfo save = new AddEditAutoInfo(screen, draft);
        save.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
            public void onUpdate(AutoInformation got) { saved.set(got); }
            // Any error from the save fails the test with the reason given.
            public void onError(String reason) { throw new AssertionError(reason); }
        });
        save.callForApiDraft();
        waitUntil(() -> saved.get() != null, 20000);
        // A non-empty id on the returned listing shows the draft was stored.
        assertTrue(saved.get().csId.length() > 0);
    }

    /** The wanted wizard turned on its contact page, the pictures page built beside it, goes on: Continue leads to the pictures page. */
    @Test
    public void wantedWizardTurnedGoesOn() throws Exception {
        Owner.signUp("Olga");
        click(addScreen().getWindow().getDecorView(), R.id.add_wanted_layout);
        // The wizard is built by hand from the intent the tile started, so the test holds its
        // controller and can recreate it.
        ActivityController<AddWantedActivity> wizard = Robolectric.buildActivity(AddWantedActivity.class, nextStarted()).setup();
        allowPermissions(wizard.get());
        step(wizard.get(), WantedBasicInfoFragment.class, R.id.edit_title, "Wanted kayak", R.id.edit_description, "Any sit-on-top", R.id.spinnerVisibility, 1);
        wizard.recreate();   // the device is turned
        Activity turned = wizard.get();
        // Continue on the contact page after the rebuild must still move the pager on.
        step(turned, WantedContactFragment.class);
        // Position 2 is the pager's third page, the one after the contact page.
        assertEquals(2, pager(turned).getCurrentItem());
        // Fails unless the pictures page is found in the rebuilt wizard.
        page(turned, WantedPicturesFragment.class);
    }
}
