/*
 * Builds the Home tab screen: onCreate sets up the side menu, then the header, the scroll view,
 * the swipe refresh and the listing pager. Each page fragment is created by the adapter with a
 * listener bound to its own page index. Through that listener the page reports its height, an
 * empty result and the end of its server call, which update the pageHeights and isNoListing
 * arrays, the pager size, the search row and the refresh spinner. Reloads go through refreshPage,
 * which is called on a pull-down, on a page change and on return to the screen. The bottom bar is
 * bound on every resume and released on every pause.
 */
package com.ixsavel.workapp_v2.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.home.fragments.BookmarkListingsFragment;
import com.ixsavel.workapp_v2.home.fragments.CartListingsFragment;
import com.ixsavel.workapp_v2.home.fragments.DelegatedListingsFragment;
import com.ixsavel.workapp_v2.home.fragments.MyListingsFragment;
import com.ixsavel.workapp_v2.home.fragments.RateListingsFragment;
import com.ixsavel.workapp_v2.home.views.LockableScrollView;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.shoping_cart.checkout.MyCheckoutActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

/**
 * My Home, the screen of the Home tab. The header (HomeTopView) greets the user, holds the What's
 * Fresh strip and the listing-type icons; below it one pager page per baseHomeList.ListingType, in
 * that order: my listings, delegated listings, cart, bookmarks and ratings. The pages have no
 * scrolling of their own: each reports its height through updatedHeight and the page on show sizes
 * the pager inside the screen's scroll view, whose bottom loads the next page of listings.
 */
public class MyHomeActivity extends GoogleLoginBaseActivity implements View.OnClickListener {

    /**
     * Set at the start of init and used as the Context of dialogs, listeners and intents, so it is
     * null until onCreate has reached init.
     */
    MyHomeActivity myContext;

    /**
     * Created in init. onResume, onPause and onDestroy read its whatsFresh strip, so they depend
     * on init having run in onCreate.
     */
    private HomeTopView homeTopView;
    private ViewPager viewPager;
    private LockableScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View searchLayout;
    private EditText editSearch;

    private DrawerLayout drawer;
    private View menu_navigation;
    private MenuNavigationPanel menuNavigationPanel;
    private BottomNavigationBar bottomNavigationBar = null;

    /**
     * Each field holds the last fragment the adapter built for its page and stays null until then.
     * The code that reaches a page checks for null, or uses isPageReady when the page's view is
     * also needed.
     */
    private MyListingsFragment myListingsFragment = null;
    private DelegatedListingsFragment delegatedListingsFragment = null;
    private CartListingsFragment cartListingsFragment = null;
    private BookmarkListingsFragment bookmarkListingsFragment = null;
    private RateListingsFragment rateListingsFragment = null;

    // Last height reported by each page and whether the page found no listing, by page index
    private final int[] pageHeights = new int[baseHomeList.ListingType.values().length];
    /**
     * Both arrays are indexed by pager position and sized by the number of listing types, as the
     * adapter is. A height of 0 means the page has not reported one yet.
     */
    private final boolean[] isNoListing = new boolean[baseHomeList.ListingType.values().length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView, so the inflated views use
        // it.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);

        // Each start of the screen is written to the app's error log.
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // The side menu comes first: the header's share uses it as the share listener.
        MenuNavigationInit();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume because onPause releases the bar's receiver.
        navigationBarInit();
        // Set to true here and to false in onPause, so the What's Fresh strip has the screen's
        // running state.
        homeTopView.whatsFresh.isActivityRunning = true;
    }

    /**
     * Coming back from a listing, an edit, a checkout or any other screen reloads the page on
     * show, as the listing may have changed there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the page on show is reloaded; any other page is reloaded when it is selected.
        refreshPage(viewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        homeTopView.whatsFresh.isActivityRunning = false;
        // This pairs with navigationBarInit in onResume.
        bottomNavigationBar.unRegisterBroadCastReciver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The What's Fresh strip is released last, after the activity's own teardown.
        homeTopView.whatsFresh.whatsFreshDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, before Back is used for anything else.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else if (isTaskRoot()) {
            // Home is opened as the root of its task, where Back would close the app.
            exitMessage();
        } else {
            // When another screen of the app lies below, Back returns to it as usual.
            super.onBackPressed();
        }
    }

    /**
     * Asks the user before closing the root screen. Yes finishes the activity and No only closes
     * the dialog. If building or showing the dialog throws, the error is printed and Back has no
     * effect.
     */
    public void exitMessage() {
        try {
            // The dialog is themed through a ContextThemeWrapper, so it looks the same whatever
            // the activity's theme is.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    myContext.finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // Assigned first because every listener set up below calls back through myContext.
        myContext = this;

        scrollView = findViewById(R.id.scrollView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        searchLayout = findViewById(R.id.searchLayout);
        editSearch = findViewById(R.id.editSearch);
        viewPager = findViewById(R.id.viewPager);

        TextView textRefreshAll = findViewById(R.id.textRefreshAll);
        // The header's refresh-all label is set from resources here and is not set in the layout.
        textRefreshAll.setText(getResources().getString(R.string.id_refresh_boost));

        // All three taps go to onClick, which tells them apart by view id.
        findViewById(R.id.imageSearch).setOnClickListener(this);
        findViewById(R.id.imageShare).setOnClickListener(this);
        findViewById(R.id.insightsLayout).setOnClickListener(this);

        // The listener is added first: the What's Fresh strip reports its scrolling from the
        // moment HomeTopViewInit starts it.
        homeTopView = new HomeTopView(myContext);
        // The header reports icon taps, refresh-all and the state of its strip's sideways
        // scrolling.
        homeTopView.addListener(new HomeTopView.TopViewListener() {
            @Override
            public void onLoadListing(baseHomeList.ListingType eListingType) {
                // Only the pager is moved here. The page change listener then updates the header
                // buttons, the search row and the height, and loads the page.
                viewPager.setCurrentItem(eListingType.getValue());
            }

            @Override
            public void onRefreshAll() {
                // This has an effect only on the my-listings and delegated pages. See
                // refreshAllListings.
                refreshAllListings();
            }

            @Override
            public void isScrollIdle(boolean isIdle) {
                // The page does not scroll up and down while the strip is being swiped sideways.
                LockableScrollView.setScrollingEnabled(isIdle);
            }
        });
        // Binds the header to its layout, marks the icon of the current listing type, and then
        // writes the greeting and the avatar.
        homeTopView.HomeTopViewInit(findViewById(R.id.homeTopView));
        homeTopView.updateListingButtons();
        updateUserInfo();

        // LockableScrollView calls this listener; loading more is driven only by onBottomRached.
        scrollView.setScrollListener(new LockableScrollView.ScrollListener() {
            @Override
            public void onVerticallScrolled(int l, int t, int oldl, int oldt) {
                // Only the end of the page matters here.
            }

            @Override
            public void onBottomRached() {
                // The scroll view reports its bottom each time it reaches it. The fragment's
                // canLoadMoreListings check in loadMoreListings keeps a repeated call from loading
                // twice.
                loadMoreListings();
            }
        });

        // A pull-down reloads the page on show. The spinner stops in onPageLoaded when that page's
        // call ends, or at once in refreshPage if the page is not built.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage(viewPager.getCurrentItem());
            }
        });

        // Pages kept by the fragment manager from an earlier instance of the screen are dropped,
        // so that the adapter builds them again with their listeners.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof MyListingsFragment || fragment instanceof DelegatedListingsFragment
                    || fragment instanceof CartListingsFragment || fragment instanceof BookmarkListingsFragment
                    || fragment instanceof RateListingsFragment) {
                transaction.remove(fragment);
            }
        }
        // commitNow removes the old pages at once, before setAdapter. FragmentPagerAdapter looks
        // up existing fragments by tag, so a page still attached would be reused without the
        // listener and field that getItem sets.
        transaction.commitNow();
        // The adapter builds each page through the load methods below, which also store the
        // fragment in its field.
        viewPager.setAdapter(new SectionsPagerAdapter(fragmentManager));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change closes the keyboard and empties the search box, since the text in
                // it filtered the page that was on show before.
                CommonMethods.hideSoftKeyboard(myContext);
                editSearch.setText("");
                // Position is used as an index into the enum values, the same mapping the adapter
                // uses in getItem.
                homeTopView.eListingType = baseHomeList.ListingType.values()[position];
                homeTopView.updateListingButtons();
                updateSearchLayout();
                // The new page takes its own last reported height; while that height is 0, the
                // pager keeps its current size.
                updatePagerHeight();
                // My listings load as soon as their page is built; the other pages load when shown.
                if (position != baseHomeList.ListingType.eMyListing.getValue()) {
                    refreshPage(position);
                }
            }
        });
        // Sets the search row for the first page, before any page has reported.
        updateSearchLayout();
    }

    /**
     * Re-bound on every resume, because the bar is shared and onPause releases its receiver.
     */
    public void navigationBarInit() {
        View navigation = findViewById(R.id.navigation);
        // The bar is one shared object for the application. It is pointed at this screen's view
        // and tab each time.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("MY_HOME");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        // Saving is turned off for this screen, so onSaveEdit below has nothing to do.
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The bar's menu tab toggles the drawer, which is the only way to open it while it
                // is locked.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eClickedOption) {
                // Nothing on this screen needs saving.
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed: the drawer opens only from the bar's menu tab.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The panel is built here, before init, and is kept in a field because the share action in
        // onClick uses it as its listener.
        menuNavigationPanel = new MenuNavigationPanel(this, this, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        // Picking an item in the panel closes the drawer through this callback.
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves the search icon, the share icon and the insights row.
        switch (v.getId()) {
            case R.id.imageSearch:
                CommonMethods.hideSoftKeyboard(myContext);
                // The text is trimmed before use, so "  shoes " searches for "shoes", and blank
                // input searches for "".
                searchListings(editSearch.getText().toString().trim());
                break;

            case R.id.imageShare:
                // The share tap is logged as an analytics event under the screen name MY_HOME.
                CommonMethods.addActionPerformedEventOnFlurry("MY_HOME", "Share_WorkApp");
                ShareApp shareApp = new ShareApp(myContext, "", "", "", "", false);
                shareApp.setShareProfileFlag(false);
                // The side menu panel gets the share callbacks, which is why MenuNavigationInit
                // must run before a tap can happen.
                shareApp.setListener(menuNavigationPanel);
                shareApp.openDefaultShare();
                break;

            case R.id.insightsLayout:
                // Insights open as a new screen on top of Home.
                startActivity(new Intent(myContext, InsightsActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Greeting and avatar of the header. The greeting is first set by HomeTopView; the user data of
     * a /myhV3 reply may change both.
     */
    public void updateUserInfo() {
        // A non-empty first name gives the id_hi string, a space and the name, for example "Hi
        // Sam" for the first name Sam. Otherwise the user name is shown without a greeting.
        if (AppConstants.appContact.csFirstName.length() > 0) {
            homeTopView.text_user_name.setText(getResources().getString(R.string.id_hi) + " " + AppConstants.appContact.csFirstName);
        } else {
            homeTopView.text_user_name.setText(AppConstants.appContact.csUserName);
        }
        // The avatar changes only when a thumbnail path exists. With no media or an empty path,
        // the image already shown stays.
        if (AppConstants.appContact.mediaInfo != null && AppConstants.appContact.mediaInfo.csMediaThumb.length() > 0) {
            CommonMethods.ShowImage(myContext, homeTopView.profile_image, AppConstants.appContact.mediaInfo.csMediaThumb);
        }
    }

    /**
     * Search is offered on the my-listings and delegated pages while they have listings.
     */
    private void updateSearchLayout() {
        int position = viewPager.getCurrentItem();
        // For example, a delegated page that reported no listing hides the search row; refreshPage
        // clears the flag and shows the row again until the page reports empty once more.
        boolean isSearchable = (position == baseHomeList.ListingType.eMyListing.getValue()
                || position == baseHomeList.ListingType.eDelegated.getValue()) && !isNoListing[position];
        searchLayout.setVisibility(isSearchable ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty text shows all listings of the page again.
     */
    private void searchListings(String csSearchText) {
        int position = viewPager.getCurrentItem();
        // Pages other than my listings and delegated have no search, so the text is ignored there;
        // so is a page that has not been built yet.
        if (position == baseHomeList.ListingType.eMyListing.getValue() && myListingsFragment != null) {
            myListingsFragment.updateFilteredListing(csSearchText);
        } else if (position == baseHomeList.ListingType.eDelegated.getValue() && delegatedListingsFragment != null) {
            delegatedListingsFragment.updateFilteredListing(csSearchText);
        }
    }

    /**
     * Next page of my or delegated listings when the end of the screen is reached; each fragment
     * decides whether more are available.
     */
    private void loadMoreListings() {
        int position = viewPager.getCurrentItem();
        // Only the two paged lists load more, and only when the fragment says another page exists.
        if (position == baseHomeList.ListingType.eMyListing.getValue() && myListingsFragment != null) {
            if (myListingsFragment.canLoadMoreListings())
                myListingsFragment.loadMoreMyListings();
        } else if (position == baseHomeList.ListingType.eDelegated.getValue() && delegatedListingsFragment != null) {
            if (delegatedListingsFragment.canLoadMoreListings())
                delegatedListingsFragment.loadMoreDelegatedListings();
        }
    }

    /**
     * Refresh-all of the header: the server refreshes every listing of the page, then the page
     * reloads.
     */
    private void refreshAllListings() {
        int position = viewPager.getCurrentItem();
        // Refresh-all is passed only to the my-listings and delegated pages. On the other pages it
        // does nothing.
        if (position == baseHomeList.ListingType.eMyListing.getValue() && myListingsFragment != null) {
            myListingsFragment.MyHomeListing(false, true);
        } else if (position == baseHomeList.ListingType.eDelegated.getValue() && delegatedListingsFragment != null) {
            delegatedListingsFragment.MyHomeListing(false, true);
        }
    }

    /**
     * Reloads one page, if its view is built; a page built later loads itself or is loaded when
     * selected.
     */
    private void refreshPage(int position) {
        // The empty flag is cleared before the reload, so the page must report no listing again
        // for search to stay hidden.
        isNoListing[position] = false;
        updateSearchLayout();
        // A page whose view is built is reloaded with a true flag. If no branch matches, the else
        // stops the spinner, since no onAPICallEnd will come to stop it.
        if (position == baseHomeList.ListingType.eMyListing.getValue() && isPageReady(myListingsFragment)) {
            myListingsFragment.updateScreenData(true);
        } else if (position == baseHomeList.ListingType.eDelegated.getValue() && isPageReady(delegatedListingsFragment)) {
            delegatedListingsFragment.updateScreenData(true);
        } else if (position == baseHomeList.ListingType.eCart.getValue() && isPageReady(cartListingsFragment)) {
            cartListingsFragment.updateScreenData(true);
        } else if (position == baseHomeList.ListingType.eBookmark.getValue() && isPageReady(bookmarkListingsFragment)) {
            bookmarkListingsFragment.updateScreenData(true);
        } else if (position == baseHomeList.ListingType.eRating.getValue() && isPageReady(rateListingsFragment)) {
            rateListingsFragment.updateScreenData(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private boolean isPageReady(Fragment fragment) {
        // A view that is not null means the fragment has run onCreateView and its view has not
        // been destroyed, so its list views can be updated.
        return fragment != null && fragment.getView() != null;
    }

    /**
     * Heights are stored for every page, but only the page on show resizes the pager; a page out
     * of sight gets its stored height when it is selected.
     */
    private void onPageHeight(int position, int nHeight) {
        pageHeights[position] = nHeight;
        if (viewPager.getCurrentItem() == position) {
            updatePagerHeight();
        }
    }

    private void updatePagerHeight() {
        int nHeight = pageHeights[viewPager.getCurrentItem()];
        // A height of 0 is skipped. A page that has not reported yet, for example, leaves the
        // pager at its previous size.
        if (nHeight > 0) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = nHeight;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    private void onPageHasNoListing(int position) {
        // The empty state is kept until refreshPage clears it; only the my-listings and delegated
        // pages report it.
        isNoListing[position] = true;
        updateSearchLayout();
    }

    private void onPageLoaded() {
        // Every page's onAPICallEnd ends here, whether the call was from a pull-down or not.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A cart row opens the checkout of that seller's items.
     */
    private void openCheckOut(String csSellerID, String csSellerType) {
        // The seller id and type arrive from a cart row and are passed on as the SellerID and
        // SellerType extras.
        Intent intent = new Intent(myContext, MyCheckoutActivity.class);
        intent.putExtra("SellerID", csSellerID);
        intent.putExtra("SellerType", csSellerType);
        startActivity(intent);
    }

    /**
     * Every fragment is given its listener before its view is built, since some report a height
     * while building it. Page positions follow baseHomeList.ListingType.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Positions run from 0 to the number of listing types minus one, the same range as
         * pageHeights and isNoListing.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The default case covers eMyListing as well as any type not named here.
            switch (baseHomeList.ListingType.values()[position]) {
                case eDelegated:
                    return loadDelegatedListingsFragment();
                case eCart:
                    return loadCartListingsFragment();
                case eBookmark:
                    return loadBookmarkListingsFragment();
                case eRating:
                    return loadRateListingsFragment();
                default:
                    return loadMyListingsFragment();
            }
        }

        @Override
        public int getCount() {
            // The count follows the enum, so a new listing type also needs a case in getItem or it
            // falls back to a my-listings page.
            return baseHomeList.ListingType.values().length;
        }
    }

    public Fragment loadMyListingsFragment() {
        // The position is fixed when the page is built, so every callback of this fragment writes
        // to its own index in the shared arrays.
        final int position = baseHomeList.ListingType.eMyListing.getValue();
        myListingsFragment = new MyListingsFragment();
        myListingsFragment.setListener(new MyListingsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void updatedHeight(int height) {
                onPageHeight(position, height);
            }

            @Override
            public void onNoListingFound() {
                onPageHasNoListing(position);
            }

            /**
             * A vertical swipe on a listing row, which keeps its touches for its side panel,
             * scrolls the page by one row.
             */
            @Override
            public void onSwipeUp() {
                // getDimension gives the row height in pixels as a float. It is cut to an int and
                // passed as a positive value to scroll down or a negative value to scroll up.
                scrollView.smoothScrollBy(0, (int) getResources().getDimension(R.dimen.my_listing_row_height));
            }

            @Override
            public void onSwipeDown() {
                scrollView.smoothScrollBy(0, -(int) getResources().getDimension(R.dimen.my_listing_row_height));
            }

            @Override
            public void onAPICallEnd() {
                onPageLoaded();
            }

            @Override
            public void clearSearchString() {
                // Only the search box is emptied here; the page itself has cleared its own filter.
                editSearch.setText("");
            }
        });
        // The user data of a /myhV3 reply may bring a new name or avatar.
        myListingsFragment.updateCountListener(new MyListingsFragment.OnUpdateCount() {
            @Override
            public void updateCount() {
                updateUserInfo();
            }
        });
        return myListingsFragment;
    }

    public Fragment loadDelegatedListingsFragment() {
        // The same wiring as the my-listings page, without the swipe scrolling and the user info
        // update.
        final int position = baseHomeList.ListingType.eDelegated.getValue();
        delegatedListingsFragment = new DelegatedListingsFragment();
        delegatedListingsFragment.setListener(new DelegatedListingsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void updatedHeight(int height) {
                onPageHeight(position, height);
            }

            @Override
            public void onNoListingFound() {
                onPageHasNoListing(position);
            }

            @Override
            public void onAPICallEnd() {
                onPageLoaded();
            }

            @Override
            public void clearSearchString() {
                editSearch.setText("");
            }
        });
        return delegatedListingsFragment;
    }

    public Fragment loadCartListingsFragment() {
        // The cart page reports no empty state and is never searchable. A row tap opens the
        // checkout of that row's seller.
        final int position = baseHomeList.ListingType.eCart.getValue();
        cartListingsFragment = new CartListingsFragment();
        cartListingsFragment.setListener(new CartListingsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void updatedHeight(int nHeight) {
                onPageHeight(position, nHeight);
            }

            @Override
            public void onOpenCheckOut(String csCartItemId, String csCartItemType) {
                // The cart's item id and type are passed to openCheckOut as the seller id and
                // type.
                openCheckOut(csCartItemId, csCartItemType);
            }

            @Override
            public void onAPICallEnd() {
                onPageLoaded();
            }
        });
        return cartListingsFragment;
    }

    public Fragment loadBookmarkListingsFragment() {
        // The bookmarks page reports only its height and the end of its load.
        final int position = baseHomeList.ListingType.eBookmark.getValue();
        bookmarkListingsFragment = new BookmarkListingsFragment();
        bookmarkListingsFragment.setListener(new BookmarkListingsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void updatedHeight(int nHeight) {
                onPageHeight(position, nHeight);
            }

            @Override
            public void onAPICallEnd() {
                onPageLoaded();
            }
        });
        return bookmarkListingsFragment;
    }

    public Fragment loadRateListingsFragment() {
        // The ratings page reports only its height and the end of its load, like the bookmarks
        // page.
        final int position = baseHomeList.ListingType.eRating.getValue();
        rateListingsFragment = new RateListingsFragment();
        rateListingsFragment.setListener(new RateListingsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void updatedHeight(int height) {
                onPageHeight(position, height);
            }

            @Override
            public void onAPICallEnd() {
                onPageLoaded();
            }
        });
        return rateListingsFragment;
    }
}
