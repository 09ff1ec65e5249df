/*
 * Drives a three-page checkout (overview, delivery, payment) for one seller's cart inside a
 * ViewPager. On create it makes sure the country and payment-gateway reference lists are loaded,
 * one after the other, and then fetches the seller's cart and currency rates through MyCheckout.
 * The activity holds the working WACart in waCart. Each page fragment receives it through
 * setInitValues and hands back an updated cart through onContinueButtonPressed, after which
 * changePage moves the pager to the page stored in eCartFragment. Saving posts the cart and stays
 * on screen, while checking out posts it and then either opens a WebViewActivity payment page or
 * shows a success dialog, returning RESULT_OK once the order is confirmed.
 */
package com.ixsavel.workapp_v2.shoping_cart.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WebViewActivity;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.shoping_cart.MyCheckout;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;
import com.ixsavel.workapp_v2.shoping_cart.classes.WAOrderItem;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCheckoutActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Set to this activity at the start of init; the listeners, fragments and helpers below all
     * use it as their context, so init must run before anything that reads it.
     */
    MyCheckoutActivity myContext;
    TextView textCartTotal;
    TextView idCartTotal;
    double nCartTotal;
    double nItemUnitPrice;

    ViewPager fragment_pager;
    ImageView btnBack;
    ImageView btnOverview,btnDelivery,btnPayment;

    LinearLayout btnContinueCheckOut;
    LinearLayout btnSaveCheckout;

    CheckoutOverviewFragment checkoutOverviewFragment = null;
    CheckoutPaymentFragment checkoutPaymentFragment = null;
    CheckoutDeliveryFragment checkoutDeliveryFragment = null;
    xRefTable xRefTableObject;
    String  csSellerID = "", csSellerType = "";
    MyCheckout myCheckout;
    WACart waCart;
    /**
     * Maps a currency code to the rate that item prices and delivery charges in that currency are
     * multiplied by to get the cart total; replaced wholesale when MyCheckout reports rates.
     */
    HashMap<String, Double> currencyRate = new HashMap<String, Double>();
    int CHECKOUT_SELLER_REMOVED_INTENT = 5;

    /**
     * Ordinals 0 to 2 match the pager positions of the three pages; eSave and eCheckOut have no
     * page, and changePage ignores them.
     */
    public enum CartFragment {
        eOverview(0),
        eDelivery(1),
        ePayment(2),
        eSave(3),
        eCheckOut(4);

        private final int value;
        CartFragment(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Any value outside 0 to 4 falls back to eOverview; for example, going back from position
         * 0 gives -1, which maps to eOverview.
         */
        public static CartFragment fromInteger(int x) {
            switch(x) {
                case 0:
                    return eOverview;
                case 1:
                    return eDelivery;
                case 2:
                    return ePayment;
                case 3:
                    return eSave;
                case 4:
                    return eCheckOut;
            }
            return eOverview;
        }
    }

    /**
     * Target page; it is set before a page change is requested, and changePage reads it to decide
     * where the pager goes and which step icon is lit.
     */
    CartFragment eCartFragment = CartFragment.eOverview;

    View navigation;
    BottomNavigationBar bottomNavigationBar = null;
    DrawerLayout drawer;
    View menu_navigation;
    MenuNavigationPanel menuNavigationPanel;

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // SellerID and SellerType select whose cart is checked out; an empty or null seller ID
        // makes GetCheckOutData skip the fetch.
        Bundle extras = getIntent().getExtras();
        csSellerID = extras.getString("SellerID");
        csSellerType = extras.getString("SellerType");

        // init comes first because MenuNavigationInit passes myContext, which init assigns.
        init();
        MenuNavigationInit();
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The drawer is locked closed against swipes, so this menu button is the only way
                // it opens here; openDrawer still works under that lock mode.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eBottom) {}
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locking it closed stops edge swipes from opening the menu; it is toggled from the bottom
        // bar instead.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this,myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void init()
    {
        // Assigned before anything else, since the xRefTable object and the pager's fragments
        // built below use it.
        myContext = this;

        textCartTotal = (TextView) findViewById(R.id.textCartTotal);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        fragment_pager = ((CustomViewPager) findViewById(R.id.fragment_pager));
        btnOverview = (ImageView) findViewById(R.id.btnOverview);
        btnDelivery = (ImageView) findViewById(R.id.btnDelivery);
        btnPayment = (ImageView) findViewById(R.id.btnPayment);

        btnContinueCheckOut = (LinearLayout) findViewById(R.id.btnContinueCheckOut);
        btnSaveCheckout = (LinearLayout) findViewById(R.id.btnSaveCheckout);


        btnBack.setOnClickListener(this);
        btnOverview.setOnClickListener(this);
        btnDelivery.setOnClickListener(this);
        btnPayment.setOnClickListener(this);
        btnSaveCheckout.setOnClickListener(this);
        btnContinueCheckOut.setOnClickListener(this);

        waCart = new WACart();

        // Built with the activity's fragment manager, so pages come from getItem, or from
        // instantiateItem when the manager restores them.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        fragment_pager.setAdapter(mSectionsPagerAdapter);

        xRefTableObject = new xRefTable(myContext);
        // The listener is in place before populateCountryList so the first reply is routed. Each
        // reply is told apart by the key it holds: a country reply triggers the gateway step, and
        // a gateway reply triggers the cart fetch.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {
                if (response.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, response);
                    populatePaymentGatewayList();
                }
                else if (response.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                    xRefTable.updatePaymentGatewayList(myContext, response);
                    GetCheckOutData();
                }
            }
        });
        populateCountryList();
    }

    /**
     * First link of the load chain. It fetches countries only if the stored list is not yet
     * updated, otherwise it moves straight on to the gateway list, so GetCheckOutData is reached
     * either way.
     */
    public void  populateCountryList()
    {
        if (xRefTable.isCountryListUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        }
        else
            populatePaymentGatewayList();
    }

    /**
     * Same pattern as the country step: it fetches only when needed, then continues to
     * GetCheckOutData directly or through the xRefTable listener.
     */
    public void populatePaymentGatewayList()
    {
        if (xRefTable.isPaymentGatewayListUpdated(myContext) == false) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        }
        else
            GetCheckOutData();
    }


    /**
     * Requires a non-empty seller ID. onUpdate replaces the cart and shows the overview page;
     * onGetCurrencyRates stores the rates, passes them to the overview fragment and recomputes the
     * total.
     */
    public void GetCheckOutData() {
        if(csSellerID!=null && csSellerID.length() > 0)
        {
            myCheckout = new MyCheckout(myContext);
            myCheckout.setListener(new MyCheckout.MyCheckOutListener() {
                @Override
                public void onUpdate(WACart getWACart) {
                    waCart = getWACart;
                    eCartFragment = CartFragment.eOverview;
                    changePage();
                }

                @Override
                public void onGetCurrencyRates(HashMap<String, Double> rates) {
                    currencyRate = rates;
                    checkoutOverviewFragment.updateCurrencyRates(currencyRate);
                    updateCartTotalOnload();
                }
            });
            myCheckout.getCheckoutInfo(csSellerID,csSellerType);
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard first so a half-typed field does not cover the page that is about to
        // appear.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (view.getId())
        {
            case R.id.btnBack:
                // Steps back one position; on the first page this resolves to eOverview through
                // the fromInteger fallback.
                eCartFragment = CartFragment.fromInteger(fragment_pager.getCurrentItem()-1);
                changePage();
                break;

            case R.id.btnOverview:
                // A tap on the step already shown does nothing. Otherwise the target is stored and
                // the current page is asked for its updated cart; the pager moves when a
                // fragment's continue callback calls changePage.
                if (fragment_pager.getCurrentItem() != CartFragment.eOverview.getValue()) {
                    eCartFragment = CartFragment.eOverview;
                    getCurrentCartFromFragment();
                }
                break;

            case R.id.btnDelivery:
                if (fragment_pager.getCurrentItem() != CartFragment.eDelivery.getValue()) {
                    eCartFragment = CartFragment.eDelivery;
                    getCurrentCartFromFragment();
                }
                break;

            case R.id.btnPayment:
                if (fragment_pager.getCurrentItem() != CartFragment.ePayment.getValue()) {
                    eCartFragment = CartFragment.ePayment;
                    getCurrentCartFromFragment();
                }
                break;

            case R.id.btnContinueCheckOut:
                // This checks the stored target, not the pager position, so continuing while the
                // payment step is the target starts the real checkout rather than moving on.
                if (eCartFragment == CartFragment.ePayment)
                {
                    //do checkout
                    instantCheckOut();
                }
                else {
                    // Next position after the current one; from payment this would give eSave, but
                    // that case is handled above.
                    eCartFragment = CartFragment.fromInteger(fragment_pager.getCurrentItem()+1);
                    getCurrentCartFromFragment();
                }
                break;

            case R.id.btnSaveCheckout:
                //save
                saveCheckOut();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then steps to the previous page, and leaves the
        // activity only from the first page.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else if (fragment_pager.getCurrentItem() > 0)
        {
            eCartFragment = CartFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
            changePage();
        }
        else
            super.onBackPressed();
    }

    /**
     * Only the fragment shown in the pager is asked. The payment page also reloads its gateway
     * list before reporting its cart; nothing is asked when the position is outside the three
     * pages.
     */
    public void getCurrentCartFromFragment() {
        if (fragment_pager.getCurrentItem() == CartFragment.eOverview.getValue()) {
            checkoutOverviewFragment.getUpdatedCartFromOverView();
        }
        if (fragment_pager.getCurrentItem() == CartFragment.eDelivery.getValue()) {
            checkoutDeliveryFragment.getUpdatedCartFromDelivery();
        } else if (fragment_pager.getCurrentItem() == CartFragment.ePayment.getValue()) {
            checkoutPaymentFragment.getPaymentGatewayList();
            checkoutPaymentFragment.getUpdatedCartFromPayment();
        }
    }

    //fragment loading
    public Fragment loadOverviewFragment() {
        // The fragment instance is created once and reused. Every call rebinds the current cart,
        // the listener and the intent extras, which is why instantiateItem can call this for a
        // restored fragment.
        if (checkoutOverviewFragment == null)
            checkoutOverviewFragment = new CheckoutOverviewFragment();
        checkoutOverviewFragment.setInitValues(waCart);
        checkoutOverviewFragment.setListener(new CheckoutOverviewFragment.OnFragmentInteractionListener() {

            @Override
            public void onSellerRemoved(String sellerId) {
                // The result tells the caller which seller was removed; the activity finishes at
                // once with RESULT_OK.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isSellerRemoved", true);
                returnIntent.putExtra("SellerId", sellerId);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onContinueButtonPressed(WACart cart) {
                // Stores the fragment's cart and moves to the page already set in eCartFragment.
                waCart = cart;
                changePage();
            }

            @Override
            public void onUpdateCartTotal(String nTotal) {
                updateCartTotal(nTotal);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        checkoutOverviewFragment.setArguments(getIntent().getExtras());
        return checkoutOverviewFragment;
    }

    public void updateCartTotal(String nCartTotal) {
        // For example, a total of "36" with currency code USD shows "Cart Total: 36 USD" followed
        // by the approx string resource.
        textCartTotal.setText("Cart Total: "+ nCartTotal +" "+waCart.csCurrencyCode + " "+getResources().getString(R.string.id_approx));
    }

    public Fragment loadPaymentFragment() {
        // Reused across calls like the overview fragment, so the cart and listener always point at
        // this activity's current state.
        if (checkoutPaymentFragment == null)
            checkoutPaymentFragment = new CheckoutPaymentFragment();
        checkoutPaymentFragment.setInitValues(waCart);
        checkoutPaymentFragment.setListener(new CheckoutPaymentFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(WACart cart) {
                waCart = cart;
                changePage();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });

        checkoutPaymentFragment.setArguments(getIntent().getExtras());
        return checkoutPaymentFragment;
    }


    public Fragment loadDeliveryFragment() {
        // Reused across calls like the overview fragment, so the cart and listener always point at
        // this activity's current state.
        if (checkoutDeliveryFragment == null)
            checkoutDeliveryFragment = new CheckoutDeliveryFragment();
        checkoutDeliveryFragment.setInitValues(waCart);
        checkoutDeliveryFragment.setListener(new CheckoutDeliveryFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(WACart cart) {
                waCart = cart;
                changePage();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        checkoutDeliveryFragment.setArguments(getIntent().getExtras());
        return checkoutDeliveryFragment;
    }


    /**
     * Only targets up to ePayment move the pager; eSave and eCheckOut leave the screen unchanged.
     * The back arrow is hidden on the first page only.
     */
    public void changePage()
    {
        if (eCartFragment.getValue() <= CartFragment.ePayment.getValue())
        {
            if (eCartFragment == CartFragment.eOverview)
            {
                btnBack.setVisibility(View.GONE);
            }
            else
                btnBack.setVisibility(View.VISIBLE);

            fragment_pager.setCurrentItem(eCartFragment.getValue(), true);
            // All three step icons are reset to their off image first, so exactly one is switched
            // on by the branch that matches the target.
            btnOverview.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off,myContext));
            btnDelivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.local_off,myContext));
            btnPayment.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_off,myContext));
            if (eCartFragment == CartFragment.eOverview) {
                // The target page is refreshed with the current cart before its icon lights up;
                // with no cart yet only the icon changes.
                if (waCart != null)
                    checkoutOverviewFragment.updateScreenData(waCart);
                btnOverview.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on,myContext));
            }
            else if (eCartFragment == CartFragment.eDelivery)
            {
                if (waCart != null)
                    checkoutDeliveryFragment.updateScreenData(waCart);
                btnDelivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.local_on,myContext));
            }
            else if (eCartFragment == CartFragment.ePayment)
            {
                if (waCart != null)
                    checkoutPaymentFragment.updateScreenData(waCart);
                btnPayment.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_on,myContext));
            }
        }
    }

    void instantCheckOut() {
        // Asks the payment fragment for its latest cart before posting; the true flag below marks
        // this save as an instant checkout.
        if(checkoutPaymentFragment != null)
        {
            checkoutPaymentFragment.getUpdatedCartFromPayment();
        }
        myCheckout = new MyCheckout(myContext);
        myCheckout.setOnCheckOutListener(new MyCheckout.OnCheckOutListener() {
            @Override
            public void onSaveCheckOut(boolean success) {
                if (success) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void instantCheckOut(boolean success, JSONObject response) {
                // The web payment page opens only when the chosen option is not the pay-to-seller
                // one and the reply carries paymentUrlMini; otherwise the order is treated as done
                // and the success dialog is shown.
                if(!waCart.waSeller.buyerPaymentGateway.csOptionID.equalsIgnoreCase(AppConstants.PAY_TO_SELLER_CHANGED_ID) && response.has("paymentUrlMini")) {
                    try {
                        String paymentURL1 = response.getString("paymentUrlMini");
                        String successUrl = response.getString("successUrl");
                        String cancelUrl = response.getString("cancelUrl");

                        Intent intent1 = new Intent(myContext, WebViewActivity.class);
                        intent1.putExtra("csPaymentURL", paymentURL1);
                        intent1.putExtra("csSuccessURL", successUrl);
                        intent1.putExtra("csCancelURL",  cancelUrl);
                        // The request code is matched in onActivityResult to read the payment outcome.
                        startActivityForResult(intent1, AppConstants.INTENT_CHECKOUT_WEB_VIEW);
                    } catch (JSONException e) {
                        // A reply with paymentUrlMini but without successUrl or cancelUrl lands
                        // here, and no payment page is opened.
                        e.printStackTrace();
                    }
                } else {
                    showSuccessPaymentMessage();
                }
            }

            @Override
            public void onCheckOutFailed() {
                Toast.makeText(myContext, "Failed!", Toast.LENGTH_LONG).show();
            }
        });
        myCheckout.saveCheckOutnew(waCart,true);
    }
    /**
     * Collects the current page's cart and posts it with the false flag. On success only a message
     * box appears and the user stays on the same step.
     */
    void saveCheckOut() {
        myCheckout = new MyCheckout(myContext);
        myCheckout.setOnCheckOutListener(new MyCheckout.OnCheckOutListener() {
            @Override
            public void onSaveCheckOut(boolean success) {
                if (success) {
                    CommonMethods.showMessageBox("","Saved", myContext);
                }
            }

            @Override
            public void instantCheckOut(boolean success, JSONObject response) {

            }

            @Override
            public void onCheckOutFailed() {
                Toast.makeText(myContext, "Failed!", Toast.LENGTH_LONG).show();
            }
        });
        getCurrentCartFromFragment();
        myCheckout.saveCheckOutnew(waCart,false);
    }

    /**
     * getItem runs only when the FragmentManager holds no fragment for a position. Restored
     * fragments are assigned to the fields and bound again in instantiateItem.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the FragmentManager skip getItem, so they are bound here.
            Object item = super.instantiateItem(container, position);
            // The identity check skips rebinding when the pager hands back the fragment already
            // held in the field, so only a restored instance replaces the field and is bound
            // again.
            if (item instanceof CheckoutOverviewFragment && item != checkoutOverviewFragment) {
                checkoutOverviewFragment = (CheckoutOverviewFragment) item;
                loadOverviewFragment();
            } else if (item instanceof CheckoutDeliveryFragment && item != checkoutDeliveryFragment) {
                checkoutDeliveryFragment = (CheckoutDeliveryFragment) item;
                loadDeliveryFragment();
            } else if (item instanceof CheckoutPaymentFragment && item != checkoutPaymentFragment) {
                checkoutPaymentFragment = (CheckoutPaymentFragment) item;
                loadPaymentFragment();
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                {
                    return loadOverviewFragment();
                }

                case 1:
                {
                    return loadDeliveryFragment();
                }

                case 2:
                {
                    return loadPaymentFragment();
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /**
     * Sums, for each order item, price times quantity times its currency's rate, plus the
     * country-wide delivery charge times that rate. For example, qty 2, price 10.5, delivery 3 and
     * rate 1.5 give 31.5 + 4.5 = 36.0. "%.0f" rounds half up to a whole number, so 36.5 would show
     * as 37. The result is stored in the cart and displayed.
     */
    void updateCartTotalOnload() {
        double cartTotal = 0.0;
        for (int nIndex = 0;nIndex < waCart.waSeller.orderItemList.size();nIndex++) {
            WAOrderItem waOrderItem = waCart.waSeller.orderItemList.get(nIndex);
            // Quantity, price and charge are stored as strings, so each is parsed before the
            // arithmetic.
            int qty = Integer.parseInt(waOrderItem.csItemQty);
            double itemPrice = Double.parseDouble(waOrderItem.csItemPrice);
            double deliveryCharges = Double.parseDouble(waOrderItem.deliveryInfo.csCountryWideCharges);
            double currnecyRate = currencyRate.get(waOrderItem.csCurrencyCode);
            double nItemUnitPrice = (itemPrice * qty * currnecyRate);
            cartTotal += nItemUnitPrice;
            cartTotal += (deliveryCharges * currnecyRate);
        }
        String strTotal = String.format("%.0f",Double.valueOf(cartTotal));
        waCart.csCartTotal = strTotal;
        updateCartTotal(waCart.csCartTotal);
    }

    // Activity.RESULT_OK == -1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment web view's request code is handled. The activity finishes only when
        // that screen returned RESULT_OK with isPaid true; a cancelled or unpaid result leaves the
        // user on the payment step.
        if (requestCode == AppConstants.INTENT_CHECKOUT_WEB_VIEW) {
            if (resultCode == RESULT_OK) {
                boolean isPaid = data.getBooleanExtra("isPaid",false);
                if (isPaid) {
                    // The result carries this activity's own starting intent, so the caller gets
                    // back the SellerID and SellerType it sent.
                    setResult(RESULT_OK,getIntent());
                    finish();
                }
            }
        }
    }


    public void showSuccessPaymentMessage() {
        // The theme wrapper gives the dialog the device's light dialog style whatever the activity
        // theme is.
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(getResources().getString(R.string.id_my_cart_checkout))
                .setMessage(getResources().getString(R.string.id_checkout_order_processed_successfully))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing from the OK button returns RESULT_OK with the starting intent,
                        // the same as a confirmed web payment.
                        Intent returnIntent = getIntent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onGetGeoLocation(JSONObject response) {

    }

    @Override
    public void onGetGeoLocationFailed(String csMessage) {

    }


}
