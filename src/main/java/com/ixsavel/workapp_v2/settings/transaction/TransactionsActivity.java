/*
 * Shows the user's transaction history as a two-page swipe view, purchases first and sales second,
 * with header buttons, a bottom bar and a side drawer. On create, the pager adapter builds each
 * history fragment when it is first needed, keeps it in a field and wires its load-more callback,
 * and the first page of history is then requested. getTransactionHistory makes an API call whose
 * callbacks push the returned list into the matching fragment field and tell it whether to hide
 * its load button. Each side has its own page counter, which goes up before every load-more
 * request. The enum maps pager positions to pages, and changePage uses it to keep the pager, the
 * title and the button icons in step.
 */
package com.ixsavel.workapp_v2.settings.transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.settings.transaction.classes.Transaction;
import com.ixsavel.workapp_v2.settings.transaction.fragments.PurchaseHistoryFragment;
import com.ixsavel.workapp_v2.settings.transaction.fragments.SalesHistoryFragment;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.List;

import org.json.JSONObject;

public class TransactionsActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    TransactionsActivity myContext;

    View navigation;
    BottomNavigationBar bottomNavigationBar = null;

    DrawerLayout drawer;
    View menu_navigation;

    ImageView btnPurchaseHistory, btnSalesHistory, btnBack;
    TextView textTitle;

    /**
     * The enum values equal the pager positions, 0 and 1, that the adapter, setCurrentItem and
     * fromInteger all use.
     */
    public enum TransactionFragment {
        ePurchaseHistory(0),
        eSalesHistory(1);
        private final int value;

        private TransactionFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any position other than 0 or 1 falls back to purchase history, so fromInteger(5) gives
         * ePurchaseHistory.
         */
        public static TransactionFragment fromInteger(int value) {
            switch (value) {
                case 0:
                    return ePurchaseHistory;
                case 1:
                    return eSalesHistory;
            }
            return ePurchaseHistory;
        }
    }

    PurchaseHistoryFragment purchaseHistoryFragment = null;
    SalesHistoryFragment salesHistoryFragment = null;

    TransactionFragment eTransactionFragment = TransactionFragment.ePurchaseHistory;

    ViewPager fragment_pager;

    /**
     * Both counters start at 1 and only grow, each through its own fragment's load-more callback;
     * switching pages does not reset them.
     */
    int salesPage = 1;
    int purchasePage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transactions);

        // Restored fragments in the pager container are removed before the adapter is set, so
        // getItem runs again and fills the fragment fields and listeners for this instance.
        // commitNow makes each removal take effect at once, so the next findFragmentById call
        // returns a different fragment or null and the loop can end.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.fragment_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        init();
        MenuNavigationInit();

        // The first request asks for page 1 with the tag "All"; the results go to whichever
        // history callbacks TransactionsApiCall invokes.
        getTransactionHistory(purchasePage, "All");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The bar is fetched through the application-level get, so its selection, save flag and
        // listener are applied to this activity again each time it resumes.
        navigationBarInit();
    }

    void init() {
        myContext = this;

        // The layout's pager is a CustomViewPager, and the field keeps it as a plain ViewPager.
        fragment_pager = (CustomViewPager) findViewById(R.id.fragment_pager);

        textTitle = (TextView) findViewById(R.id.textTitle);
        btnPurchaseHistory = findViewById(R.id.btnPurchaseHistory);
        btnSalesHistory = findViewById(R.id.btnSalesHistory);
        btnBack = findViewById(R.id.btnBack);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        fragment_pager.setAdapter(sectionsPagerAdapter);

        btnPurchaseHistory.setOnClickListener(this);
        btnSalesHistory.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // The purchase page is shown first, so only its icon starts in the on state.
        btnPurchaseHistory.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_on, myContext));
    }

    public void navigationBarInit(){
        navigation = (View) findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else
                    drawer.openDrawer(menu_navigation);
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {

            }
        });
    }

    public void MenuNavigationInit(){
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this,myContext,menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * Runs from the adapter's getItem(0) and keeps the instance so the API callbacks can reach it.
     * Load more increments purchasePage before requesting, so the first click from 1 asks for page
     * 2 with the tag "purchases".
     */
    Fragment loadTransationHistoryFragment() {
        purchaseHistoryFragment = new PurchaseHistoryFragment();
        purchaseHistoryFragment.setLoadMoreListener(new PurchaseHistoryFragment.LoadMoreListener() {
            @Override
            public void onLoadMoreClicked() {
                purchasePage++;
                getTransactionHistory(purchasePage, "purchases");
            }
        });
        // Both fragments receive the same intent extras as their arguments.
        purchaseHistoryFragment.setArguments(getIntent().getExtras());
        return purchaseHistoryFragment;
    }

    Fragment loadSalesHistoryFragment() {
        // This mirrors the purchase builder: the first load-more click moves salesPage from 1 to 2
        // and requests it with the tag "sales".
        salesHistoryFragment = new SalesHistoryFragment();
        salesHistoryFragment.setLoadMoreListener(new SalesHistoryFragment.LoadMoreListener() {
            @Override
            public void onLoadMoreClicked() {
                salesPage++;
                getTransactionHistory(salesPage, "sales");
            }
        });
        salesHistoryFragment.setArguments(getIntent().getExtras());
        return salesHistoryFragment;
    }

    /**
     * Both icons are first set to off, and then only the selected page's icon is turned on and its
     * title shown. The pager scrolls smoothly to the enum's value as its position.
     */
    public void changePage() {
        fragment_pager.setCurrentItem(eTransactionFragment.getValue(), true);
        btnSalesHistory.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_dollar_off, myContext));
        btnPurchaseHistory.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_off, myContext));
        if (eTransactionFragment == TransactionFragment.ePurchaseHistory) {
            textTitle.setText(getResources().getString(R.string.id_purchase_transaction));
            btnPurchaseHistory.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_payment_on, myContext));
        } else if (eTransactionFragment == TransactionFragment.eSalesHistory) {
            textTitle.setText(getResources().getString(R.string.id_sales_transaction));
            btnSalesHistory.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_dollar_on, myContext));
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id; the back button goes through the same path as the system
        // back key.
        int id = v.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.btnPurchaseHistory) {
            eTransactionFragment = TransactionFragment.ePurchaseHistory;
            changePage();
        } else if (id == R.id.btnSalesHistory) {
            eTransactionFragment = TransactionFragment.eSalesHistory;
            changePage();
        }
    }

    /**
     * Has a fixed count of two pages; any position other than 0 or 1 gives null.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return loadTransationHistoryFragment();
                case 1:
                    return loadSalesHistoryFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Each call creates its own API object, and its callbacks capture pageNumber. With pageNumber
     * 3 and a totalPage of 3 the fragment is told to hide its load button; with page 2 of 3 it
     * keeps it.
     */
    public void getTransactionHistory(int pageNumber, String tag) {
        TransactionsApiCall transactionsApiCall = new TransactionsApiCall(myContext);
        transactionsApiCall.setTransactionHistoryListener(new TransactionsApiCall.TransactionHistoryListener() {
            @Override
            public void onGetPurchaseHistory(List<Transaction> list, int totalPage) {
                purchaseHistoryFragment.setInitValues(list, isHideLoadButton(pageNumber, totalPage));
            }

            @Override
            public void onGetSalesHistory(List<Transaction> list, int totalPage) {
                salesHistoryFragment.setInitValues(list, isHideLoadButton(pageNumber, totalPage));
            }

            @Override
            public void onGetHistoryFailed() {

            }
        });
        transactionsApiCall.getTransactionHistory(pageNumber, tag);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. On the sales page at position 1 it moves to position 0
        // and refreshes the header. Only at position 0 does it leave the activity.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            if (fragment_pager.getCurrentItem() > 0) {
                eTransactionFragment = TransactionFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
                changePage();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * True once the requested page reaches or passes the total, for example 4 against 3.
     */
    private boolean isHideLoadButton(int cur_page, int totalPage) {
        return cur_page >= totalPage;
    }

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

    }

    @Override
    public void onGetGeoLocationFailed(String errorMessage) {

    }

}
