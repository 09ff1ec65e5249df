package com.ixsavel.workapp;

import static com.ixsavel.AppHost.click;
import static com.ixsavel.AppHost.dialogText;
import static com.ixsavel.AppHost.texts;
import static com.ixsavel.AppHost.type;
import static com.ixsavel.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.AppHost;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.UpdateXRef;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.home.Owner;
import com.ixsavel.workapp_v2.listing.ListingSetup;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.product.AddEditProduct;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.classified.add_classified.*;
import com.ixsavel.workapp_v2.listing.community.add_community.*;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.xRefData.xRefTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The jobs only the v1 screens offer, from those screens, by a user who just signed up. Registering a
 * mobile number (RegisterMobileActivity, /rem) is left out: the server stand-in has no /rem.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void signedUp() throws Exception {
        Accounts.startApp();
        Accounts.signUp("Max");
    }

    /**
     * Machinery profile (/ama, /vmp): name and description, a picked place and a visibility are required. The owner's
     * Edit then loads the profile with its visibility picked.
     */
    @Test
    public void addAndViewMachineryProfile() throws Exception {
        Activity add = AppHost.launch(new Intent(context, AddMachineryProfileActivity.class).putExtra("csMachineryID", ""));
        View view = save(add, R.id.edit_machinery_name, "Tracked excavator", R.id.edit_machinery_description, "5 t, with operator",
                R.id.btn_save_profile, ConfirmProfileActivity.class, R.id.view_profile_layout, ViewMachineryProfileActivity.class);
        assertTrue(texts(view), texts(view).matches(".*Tracked excavator \\| \\d+ seconds? \\| 5 t, with operator.*"));
        click(view, R.id.btn_enquire);   // the owner's Edit
        View form = AppHost.launch(Accounts.started(AddMachineryProfileActivity.class)).getWindow().getDecorView();
        waitUntil(() -> ((TextView) form.findViewById(R.id.edit_machinery_name)).getText().length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinner_visibility)).getSelectedItemPosition());
    }

    /** My profiles (/mpr): the user's business page shows in the list. */
    @Test
    public void myProfilesListsTheBusiness() throws Exception {
        Owner.businessPage("Harbour Bakery", Business.BUSINESS_OTHER);
        View view = AppHost.launch(new Intent(context, MyProfilesActivity.class)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Harbour Bakery"), 20000);
    }

    /**
     * Opened without an id, as for a new profile, the machinery form loads and is filled from the account; once the
     * daily refresh has stored the machinery categories, part of a category's name typed in the category field suggests
     * the category, and the pick fills the field.
     */
    @Test
    public void addMachineryProfileWithoutId() throws Exception {
        new UpdateXRef().onReceive(context, new Intent(context, UpdateXRef.class));
        waitUntil(() -> xRefTable.isMachineCategoryUpdated(context), 20000);
        Activity add = AppHost.launch(new Intent(context, AddMachineryProfileActivity.class).putExtra("csMachineryName", ""));
        TextView email = add.findViewById(R.id.edit_machinery_email);
        waitUntil(() -> email.getText().length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        AutoCompleteTextView category = add.findViewById(R.id.edit_machinery_category);
        category.requestFocus();
        category.setText("Earth");
        waitUntil(() -> category.getAdapter().getCount() > 0, 20000);
        AppHost.pick(category, 0);
        assertEquals("Earthmoving", category.getText().toString());
    }

    /** Worker profile (/awo2, /vwp): the form loads; with a description, a picked place and a visibility it saves. */
    @Test
    public void addAndViewWorkerProfile() throws Exception {
        View form = AppHost.launch(new Intent(context, AddWorkerProfileActivity.class).putExtra("csWorkerID", "")).getWindow().getDecorView();
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        type(form, R.id.edit_worker_description, "Painter, 10 years");
        pickPlace(form.findViewById(R.id.edit_autocomplete_location), "Sydney");
        Owner.choose(form, R.id.spinner_visibility, 1);
        saveAndView(form, R.id.btn_save_profile, ConfirmProfileActivity.class, R.id.view_profile_layout, ViewWorkerProfileActivity.class, "Painter, 10 years");
    }

    /**
     * v1 business profile edit (/abu): on the v1 business screen the owner opens the settings and taps Edit business
     * details; the form loads the profile's fields, the owner renames it and saves, and the business screen shows the new name.
     */
    @Test
    public void editBusinessProfile() throws Exception {
        String id = Owner.businessPage("Harbour Bakery", Business.BUSINESS_OTHER);
        View view = AppHost.launch(new Intent(context, ViewBusinessProfileActivity.class).putExtra("csBusinessID", id)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Harbour Bakery"), 20000);
        click(view, R.id.btn_enquire);   // the owner's settings
        click(AppHost.launch(Accounts.started(BusinessProfileSettingsActivity.class)).getWindow().getDecorView(), R.id.btn_edit_business_detail);
        View form = AppHost.launch(Accounts.started(AddBusinessProfileActivity.class)).getWindow().getDecorView();
        TextView description = form.findViewById(R.id.edit_business_description);
        waitUntil(() -> description.getText().toString().equals("Harbour Bakery of Sydney") && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertEquals("Harbour Bakery", ((TextView) form.findViewById(R.id.edit_business_name)).getText().toString());
        type(form, R.id.edit_business_name, "Harbour Bakery & Cafe");
        pickPlace(form.findViewById(R.id.edit_business_address), "Sydney");   // the wizard's business has no address yet
        saveAndView(form, R.id.btn_save_profile, ConfirmBusinessProfile.class, R.id.view_business_layout, ViewBusinessProfileActivity.class, "Harbour Bakery & Cafe");
    }

    /**
     * v1 business profile status (/activate, /vbp): the owner deactivates the business in its settings and, back on the
     * reloaded business screen, reads Deactivated; activating it again and coming back, the label is gone.
     */
    @Test
    public void reactivateBusinessProfile() throws Exception {
        String id = Owner.businessPage("Harbour Bakery", Business.BUSINESS_OTHER);
        View view = AppHost.launch(new Intent(context, ViewBusinessProfileActivity.class).putExtra("csBusinessID", id)).getWindow().getDecorView();
        TextView status = view.findViewById(R.id.text_entity_status);
        waitUntil(() -> texts(view).contains("Harbour Bakery"), 20000);
        for (int toggle = 0; toggle < 2; toggle++) {
            click(view, R.id.btn_enquire);   // the owner's settings
            click(AppHost.launch(Accounts.started(BusinessProfileSettingsActivity.class)).getWindow().getDecorView(), R.id.img_activate);
            waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
            AppHost.back();
            waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);   // the business screen has reloaded
            if (toggle == 0) assertEquals(texts(view), context.getString(R.string.id_de_activated), status.isShown() ? status.getText().toString() : "");
        }
        assertFalse(texts(view), status.isShown());
    }

    /** v1 event status (/activate, /vev): the same checks on the event screen, through the owner's Edit. */
    @Test
    public void reactivateEvent() throws Exception {
        String id = Owner.postEvent("Jazz night", "Live band").getIntent().getStringExtra("csEventID");
        View view = AppHost.launch(new Intent(context, ViewEventActivity.class).putExtra("csEventID", id)).getWindow().getDecorView();
        TextView status = view.findViewById(R.id.text_entity_status);
        waitUntil(() -> texts(view).contains("Jazz night"), 20000);
        for (int toggle = 0; toggle < 2; toggle++) {
            click(view, R.id.btn_enquire);   // the owner's Edit
            View form = AppHost.launch(Accounts.started(AddEventActivity.class)).getWindow().getDecorView();
            waitUntil(() -> form.findViewById(R.id.img_activate).isShown() && !(AppHost.dialog() instanceof ProgressDialog), 20000);
            click(form, R.id.img_activate);
            waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
            AppHost.back();
            waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);   // the event screen has reloaded
            if (toggle == 0) assertEquals(texts(view), context.getString(R.string.id_de_activated), status.isShown() ? status.getText().toString() : "");
        }
        assertFalse(texts(view), status.isShown());
    }

    /** Item for rent (saved through /addpost, viewed through /vri): the same checks; the saved post opens on its view screen, at its place. */
    @Test
    public void addAndViewItemForRent() throws Exception {
        Activity add = AppHost.launch(new Intent(context, AddItemRentActivity.class).putExtra("csRentItemID", ""));
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        // a new item has no refresh / activate / delete icon and no currency spinner; Save item comes below the photo grid and the PayPal row
        for (int hidden : new int[]{R.id.img_refresh, R.id.img_activate, R.id.img_delete, R.id.spinner_paypal_currency}) assertFalse(add.findViewById(hidden).isShown());
        View saveItem = add.findViewById(R.id.btn_save_item);
        assertTrue(add.findViewById(R.id.draggableGridView).getBottom() <= saveItem.getTop() && add.findViewById(R.id.paypal_layout).getBottom() <= saveItem.getTop());
        type(add.getWindow().getDecorView(), R.id.edit_item_rent_price, "40");
        // price per Hour, picked after Day; PayPal on the form's first open saves with the home currency
        for (int unit : new int[]{1, 0}) Owner.choose(add.getWindow().getDecorView(), R.id.spinner_price_per, unit);
        click(add.getWindow().getDecorView(), R.id.chk_paypal_account);
        type(add.getWindow().getDecorView(), R.id.edit_paypal_email, "max@pay.example");
        for (int tick = 0; tick < 2; tick++) click(add.getWindow().getDecorView(), R.id.chk_paypal_account);   // PayPal unticked (back to the home currency) and ticked again
        View view = save(add, R.id.edit_item_name, "Trailer", R.id.edit_item_description, "Box trailer, 6x4",
                R.id.btn_save_item, ConfirmPostActivity.class, R.id.view_post_layout, ViewRentItemActivity.class);
        assertTrue(texts(view), texts(view).contains("Trailer | 40.00 AUD | /" + context.getString(R.string.id_hour)) && texts(view).contains("Box trailer, 6x4"));
        assertEquals("Sydney, Australia", ((TextView) view.findViewById(R.id.text_address)).getText().toString());   // the place picked on the form
    }

    /** v1 item for rent, photos: a photo picked in the app's gallery is uploaded and fills the grid's first cell. */
    @Test
    public void addPhotoToItemForRent() throws Exception {
        AddItemRentActivity add = (AddItemRentActivity) AppHost.launch(new Intent(context, AddItemRentActivity.class).putExtra("csRentItemID", ""));
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        pickPhoto(add);
        waitUntil(() -> add.mediaInfoList.get(0).csMediumPath.length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
    }

    /**
     * Item for sale (/addpost, /vis): the delivery option picked on the add screen shows on the item's screen, comes
     * back on the owner's edit screen and stays there when the owner saves it again. Each charge field shows only with
     * the option that charges it. PayPal, ticked on the form's first open, saves with the home currency, and a buyer's
     * Add to cart popup shows the PayPal mark.
     */
    @Test
    public void addAndEditItemForSale() throws Exception {
        Activity add = AppHost.launch(new Intent(context, AddItemSaleActivity.class).putExtra("csSaleItemID", ""));
        int[] settingsRow = {R.id.img_refresh, R.id.img_activate, R.id.img_delete};
        for (int icon : settingsRow) assertFalse(add.findViewById(icon).isShown());   // a new item has no refresh / activate / delete row
        assertFalse(add.findViewById(R.id.spinner_visibility_group).isShown());   // nor a group / contact dropdown under visibility
        assertFalse(add.findViewById(R.id.text_retry_upload).isShown());   // nor Retry upload, with no upload tried
        Spinner delivery = add.findViewById(R.id.spinner_delivery_options);
        View countryWide = add.findViewById(R.id.edit_country_wide_charges), international = add.findViewById(R.id.edit_world_wide_charges);
        delivery.setSelection(3);   // country-wide delivery
        waitUntil(() -> countryWide.isShown() && !international.isShown(), 5000);
        delivery.setSelection(2);   // pick-up only
        waitUntil(() -> !countryWide.isShown() && !international.isShown(), 5000);
        type(add.getWindow().getDecorView(), R.id.edit_item_price, "120");
        click(add.getWindow().getDecorView(), R.id.chk_paypal_account);   // PayPal on the form's first open: the save takes the home currency
        type(add.getWindow().getDecorView(), R.id.edit_paypal_email, "max@pay.example");
        String option = String.valueOf(delivery.getSelectedItem()), shown = context.getString(R.string.id_delivery_availability) + ": " + option;
        View view = save(add, R.id.edit_item_name, "Road bike", R.id.edit_item_description, "Barely ridden",
                R.id.btn_save_item, ConfirmPostActivity.class, R.id.view_post_layout, ViewSaleItemActivity.class);
        assertTrue(texts(view), texts(view).contains(shown));
        click(view, R.id.btn_enquire);   // the owner's Edit
        View form = AppHost.launch(Accounts.started(AddItemSaleActivity.class)).getWindow().getDecorView();
        waitUntil(() -> texts(form).contains("Road bike") && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertEquals(option, ((Spinner) form.findViewById(R.id.spinner_delivery_options)).getSelectedItem());
        // the existing item's refresh / activate / delete row shows, the currency row stays hidden (PayPal takes the home currency),
        // and Save item comes after the free item tick and the PayPal row, which holds the PayPal tick and e-mail field
        for (int icon : settingsRow) assertTrue(form.findViewById(icon).isShown());
        assertFalse(form.findViewById(R.id.spinner_paypal_currency).isShown());
        View free = form.findViewById(R.id.chk_free_item), paypal = form.findViewById(R.id.paypal_layout), saveItem = form.findViewById(R.id.btn_save_item);
        assertTrue(paypal.getHeight() >= form.findViewById(R.id.chk_paypal_account).getHeight() + form.findViewById(R.id.edit_paypal_email).getHeight()
                && free.getBottom() <= saveItem.getTop() && paypal.getBottom() <= saveItem.getTop() && form.findViewById(R.id.draggableGridView).getBottom() <= saveItem.getTop());
        View again = saveAndView(form, R.id.btn_save_item, ConfirmPostActivity.class, R.id.view_post_layout, ViewSaleItemActivity.class, "Road bike");
        assertTrue(texts(again), texts(again).contains(shown));
        // a buyer opens the item: its Add to cart popup shows the PayPal mark
        Intent item = ((Activity) again.findViewById(R.id.btn_add_cart).getContext()).getIntent();
        Accounts.signUp("Bea");
        View buyer = AppHost.launch(item).getWindow().getDecorView();
        waitUntil(() -> texts(buyer).contains("Road bike"), 20000);
        click(buyer, R.id.btn_add_cart);
        assertTrue(AppHost.dialog().findViewById(R.id.img_paypal).isShown());
    }

    /** v1 item for sale: a picked place whose details the Places service no longer has still saves, without a position. */
    @Test
    public void saveItemForSaleAtPlaceWithoutDetails() throws Exception {
        View form = AppHost.launch(new Intent(context, AddItemSaleActivity.class).putExtra("csSaleItemID", "")).getWindow().getDecorView();
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        type(form, R.id.edit_item_name, "Desk lamp");
        type(form, R.id.edit_item_description, "Brass, working");
        type(form, R.id.edit_item_price, "25");
        ListView suggestions = new ListView(context);
        suggestions.setAdapter(new ArrayAdapter<>(context, 0, Arrays.asList(new LocationInfo("Old Town, Australia", "closed-place"))));
        ((AutoCompleteTextView) form.findViewById(R.id.edit_autocomplete_location)).getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        Owner.choose(form, R.id.spinner_visibility, 1);
        saveAndView(form, R.id.btn_save_item, ConfirmPostActivity.class, R.id.view_post_layout, ViewSaleItemActivity.class, "Desk lamp");
    }

    /**
     * v1 item for sale without a map position (a classified posted through the wizard without an address): its v1 screen
     * opens once the user's position is known.
     */
    @Test
    public void viewItemForSaleWithoutPosition() throws Exception {
        FragmentActivity add = Owner.start(R.id.add_classifieds_layout, ClassifiedBasicInfoFragment.class, R.id.edit_title, "Red bike", R.id.edit_description, "Barely ridden");
        type(Owner.shown(add, ClassifiedBasicInfoFragment.class), R.id.edit_cost, "120");
        click(Owner.shown(add, ClassifiedBasicInfoFragment.class), R.id.text_continue);
        click(Owner.shown(add, ClassifiedPicturesFragment.class), R.id.text_continue);
        for (Class<? extends Fragment> page : Arrays.asList(ClassifiedDeliveryFragment.class, ClassifiedContactDetailFragment.class)) {
            Owner.choose(Owner.shown(add, page), R.id.spinnerVisibility, 1);
            click(Owner.shown(add, page), R.id.text_continue);
        }
        String id = Owner.finish(add, ClassifiedCreatedFragment.class, "Red bike").getIntent().getStringExtra("csSaleItemID");
        View view = AppHost.launch(new Intent(context, ViewSaleItemActivity.class).putExtra("csSaleItemID", id)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Red bike"), 20000);
    }

    /**
     * v1 community profile edit (/vcp): on the v1 community screen, as the v1 panel opens it, the owner taps Edit; the
     * form opens and loads the profile's name and its visibility (the first option, after the prompt). Once the owner
     * has logged in on another phone, the activate switch here shows the server's answer and stays as it was.
     */
    @Test
    public void editCommunityProfile() throws Exception {
        FragmentActivity add = Owner.start(R.id.add_Community_layout, CommunityBasicInfoFragment.class, R.id.edit_name, "Chess club", R.id.edit_description, "Weekly games");
        Owner.choose(Owner.shown(add, CommunityBasicInfoFragment.class), R.id.spinner_community_listing_type, 1);
        click(Owner.shown(add, CommunityBasicInfoFragment.class), R.id.text_continue);
        click(Owner.shown(add, CommunityContactInfoFragment.class), R.id.text_continue);
        Owner.choose(Owner.shown(add, CommunityPrivacyFragment.class), R.id.spinnerVisibility, 1);
        click(Owner.shown(add, CommunityPrivacyFragment.class), R.id.text_continue);
        click(Owner.shown(add, CommunityPicturesFragment.class), R.id.text_continue);
        String id = Owner.finish(add, CommunityCreatedFragment.class, "Chess club").getIntent().getStringExtra("csCommunityID");
        View view = AppHost.launch(new Intent(context, ViewCommunityProfileActivity.class).putExtra("csCommunityID", id)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Chess club"), 20000);
        click(view, R.id.btn_enquire);   // the owner's Edit
        Activity form = AppHost.launch(Accounts.started(AddCommunityProfileActivity.class));
        TextView name = form.findViewById(R.id.edit_community_name);
        waitUntil(() -> name.getText().toString().equals("Chess club") && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinner_visibility)).getSelectedItemPosition());
        TextView activate = form.findViewById(R.id.text_activate);
        String label = activate.getText().toString(), publicKey = AppConstants.appContact.csPublicKey, privateKey = AppConstants.appContact.csPrivateKey;
        assertTrue(Accounts.logIn(AppConstants.appContact.csEmail, Accounts.PASSWORD));   // the other phone: the keys this one holds stop working
        AppConstants.appContact.csPublicKey = publicKey;
        AppConstants.appContact.csPrivateKey = privateKey;
        click(form.getWindow().getDecorView(), R.id.img_activate);
        waitUntil(() -> AppHost.dialog() != null && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertTrue(dialogText(), dialogText().contains("Your login has expired"));
        assertEquals(label, activate.getText().toString());
    }

    /**
     * v1 community profile (/aco, /vcp): the user fills name, description, type, place and visibility, saves without
     * photos and activates; the community's screen shows what was filled in, as an active listing.
     */
    @Test
    public void addAndViewCommunityProfile() throws Exception {
        View form = AppHost.launch(new Intent(context, AddCommunityProfileActivity.class).putExtra("csCommunityID", "")).getWindow().getDecorView();
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        type(form, R.id.edit_community_name, "Chess club");
        type(form, R.id.edit_community_description, "Weekly games");
        Owner.choose(form, R.id.spinner_community_type, 1);
        pickPlace(form.findViewById(R.id.edit_autocomplete_location), "Sydney");
        Owner.choose(form, R.id.spinner_visibility, 1);
        View view = saveAndView(form, R.id.btn_save_profile, ConfirmProfileActivity.class, R.id.view_profile_layout, ViewCommunityProfileActivity.class, "Weekly games");
        assertTrue(texts(view), texts(view).startsWith("Chess club | Individual"));
        assertFalse(texts(view), view.findViewById(R.id.text_entity_status).isShown());
    }

    /**
     * v1 job edit (/vjo, /addpost): on the v1 job screen, as the What's Fresh panel of My Home opens it, the owner taps
     * Edit, renames the job, sets its closing date and saves; the job's screen then shows the new name.
     */
    @Test
    public void editJob() throws Exception {
        JobInfo job = ListingSetup.postJob("Roofer");
        View view = AppHost.launch(new Intent(context, ViewJobActivity.class).putExtra("csJobID", job.csId)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Roofer"), 20000);
        click(view, R.id.btn_enquire);   // the owner's Edit
        View form = AppHost.launch(Accounts.started(AddJobActivity.class)).getWindow().getDecorView();
        waitUntil(() -> ((TextView) form.findViewById(R.id.edit_job_name)).getText().length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertFalse(form.findViewById(R.id.text_retry_upload).isShown());   // no upload was tried: no Retry upload line
        assertEquals(context.getString(R.string.id_closing) + ":", ((TextView) form.findViewById(R.id.label_closing_date)).getText().toString());
        type(form, R.id.edit_job_name, "Head roofer");
        Owner.pickDate(form, R.id.layout_date, 7);
        // the form restores the job's visibility (the first option, after the prompt): Save needs no new pick
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinner_visibility)).getSelectedItemPosition());
        saveAndView(form, R.id.btn_save_job, ConfirmPostActivity.class, R.id.view_post_layout, ViewJobActivity.class, "Head roofer");
    }

    /**
     * v1 job photos and description (/vjo): the owner adds a photo and a PDF on Edit and saves; the job's screen shows
     * the photo in its gallery and offers the description, as does the screen the owner opened Edit from, once back on it.
     */
    @Test
    public void addPhotoAndDescriptionToJob() throws Exception {
        JobInfo job = ListingSetup.postJob("Roofer");
        View view = AppHost.launch(new Intent(context, ViewJobActivity.class).putExtra("csJobID", job.csId)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Roofer"), 20000);
        click(view, R.id.btn_enquire);   // the owner's Edit
        AddJobActivity form = (AddJobActivity) AppHost.launch(Accounts.started(AddJobActivity.class));
        waitUntil(() -> ((TextView) form.findViewById(R.id.edit_job_name)).getText().length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        pickPhoto(form);
        waitUntil(() -> form.mediaInfoList.get(0).csMediumPath.length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        click(form.getWindow().getDecorView(), R.id.btn_upload_job);
        click(AppHost.dialog().getWindow().getDecorView(), R.id.img_memory);   // a file on the phone
        File pdf = File.createTempFile("duties", ".pdf");
        shadowOf(form).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("csTempFilePath", pdf.getAbsolutePath()).putExtra("csFileExtension", "pdf"));
        waitUntil(() -> form.documentInfo != null && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        Owner.pickDate(form.getWindow().getDecorView(), R.id.layout_date, 7);
        View again = saveAndView(form.getWindow().getDecorView(), R.id.btn_save_job, ConfirmPostActivity.class, R.id.view_post_layout, ViewJobActivity.class, "Roofer");
        ViewPager gallery = again.findViewById(R.id.view_pager);
        waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1, 20000);
        assertTrue(again.findViewById(R.id.btn_view_desc).isShown());
        View offer = view.findViewById(R.id.btn_view_desc);
        while (AppHost.back() != offer.getContext()) ;   // back on the job's first screen, which loads the job again
        waitUntil(() -> offer.isShown() && !(AppHost.dialog() instanceof ProgressDialog), 20000);
    }

    /**
     * v1 job enquiry and chat: on someone else's job the user taps Enquire, then Message; the new message screen comes
     * with the enquiry written out from the user to the job's owner, and Send with a blank message asks for one. Once
     * sent, Enquire, Message opens the thread in the v1 chat, where the message shows with no "Shared" beside it.
     */
    @Test
    public void enquireOnAJob() throws Exception {
        JobInfo job = ListingSetup.postJob("Fence repair");   // posted by another user, "Owner"
        String max = Accounts.signUp("Max");
        Accounts.newProcess();   // Max's own phone: he logs in, and the app's chat with him
        Accounts.logIn(max, Accounts.PASSWORD);
        waitUntil(() -> WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn, 20000);
        View view = AppHost.launch(new Intent(context, ViewJobActivity.class).putExtra("csJobID", job.csId)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Fence repair") && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        click(view, R.id.btn_enquire);
        click(view, R.id.message_layout);   // no thread yet: a new message
        View message = AppHost.launch(Accounts.started(NewMessageActivity.class)).getWindow().getDecorView();
        assertEquals("Hi, this is Max. I am interested in your post \"Fence repair\" on WorkApp.", ((TextView) message.findViewById(R.id.edit_message)).getText().toString());
        type(message, R.id.edit_message, "   ");   // a blank message is not sent
        click(message, R.id.text_send);
        waitUntil(() -> dialogText().contains(context.getString(R.string.id_empty_message_detail)), 20000);
        type(message, R.id.edit_message, "Is the fence job still open?");
        click(message, R.id.text_send);
        Accounts.started(ChatActivity.class);   // sent: the thread is made and the new message screen closes
        AppHost.back();   // back on the job's screen, which loads the job again
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        click(view, R.id.btn_enquire);
        click(view, R.id.message_layout);
        View list = AppHost.launch(Accounts.started(ViewMessagesActivity.class)).findViewById(R.id.message_list);
        waitUntil(() -> texts(list).contains("Is the fence job still open?"), 20000);
        assertFalse(texts(list), texts(list).contains("Shared"));
    }

    /**
     * v1 event edit (/vev, /addpost): on the v1 event screen the owner taps Edit, the form loads the event, the owner
     * renames it and saves; the event's screen shows the new name, and the next Edit loads it.
     */
    @Test
    public void editEvent() throws Exception {
        String id = Owner.postEvent("Jazz night", "Live band").getIntent().getStringExtra("csEventID");
        View view = AppHost.launch(new Intent(context, ViewEventActivity.class).putExtra("csEventID", id)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains("Jazz night"), 20000);
        // the date line reads "<dd MMM yyyy> from hh:mm AM till hh:mm PM", or for an event crossing midnight GMT its start and end each with their time, joined by " - "
        String when = ((TextView) view.findViewById(R.id.text_event_date)).getText().toString();
        assertTrue(when, when.matches("\\d\\d \\w{3} \\d{4} (" + context.getString(R.string.id_from) + " \\d\\d:\\d\\d [AP]M " + context.getString(R.string.id_till) + "|\\d\\d:\\d\\d [AP]M - \\d\\d \\w{3} \\d{4}) \\d\\d:\\d\\d [AP]M"));
        click(view, R.id.btn_enquire);   // the owner's Edit
        View form = AppHost.launch(Accounts.started(AddEventActivity.class)).getWindow().getDecorView();
        // the form loads the event's name into its name field (the title row shows it from the start)
        waitUntil(() -> ((TextView) form.findViewById(R.id.edit_event_name)).getText().toString().equals("Jazz night") && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        // the existing event's refresh / activate / delete row shows, and Save event follows the PayPal row, which holds the PayPal tick
        for (int icon : new int[]{R.id.img_refresh, R.id.img_activate, R.id.img_delete}) assertTrue(form.findViewById(icon).isShown());
        // the start and end dates show the event's dates inside their rows, the ones that open the date pickers
        for (int[] row : new int[][]{{R.id.layout_start_date, R.id.text_start_date}, {R.id.layout_end_date, R.id.text_end_date}}) assertTrue(form.findViewById(row[1]).getParent() == form.findViewById(row[0]) && ((TextView) form.findViewById(row[1])).length() > 0);
        View paypal = form.findViewById(R.id.paypal_layout);
        assertTrue(paypal.getHeight() >= form.findViewById(R.id.chk_paypal_account).getHeight() && paypal.getBottom() <= form.findViewById(R.id.btn_save_event).getTop());
        type(form, R.id.edit_event_name, "Jazz night live");
        pickPlace(form.findViewById(R.id.edit_autocomplete_location), "Sydney");   // the wizard's event has no address yet
        View again = saveAndView(form, R.id.btn_save_event, ConfirmPostActivity.class, R.id.view_post_layout, ViewEventActivity.class, "Jazz night live");
        click(again, R.id.btn_enquire);   // Edit again: the form loads the new name
        TextView name = AppHost.launch(Accounts.started(AddEventActivity.class)).findViewById(R.id.edit_event_name);
        waitUntil(() -> name.getText().toString().equals("Jazz night live") && !(AppHost.dialog() instanceof ProgressDialog), 20000);
    }

    /**
     * v1 product (/vsi, /apr): a shop's product in Brisbane, saved as the v2 product editor saves it, opens on its v1
     * screen as the What's Fresh panel of My Home opens it, with its name, price and place; the owner's Edit, changed
     * and saved, confirms the product, and the product's screen then shows the change.
     */
    @Test
    public void viewAndEditProduct() throws Exception {
        View view = teapot(Owner.businessPage("Max's Shop", Business.BUSINESS_OTHER, Accounts.brisbane()));
        waitUntil(() -> texts(view).startsWith("Teapot | 30.00 AUD | by Max's Shop | Brisbane, Australia"), 20000);
        click(view, R.id.btn_enquire);   // the owner's Edit
        View form = AppHost.launch(Accounts.started(AddProductActivity.class)).getWindow().getDecorView();
        waitUntil(() -> ((TextView) form.findViewById(R.id.edit_product_name)).getText().length() > 0 && !(AppHost.dialog() instanceof ProgressDialog), 20000);
        type(form, R.id.edit_product_name, "Cast iron teapot");
        click(form, R.id.btn_save_product);
        AppHost.launch(Accounts.started(ConfirmProductAdded.class));
        AppHost.back();   // Back on the confirmation closes it and the form
        AppHost.back();
        waitUntil(() -> texts(view).startsWith("Cast iron teapot | 30.00 AUD"), 20000);
    }

    /** v1 product photo from the camera: the first time, the app asks for the camera and, allowed, opens it. */
    @Test
    public void takeProductPhotoWithCamera() throws Exception {
        Activity add = AppHost.launch(new Intent(context, AddProductActivity.class).putExtra("csBusinessID", "1").putExtra("csProductID", ""));
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        GridView grid = add.findViewById(R.id.draggableGridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // take a photo
        AppHost.allowPermissions(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppHost.nextStarted().getAction());
    }

    /**
     * v1 product of a shop saved without a place (the business wizard lets it stay empty): its v1 screen opens, once
     * the user's position is known, with the product's name and price.
     */
    @Test
    public void viewProductOfShopWithoutPlace() throws Exception {
        View view = teapot(Owner.businessPage("Max's Shop", Business.BUSINESS_OTHER));
        waitUntil(() -> texts(view).startsWith("Teapot | 30.00 AUD"), 20000);
    }

    /** v1 product opened for a shop whose delivery is charged per order: the new product's delivery type reads Per order. */
    @Test
    public void addProductChargedPerOrder() throws Exception {
        Activity add = AppHost.launch(new Intent(context, AddProductActivity.class).putExtra("csBusinessID", "1").putExtra("csProductID", "").putExtra("csDeliveryType", "2"));
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        assertEquals("Per order", ((Spinner) add.findViewById(R.id.spinner_delivery_type)).getSelectedItem());
    }

    /** Help videos (/hlp): the list shows each video's title and length; play hands the video's address to a viewer. */
    @Test
    public void watchHelpVideo() throws Exception {
        Activity help = AppHost.launch(new Intent(context, HelpVideosActivity.class));
        waitUntil(() -> texts(help.getWindow().getDecorView()).contains("How to post a listing | 1:30"), 20000);
        click(help.getWindow().getDecorView(), R.id.play_video);
        Intent video = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=workapp-post-listing", video.getDataString());
    }

    /**
     * On a v1 add screen the user saves an empty form, fills name and description, picks the place, saves without
     * a visibility, picks the first one, saves (without photos) and activates; then views the saved listing from the confirmation.
     */
    private View save(Activity add, int name, String nameText, int description, String descriptionText, int saveButton,
                      Class<? extends Activity> confirmScreen, int viewButton, Class<? extends Activity> viewScreen) throws Exception {
        View form = add.getWindow().getDecorView();
        waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog), 20000);
        click(form, saveButton);
        assertTrue(dialogText(), dialogText().contains(context.getString(R.string.id_please_enter_name_and_description)));
        AppHost.dialog().dismiss();
        type(form, name, nameText);
        type(form, description, descriptionText);
        pickPlace(form.findViewById(R.id.edit_autocomplete_location), "Sydney");
        click(form, saveButton);
        assertTrue(dialogText(), dialogText().contains(context.getString(R.string.id_select_visibility_option_msg)));
        AppHost.dialog().dismiss();
        Owner.choose(form, R.id.spinner_visibility, 1);
        return saveAndView(form, saveButton, confirmScreen, viewButton, viewScreen, nameText);
    }

    /** The user saves the form (without photos) and activates; then views the saved listing, once it shows the text, from the confirmation. */
    private View saveAndView(View form, int saveButton, Class<? extends Activity> confirmScreen, int viewButton,
                             Class<? extends Activity> viewScreen, String shows) throws Exception {
        click(form, saveButton);
        for (int question : new int[]{R.string.id_listing_has_no_additional_image, R.string.id_would_you_like_to_activate_listing})
            if (dialogText().contains(context.getString(question))) yes();
        Activity confirm = AppHost.launch(Accounts.started(confirmScreen));
        click(confirm.getWindow().getDecorView(), viewButton);
        View view = AppHost.launch(Accounts.started(viewScreen)).getWindow().getDecorView();
        waitUntil(() -> texts(view).contains(shows), 20000);
        return view;
    }

    /** Saves a Teapot (30 AUD) in the given shop, as the v2 product editor does, and opens it on the v1 product screen. */
    private View teapot(String shopId) throws Exception {
        Activity screen = AppHost.launch(new Intent(context, Activity.class));
        Business shop = new Business();
        shop.csId = shopId;
        Product product = new Product("", "", "Teapot", "Cast iron", new DeliveryInfo(), "5", "30", "", "", "");
        product.business = shop;
        product.currencyCountry = new Country("1", "AUS", "AU", "Australia", "61", "AUD", "$", "1");
        AddEditProduct save = new AddEditProduct(screen, product);
        save.setListener(new AddEditProduct.AddEditInfoListener() { public void onUpdate(Product saved) { } public void onError(String message) { } });
        save.addInfo();
        waitUntil(() -> product.csId.length() > 0, 20000);
        return AppHost.launch(new Intent(context, ViewShopItemActivity.class).putExtra("csProductID", product.csId)).getWindow().getDecorView();
    }

    /** The user answers the question with its positive button (save anyway, activate). */
    private static void yes() {
        ((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the first cell of the form's photo grid, chooses a photo and picks one in the app's gallery. */
    private static void pickPhoto(Activity form) throws Exception {
        GridView grid = form.findViewById(R.id.draggableGridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // choose a photo
        AppHost.allowPermissions(form);
        shadowOf(form).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedImages", new ArrayList<>(Arrays.asList(AppHost.photo().getAbsolutePath()))));
    }

    /** The user types a place and taps the first suggestion of the location field. */
    private static void pickPlace(AutoCompleteTextView field, String text) throws Exception {
        field.requestFocus();
        field.setText(text);
        waitUntil(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0, 20000);
        AppHost.pick(field, 0);
        AppHost.settle(1000);
    }
}
