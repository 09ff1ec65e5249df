package com.ixsavel.workapp_v2.shoping_cart;

import static com.ixsavel.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.ViewRatingActivity;
import com.ixsavel.workapp.ViewSaleItemActivity;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.account.MyPaymentGateways;
import com.ixsavel.workapp_v2.account.PaymentGatewayActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.ListingSetup;
import com.ixsavel.workapp_v2.listing.classified.AddEditClassified;
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.message.Chats;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.workapp_v2.message.fragments.MessagesListFragment;
import com.ixsavel.workapp_v2.settings.AddRatingActivity;
import com.ixsavel.workapp_v2.settings.transaction.TransactionsActivity;
import com.ixsavel.workapp_v2.shoping_cart.checkout.MyCheckoutActivity;
import com.ixsavel.workapp_v3.insight.ListingStatisticsActivity;
import com.ixsavel.xRefData.CommonXRefMethods;
import com.ixsavel.xRefData.xRefTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Buying and selling: a seller's classified with a PayPal account, bought by another user through the
 * cart, the checkout and the payment page; the orders, the ratings after them, and the seller's payment accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private String seller, buyer;

    /**
     * The buyer adds two chairs to the cart, checks out with PayPal and pays on the payment page; the chair, at an
     * address whose country is the code "AUS", is delivered country-wide and internationally, for 5.00 AUD to the
     * buyer's "Australia".
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buyerChecksOutAndPaysOnPaymentPage() throws Exception {
        String id = sellClassified("Garden chair", "25.00", "5.00");
        Accounts.signUp("Bill");
        Activity view = addTwoToCart(id, "Garden chair", "55.00 AUD");
        // the charge shows on one line under its long option, and Check out scrolls onto the host's screen and shows whole there
        View popup = AppHost.dialog().getWindow().getDecorView();
        AppHost.waitUntil(() -> popup.findViewById(R.id.itemDeliveryCharges).getWidth() > 0, 5000);
        assertEquals("5.00 AUD", ((TextView) popup.findViewById(R.id.itemDeliveryCharges)).getText().toString());
        assertEquals(1, ((TextView) popup.findViewById(R.id.itemDeliveryCharges)).getLineCount());
        View checkOut = popup.findViewById(R.id.btn_check_out);
        assertEquals(popup.findViewById(R.id.btn_save).getHeight(), checkOut.getHeight());
        assertTrue(AppHost.bottomOnScreen(checkOut) <= context.getResources().getDisplayMetrics().heightPixels);
        Activity cart = openCheckout(view);
        TextView total = cart.findViewById(R.id.textCartTotal);
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("Cart Total: 55 AUD"));
        checkOut(cart, 0);
        ShadowActivity.IntentForResult pay = waitForResultRequest(cart);
        assertEquals(778, pay.requestCode);
        Activity web = AppHost.launch(pay.intent);
        WebView page = web.findViewById(R.id.webView);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        String html = Accounts.get(pageUrl);
        // the user taps "Pay now"; the web view asks its client before it follows the link
        String payNow = new URL(new URL(pageUrl), Accounts.find(html, "href=\"([^\"]+)\">Pay now")).toString();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, payNow);
        message(context.getString(R.string.id_checkout_order_processed_successfully)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(0);
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("isPaid", false));
        AppHost.answer(cart, pay.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
    }

    /**
     * The same purchase through the v1 screens that My Home's v1 What's Fresh panel opens: the item's Add to cart popup's Check out opens
     * the v1 checkout, whose seller page shows its labels and scrolls to Submit, which places the order, paid to the seller directly.
     */
    @Test
    public void buyerChecksOutThroughV1Checkout() throws Exception {
        String id = sellClassified("Garden chair", "25.00", "5.00");
        Accounts.signUp("Bill");
        Activity view = AppHost.launch(new Intent(context, ViewSaleItemActivity.class).putExtra("csSaleItemID", id));
        AppHost.waitUntil(() -> AppHost.texts(view.getWindow().getDecorView()).contains("Garden chair"), 20000);
        assertTrue(AppHost.texts(view.getWindow().getDecorView()), AppHost.texts(view.getWindow().getDecorView()).contains("Delivery Charges: | Country-wide delivery  5.00 AUD"));
        click(view.getWindow().getDecorView(), R.id.btn_add_cart);
        // the item was not offered with PayPal: its popup has no PayPal mark
        assertTrue(!AppHost.dialog().findViewById(R.id.img_paypal).isShown());
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_check_out);
        Activity cart = AppHost.launch(waitForResultRequest(view).intent);
        AppHost.waitUntil(() -> AppHost.texts(cart.findViewById(R.id.cart_pager)).contains("Garden chair"), 20000);
        String shown = AppHost.texts(cart.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Cart Total: | ") && shown.contains("Seller: | Sella Tester | Date: | ")
                && shown.contains("Quantity: | 1 | ") && shown.contains("Total Value: | 25.00 AUD | Delivery Charges: | 5.00 AUD | Tax Amount: | "));
        // the item was not offered with PayPal on a v1 form: the locked payment method reads paying the seller, and Submit pays so
        Spinner method = cart.findViewById(R.id.spinner_payment_method);
        assertTrue(!method.isEnabled() && method.getSelectedItem().equals(context.getString(R.string.id_pay_directly_to_seller)));
        View submit = cart.findViewById(R.id.btn_submit);
        assertEquals(submit, cart.findViewById(R.id.text_submit).getParent());
        assertTrue(submit.getHeight() > 0 && AppHost.bottomOnScreen(submit) <= context.getResources().getDisplayMetrics().heightPixels);
        click(cart.getWindow().getDecorView(), R.id.btn_submit);
        message(context.getString(R.string.id_checkout_order_processed_successfully));
        // no payment page opens, and the buyer's order reads paying the seller directly
        assertNull(shadowOf(cart).getNextStartedActivityForResult());
        Activity history = AppHost.launch(new Intent(context, TransactionsActivity.class));
        AppHost.waitUntil(() -> AppHost.texts(history.getWindow().getDecorView()).contains("Garden chair"), 20000);
        click(history.getWindow().getDecorView(), R.id.btnTransactionDetail);
        TextView paid = AppHost.launch(AppHost.started(5000)).findViewById(R.id.textPaymentMethod);
        AppHost.waitUntil(() -> paid.getText().toString().equals("Pay the seller directly"), 20000);
    }

    /** The buyer pays the seller directly; both see the order, and the seller marks it completed and paid. */
    @Test
    public void buyerAndSellerSeeTheOrder() throws Exception {
        placeOrder("Bird bath");
        Activity history = AppHost.launch(new Intent(context, TransactionsActivity.class));
        AppHost.waitUntil(() -> AppHost.texts(history.getWindow().getDecorView()).contains("Bird bath"), 20000);
        assertTrue(AppHost.texts(history.getWindow().getDecorView()).contains("Seller: Sella Tester | Date: "));
        assertTrue(Accounts.logIn(seller, Accounts.PASSWORD));
        Activity sales = AppHost.launch(new Intent(context, TransactionsActivity.class));
        click(sales.getWindow().getDecorView(), R.id.btnSalesHistory);
        AppHost.waitUntil(() -> AppHost.texts(sales.getWindow().getDecorView()).contains("Buyer: Bea Tester"), 20000);
        click(sales.getWindow().getDecorView(), R.id.btnTransactionDetail);
        Intent details = AppHost.started(5000);
        Activity order = AppHost.launch(details);
        AppHost.waitUntil(() -> ((TextView) order.findViewById(R.id.textOrderTotal)).getText().toString().equals("50.00 AUD"), 20000);
        assertTrue(AppHost.texts(order.getWindow().getDecorView()).contains("Bea Tester | "));
        ((Spinner) order.findViewById(R.id.spinnerOrderStatus)).setSelection(1);
        ((Spinner) order.findViewById(R.id.spinnerPaymentStatus)).setSelection(1);
        click(order.getWindow().getDecorView(), R.id.btnSave);
        message(context.getString(R.string.id_saved));
        Activity again = AppHost.launch(details);
        AppHost.waitUntil(() -> ((TextView) again.findViewById(R.id.textOrderTotal)).getText().length() > 0, 20000);
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerOrderStatus)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerPaymentStatus)).getSelectedItemPosition());
    }

    /** The checkout turned right after it opens, before the cart and the rates arrive: they show, and Continue goes on to delivery. */
    @Test
    public void turnedCheckoutGoesOnToDelivery() throws Exception {
        String id = sellClassified("Potting bench", "25.00", "0");
        Accounts.signUp("Bert");
        Activity view = addTwoToCart(id, "Potting bench", "50.00 AUD");
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_check_out);
        ActivityController<MyCheckoutActivity> checkout = Robolectric.buildActivity(MyCheckoutActivity.class, waitForResultRequest(view).intent).setup();
        checkout.recreate();   // the device is turned
        Activity cart = checkout.get();
        TextView total = cart.findViewById(R.id.textCartTotal);
        AppHost.waitUntil(() -> total.getText().toString().startsWith("Cart Total: 50 AUD"), 20000);
        cart.findViewById(R.id.btnContinueCheckOut).performClick();
        ViewPager pages = cart.findViewById(R.id.fragment_pager);
        AppHost.waitUntil(() -> pages.getCurrentItem() == 1 && cart.findViewById(R.id.btnBack).isShown(), 5000);
    }

    /** The buyer rates the seller from the chat's rating prompt; the seller rates back from the listing's statistics. */
    @Test
    public void buyerRatesAndSellerRatesBack() throws Exception {
        String id = placeOrder("Bird bath");
        rate(ratingPrompt(), R.id.image_4, "Lovely bath");
        assertTrue(Accounts.logIn(seller, Accounts.PASSWORD));
        OptionType classified = ListingOptions.getClassifiedOption(context);
        Intent statistics = new Intent(context, ListingStatisticsActivity.class).putExtra("csListingId", id).putExtra("csListingName", "Bird bath")
                .putExtra("listingType", classified).putExtra("eListingType", CommonMethods.getEListingType(classified, context).getValue());
        Activity ratings = showRatings(statistics, "Rate Bea | Bea Tester - ");
        assertTrue(AppHost.texts(ratings.getWindow().getDecorView()).contains("Lovely bath"));
        click(ratings.getWindow().getDecorView(), R.id.btnRatting);
        Intent back = AppHost.started(5000);
        assertTrue(back.getBooleanExtra("isRateBack", false));
        rate(back, R.id.image_5, "Prompt payer");
        showRatings(statistics, "Rated Bea | Bea Tester - ");
    }

    /** The stars on the listing open its ratings: the buyer's stars and comment. */
    @Test
    public void listingShowsItsRatings() throws Exception {
        String id = placeOrder("Bird bath");
        rate(ratingPrompt(), R.id.image_4, "Lovely bath");
        Activity view = AppHost.launch(ListingOptions.getViewListingIntent(id, "Bird bath", ListingOptions.getClassifiedOption(context), context));
        AppHost.waitUntil(() -> AppHost.texts(view.getWindow().getDecorView()).contains("Teak, hardly used") && view.findViewById(R.id.ratingLayout).isShown(), 20000);
        click(view.getWindow().getDecorView(), R.id.ratingLayout);
        Activity ratings = AppHost.launch(Accounts.started(ViewRatingActivity.class));
        AppHost.waitUntil(() -> AppHost.texts(ratings.getWindow().getDecorView()).contains("Bird bath | 1 reviews | Bea Tester | "), 20000);
        assertTrue(AppHost.texts(ratings.getWindow().getDecorView()).contains("Lovely bath"));
    }

    /** In the account settings the seller adds a PayPal account; the merchant e-mail is checked first. */
    @Test
    public void sellerAddsPaymentGatewayInAccountSettings() throws Exception {
        Accounts.startApp();
        Accounts.signUp("Paula");
        Activity settings = AppHost.launch(new Intent(context, AccountSettingActivity.class));
        click(settings.getWindow().getDecorView(), R.id.btnPayment);
        click(settings.getWindow().getDecorView(), R.id.btnAddListing);
        Activity screen = AppHost.launch(waitForResultRequest(settings).intent);
        Spinner gateways = screen.findViewById(R.id.spinner_PaymentGatewayType);
        AppHost.waitUntil(() -> gateways.getCount() > 0, 20000);
        assertEquals("PayPal", ((EditText) screen.findViewById(R.id.nicknamePaymentGateway)).getText().toString());
        String[][] cases = {{"", "id_add_merchantid"}, {"shop@pay", "id_email_enter_valid_for_mechant_id"}};
        for (String[] c : cases) {
            ((EditText) screen.findViewById(R.id.merchantEmail)).setText(c[0]);
            click(screen.getWindow().getDecorView(), R.id.imageTick);
            message(context.getString(context.getResources().getIdentifier(c[1], "string", context.getPackageName()))).dismiss();
        }
        ((EditText) screen.findViewById(R.id.merchantEmail)).setText("shop@pay.example");
        click(screen.getWindow().getDecorView(), R.id.imageTick);
        AppHost.waitUntil(screen::isFinishing, 20000);
        AppHost.back();
        AppHost.waitUntil(() -> AppHost.texts(settings.getWindow().getDecorView()).contains("shop@pay.example"), 20000);
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("PayPal | PayPal - AUD"));
    }

    /** A seller's chair in the buyer's order, paid to the seller directly; the buyer stays logged in. Returns the listing id. */
    private String placeOrder(String name) throws Exception {
        String id = sellClassified(name, "25.00", "0");
        buyer = Accounts.signUp("Bea");
        Activity cart = openCheckout(addTwoToCart(id, name, "50.00 AUD"));
        checkOut(cart, 1);
        message(context.getString(R.string.id_checkout_order_processed_successfully)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(0);
        assertTrue(cart.isFinishing());
        return id;
    }

    /** The buyer opens the chat with the seller from the inbox and taps the rating prompt that came after the order. */
    private Intent ratingPrompt() throws Exception {
        // the buyer logs in on a phone of her own, and the app's chat connection with it
        Chats.restartApp();
        assertTrue(Accounts.logIn(buyer, Accounts.PASSWORD));
        AppHost.waitUntil(() -> WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn, 20000);
        Activity inbox = AppHost.launch(new Intent(context, MessagesActivity.class));
        ViewGroup threads = AppHost.page(inbox, MessagesListFragment.class).findViewById(R.id.recycleListing);
        AppHost.waitUntil(() -> AppHost.texts(threads).contains("Sella Tester"), 20000);
        ListingSetup.childWith(threads, "Sella Tester").performClick();
        Activity chat = AppHost.launch(AppHost.started(5000));
        ViewGroup messages = chat.findViewById(R.id.recyclerView);
        AppHost.waitUntil(() -> AppHost.texts(messages).contains("Tap here to rate Sella Tester."), 20000);
        ListingSetup.childWith(messages, "Tap here to rate Sella Tester.").performClick();
        Intent rating = AppHost.started(5000);
        assertEquals(AddRatingActivity.class.getName(), rating.getComponent().getClassName());
        return rating;
    }

    /** On the rating screen the user taps a star, writes a comment and saves. */
    private static void rate(Intent screen, int star, String comment) throws Exception {
        Activity rating = AppHost.launch(screen);
        click(rating.getWindow().getDecorView(), star);
        ((EditText) rating.findViewById(R.id.edit_rating_comments)).setText(comment);
        click(rating.getWindow().getDecorView(), R.id.btn_rate_save);
        AppHost.waitUntil(rating::isFinishing, 20000);
    }

    /** The listing's statistics, ratings page, once it shows the text. */
    private static Activity showRatings(Intent statistics, String text) throws Exception {
        Activity ratings = AppHost.launch(statistics);
        click(ratings.getWindow().getDecorView(), R.id.btnRatings);
        AppHost.waitUntil(() -> AppHost.texts(ratings.getWindow().getDecorView()).contains(text), 20000);
        return ratings;
    }

    /** The seller signs up, adds a PayPal account and posts a classified with country-wide and international delivery, country-wide at that charge; returns its id. */
    private String sellClassified(String name, String price, String charge) throws Exception {
        Accounts.startApp();
        seller = Accounts.signUp("Sella");
        addGateway("shop@pay.example");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<OptionType> gateways = new ArrayList<>();
        MyPaymentGateways mine = new MyPaymentGateways(host);
        mine.setOnGetPaymentGateway(gateways::addAll);
        mine.getMyPaymentGateWays();
        AppHost.waitUntil(() -> !gateways.isEmpty(), 20000);
        Classified classified = new Classified();
        classified.csName = name;
        classified.csDescription = "Teak, hardly used";
        classified.csCost = price;
        classified.csListingLanguage = "en";
        classified.addressInfo = new AddressInfo();
        classified.addressInfo.csCountry = "AUS";
        classified.addressInfo.csCity = "Sydney";
        classified.addressInfo.csLatitude = "-33.87";
        classified.addressInfo.csLongitude = "151.21";
        classified.currencyCountry = CommonMethods.getSelectedCountry("1", host);
        classified.deliveryInfo = new DeliveryInfo(CommonXRefMethods.getDeliveryChargeOptionInd(AppConstants.COUNTRY_WIDE_INTERNATIONAL, host),
                CommonXRefMethods.getDeliveryTypeInd("1", host), charge, "0");
        classified.visibilityOption = xRefTable.getProfileVisibilityList(host).get(0);
        classified.selectedBusiness = new OptionType("", "");
        classified.contactInfo = new ContactInfo();
        classified.userPaymentGateway = gateways.get(0);
        AddEditClassified save = new AddEditClassified(host, classified);
        String[] error = {null};
        save.setListener(new AddEditClassified.AddEditInfoListener() {
            public void onError(String csError) {
                error[0] = csError;
            }
            public void onUpdate(Classified saved) {
            }
        });
        save.addEditInfo();
        AppHost.waitUntil(() -> classified.csId.length() > 0 || error[0] != null, 20000);
        assertTrue(error[0], classified.csId.length() > 0);
        return classified.csId;
    }

    /** The seller's way to add a payment account: the payment gateway screen, PayPal with the merchant e-mail. */
    private void addGateway(String merchant) throws Exception {
        Activity screen = AppHost.launch(new Intent(context, PaymentGatewayActivity.class));
        Spinner gateways = screen.findViewById(R.id.spinner_PaymentGatewayType);
        AppHost.waitUntil(() -> gateways.getCount() > 0, 20000);
        ((EditText) screen.findViewById(R.id.merchantEmail)).setText(merchant);
        click(screen.getWindow().getDecorView(), R.id.imageTick);
        AppHost.waitUntil(screen::isFinishing, 20000);
    }

    /** The buyer opens the listing and in its Add to cart popup adds a second one, which comes to that subtotal; returns the listing's screen. */
    private Activity addTwoToCart(String id, String name, String subTotal) throws Exception {
        Activity view = AppHost.launch(ListingOptions.getViewListingIntent(id, name, ListingOptions.getClassifiedOption(context), context));
        AppHost.waitUntil(() -> view.findViewById(R.id.btnAddToCart).isShown(), 20000);
        view.findViewById(R.id.btnAddToCart).performClick();
        Dialog popup = AppHost.dialog();
        popup.findViewById(R.id.imagePlus).performClick();
        assertEquals(subTotal, ((TextView) popup.findViewById(R.id.textSubTotal)).getText().toString());
        return view;
    }

    /** The buyer taps the popup's Check out; returns the loaded checkout. */
    private Activity openCheckout(Activity view) throws Exception {
        click(AppHost.dialog().getWindow().getDecorView(), R.id.btn_check_out);
        ShadowActivity.IntentForResult checkout = waitForResultRequest(view);
        Activity cart = AppHost.launch(checkout.intent);
        TextView total = cart.findViewById(R.id.textCartTotal);
        AppHost.waitUntil(() -> total.getText().toString().startsWith("Cart Total"), 20000);
        return cart;
    }

    /** Goes on from the overview to delivery and payment, picks the payment method and checks out. */
    private static void checkOut(Activity cart, int paymentMethod) throws InterruptedException {
        cart.findViewById(R.id.btnContinueCheckOut).performClick();
        cart.findViewById(R.id.btnContinueCheckOut).performClick();
        ((Spinner) cart.findViewById(R.id.spinnerPaymentGateway)).setSelection(paymentMethod);
        AppHost.settle(0);   // the pick reaches the app once the spinner is laid out
        cart.findViewById(R.id.btnContinueCheckOut).performClick();
    }

    /** Waits for the app's message box with the text. */
    static AlertDialog message(String text) throws Exception {
        AppHost.waitUntil(() -> AppHost.dialog() instanceof AlertDialog && !(AppHost.dialog() instanceof ProgressDialog)
                && AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(text), 20000);
        return (AlertDialog) AppHost.dialog();
    }

    /** The next screen of the app the activity starts for a result (system prompts, such as for permissions, pass by). */
    private static ShadowActivity.IntentForResult waitForResultRequest(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] next = {null};
        AppHost.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null, 20000);
        return next[0];
    }
}
