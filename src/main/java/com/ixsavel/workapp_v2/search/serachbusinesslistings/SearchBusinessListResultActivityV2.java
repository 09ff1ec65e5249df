/*
 * Shows a paged list of business listings for the option passed in the launching intent, with a
 * shimmer skeleton while loading, pull-to-refresh, endless paging, a locked side drawer, a bottom
 * bar and Facebook sharing. onCreate reads the intent extras, builds the views and drawer, then
 * asks getSearchResultList for page 1. When MySearchResultList reports a page through its
 * listener, the results are merged into waSearchResults and populateSearchListAdapter creates or
 * refreshes the adapter. The adapter's onBottomReached raises nPageNumber and fetches again,
 * guarded by isSearchInProgress and nNumberOfPages.
 */
package com.ixsavel.workapp_v2.search.serachbusinesslistings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.MySearchResultList;
import com.ixsavel.workapp_v2.search.SearchListAdapter;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.workapp_v3.BaseActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class SearchBusinessListResultActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for opening a listing in nextView; onActivityResult matches it to pass the
     * returned data to the adapter.
     */
    private final int ACTIVITY_INTENT = 1;
    private DrawerLayout drawer;
    private Context myContext;
    private View menu_navigation;
    private MenuNavigationPanel menuNavigationPanel;
    private OptionType selectedBusiness;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerLayout shimmerLayout;
    private RecyclerView recycleListing;
    private SearchListAdapter searchListAdapter;
    private CallbackManager callbackManager;
    /**
     * 1-based page to request next; raised by onBottomReached and set back to 1 by initResultIndex
     * or a resetIndex call.
     */
    int nPageNumber = 1;
    /**
     * Stays -1 until the first response, so nPageNumber < nNumberOfPages is false and no further
     * page is requested before then.
     */
    int nNumberOfPages = -1;
    /**
     * Set true just before a request and false in the result callback; onBottomReached starts no
     * new page while it is true.
     */
    boolean isSearchInProgress = false;
    int nTotalResults = 0;
    int nLastResultIndex = -1;
    private View skeltonGridView, skeltonLinearView, skeltonBGLayout;
    private RelativeLayout rlBGShimmerGrid;
    private String listingType;

    /**
     * Held list that the adapter receives and that the span lookup in updateLayoutManager reads by
     * position.
     */
    private ArrayList<WASearchResult> waSearchResults = new ArrayList<>();
    /**
     * 1 selects the linear layout and linear skeleton, 2 selects the two-column grid and grid
     * skeleton; init sets it to 1.
     */
    private int recyclerColumns = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_search_result_v4);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": " + "class started");

        myContext = this;
        listingType = getIntent().getStringExtra(AppConstants.listingType);
        // init reads selectedBusiness.csOptionName, so this extra must be present.
        selectedBusiness = (OptionType) getIntent().getSerializableExtra(AppConstants.selectedBusiness);
        init();
        MenuNavigationInit();
        // The first load resets the paging counters and requests page 1.
        getSearchResultList(false, true);
    }

    public void init() {
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(selectedBusiness.csOptionName);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        skeltonGridView = findViewById(R.id.skeltonGridView);
        skeltonLinearView = findViewById(R.id.skeltonLinearView);
        skeltonBGLayout = findViewById(R.id.skeltonBGLayout);
        rlBGShimmerGrid = findViewById(R.id.rlBGShimmerGrid);

        recyclerColumns = 1;
        // The skeleton is shown before the list has a layout manager, and it is chosen by
        // recyclerColumns.
        showShimmerLayout();

        shimmerLayout.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.4f);
        shimmerLayout.setShimmerAngle(10);
        findViewById(R.id.btn_back).setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recycleListing = findViewById(R.id.list_search_results);
        if (recyclerColumns == 2) {
            updateLayoutManager();
        } else {
            NonScrollLayoutManager mNonScrollLayoutManager = new NonScrollLayoutManager(myContext);
            recycleListing.setLayoutManager(mNonScrollLayoutManager);
        }
        // Pull-to-refresh reloads from page 1 with isSwipeRefresh true, so the result replaces the
        // held list instead of being appended.
        swipeRefreshLayout.setOnRefreshListener(() -> getSearchResultList(true, true));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Called from onResume, so the bottom bar is bound again each time the screen comes back.
     */
    public void navigationBarInit() {
        View view = findViewById(R.id.navigation);
        BottomNavigationBar bottomBar = BottomNavigationBar.get(getApplication());
        bottomBar.navigationBarInit(this, view);
        bottomBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomBar.setRequiredSave(false);
        bottomBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {

            @Override
            public void onMenuClick() {

                // The menu button toggles the drawer, because the drawer is locked closed against
                // swipe gestures in MenuNavigationInit.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }

            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions senderButton) {

            }
        });
    }


    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("SEARCH_RESULT");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {

            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });

    }


    /**
     * isSwipeRefresh decides whether a page replaces or is appended to the held list; resetIndex
     * restarts paging at page 1.
     */
    public void getSearchResultList(final boolean isSwipeRefresh, final boolean resetIndex) {

        // Clears totals, last index, page count and page number before the request is sent.
        if (isSwipeRefresh || resetIndex) {
            initResultIndex();
        }

        MySearchResultList wr = new MySearchResultList(myContext);
        // The listener is set before the request, so the response always finds it; it first hides
        // the skeleton, stops the refresh spinner and stores the paging values.
        wr.setListener((waSearchResults, nTotalResults, nLastResultIndex, nNumberOfPages) -> {
            hideShimmerLayout();
            recycleListing.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            SearchBusinessListResultActivityV2.this.nTotalResults = nTotalResults;
            SearchBusinessListResultActivityV2.this.nLastResultIndex = nLastResultIndex;
            SearchBusinessListResultActivityV2.this.nNumberOfPages = nNumberOfPages;
            // Releases the paging guard before any early return, so a later bottom-reached event
            // can still fetch.
            isSearchInProgress = false;
            // An empty page empties the shown list through the adapter and stops; with no adapter
            // yet, nothing is shown.
            if (waSearchResults.size() < 1) {
                if (searchListAdapter != null) {
                    SearchBusinessListResultActivityV2.this.waSearchResults.clear();
                    searchListAdapter.notifyDataSetChanged();
                }
                return;
            }
            if (waSearchResults != null && waSearchResults.size() > 0) {
                // Append only when paging forward: the last held entry is dropped, then the new
                // page is added, so 10 held plus 10 new gives 19.
                if (SearchBusinessListResultActivityV2.this.waSearchResults.size() > 0 && !isSwipeRefresh && nPageNumber > 1) {

                    // Remove last item from old list
                    SearchBusinessListResultActivityV2.this.waSearchResults.remove(SearchBusinessListResultActivityV2.this.waSearchResults.size() - 1);

                    // Append newly fetched items to the old list
                    for (WASearchResult waSearchResult : waSearchResults) {
                        SearchBusinessListResultActivityV2.this.waSearchResults.add(waSearchResult);
                    }
                } else {
                    // Page 1 or a refresh replaces the held list with the returned list object,
                    // which populateSearchListAdapter then passes to the adapter.
                    SearchBusinessListResultActivityV2.this.waSearchResults = waSearchResults;
                }
            }

            if (SearchBusinessListResultActivityV2.this.waSearchResults != null && SearchBusinessListResultActivityV2.this.waSearchResults.size() > 0) {
                // Only on the last page of a grid; for example 14 items gives 14 % 7 = 0, which is
                // even, so the record is added, while 10 items gives 3, which is odd, so nothing
                // is added.
                if (nPageNumber == nNumberOfPages && recyclerColumns == 2 && ((SearchBusinessListResultActivityV2.this.waSearchResults.size() % 7) % 2 == 0)) {
                    // On the last page of the grid, insert a manual record before the last item
                    SearchBusinessListResultActivityV2.this.waSearchResults.add(SearchBusinessListResultActivityV2.this.waSearchResults.size() - 1, CommonMethods.getManualRecordWASearchResult(myContext));
                }

                // The adapter is refreshed only when the held list has entries.
                populateSearchListAdapter();
            }
        });
        if (resetIndex) {
            nPageNumber = 1;
        }
        // Only the first page shows the skeleton and hides the list; later pages keep the loaded
        // rows visible while the next page loads.
        if (nPageNumber == 1) {
            showShimmerLayout();
            recycleListing.setVisibility(View.GONE);
        }
        isSearchInProgress = true;
        // Fetches the chosen page for the selected business and listing type; the outcome comes
        // back through the listener set above.
        wr.getBusinessListing(selectedBusiness, nPageNumber, listingType);
    }


    /**
     * Sentinel values: -1 for the last index and page count means no response has arrived yet.
     */
    public void initResultIndex() {
        nTotalResults = 0;
        nLastResultIndex = -1;
        nNumberOfPages = -1;
        nPageNumber = 1;
    }


    /**
     * The first call creates the adapter and wires its callbacks; later calls hand it the current
     * held list, which may be a new object after a replace, and redraw.
     */
    public void populateSearchListAdapter() {
        if (searchListAdapter == null) {
            searchListAdapter = new SearchListAdapter(waSearchResults, myContext);
            searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {
                @Override
                public void onOpenListing(WASearchResult wsResult) {
                    nextView(wsResult);
                }

                @Override
                public void onFacebook(String facebookIndividualLink, String callFrom, String listingName, String sName, String placeHolderUrl, boolean isFill) {
                    shareFacebook(facebookIndividualLink, callFrom, listingName, sName, placeHolderUrl, isFill);
                }

                @Override
                public void onBottomReached(int position) {
                    Log.d(TAG, "onBottomReached: ");
                    // The paging check and increment run on the UI thread, where the result
                    // callback also changes these fields.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!isSearchInProgress) {
                                // Example: on page 2 of 3 this moves to page 3 and fetches it; on
                                // page 3 of 3 nothing happens.
                                if (nPageNumber < nNumberOfPages) {
                                    ++nPageNumber;
                                    getSearchResultList(false, false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFacebookMessage(String facebookIndividualLink) {
                    // Shares an image bundled in this app's drawable resources, addressed by
                    // package name, as a PNG to Messenger.
                    ShareToMessengerParamsBuilder paramsBuilder = ShareToMessengerParams.newBuilder(
                            Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");

                    MessengerUtils.shareToMessenger(
                            (Activity) myContext,
                            1001,
                            paramsBuilder.build());
                }
            });
            // The grid manager must be set before the adapter is attached so the span lookup
            // applies from the first layout.
            if (recyclerColumns == 2) {
                updateLayoutManager();
            }
            recycleListing.setAdapter(searchListAdapter);
        } else {
            searchListAdapter.updateSearchResultList(waSearchResults);
            searchListAdapter.notifyDataSetChanged();
        }
    }

    private void updateLayoutManager() {
        Log.d("mLogs", "updateLayoutManager: ");
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Span 2 fills a whole row of the two-column grid and span 1 fills half of it.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Last item and billboard items take the full row
                if (position == searchListAdapter.getItemCount() - 1) {
                    Log.d("mlogs", "getSpanSize: first");
                    return 2;
                } else if (position == waSearchResults.size() - 1 && waSearchResults.get(waSearchResults.size() - 1).billBoard != null) {
                    Log.d("mlogs", "getSpanSize: second");
                    return 2;
                } else {
                    // Any other item takes the full row if it has a billboard, otherwise one
                    // column.
                    int itemCount = waSearchResults.get(position + 1 - 1).billBoard != null ? 2 : 1;
                    Log.d("mlogs", "getSpanSize: third columnCount: " + itemCount);
                    return itemCount;
                }
            }
        });
        recycleListing.setLayoutManager(manager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These two request codes are forwarded to the Facebook callback manager only after
        // shareFacebook has created one.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", requestCode + "");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ACTIVITY_INTENT && data != null) {
            if (searchListAdapter != null) {
                searchListAdapter.updatechanges(data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
        // Redraws the rows from the current data each time the screen resumes.
        if (searchListAdapter != null) {
            searchListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            super.onBackPressed();
        }
    }

    public void nextView(WASearchResult wsResult) {
        // A null intent means no screen is opened; otherwise it is opened for a result so
        // onActivityResult can apply the changes.
        Intent intent = ListingOptions.getViewListingIntent(wsResult.csId, wsResult.csName, wsResult.listingType, myContext);
        if (intent != null) {
            startActivityForResult(intent, ACTIVITY_INTENT);
        }
    }

    public void shareFacebook(String link, String callFrom, String listingName, String sName, String placeHolderURL, boolean isShareNow) {
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Each share creates a new callback manager, replacing the one onActivityResult forwards
        // to.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });
        // The dialog is shown only if it can display link content; otherwise the call does
        // nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(listingName)
                    .build();
            // isShareNow picks which of two string templates is filled with the placeholder URL
            // and sName to form the quote.
            String title = isShareNow ? String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), placeHolderURL, sName) : String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), placeHolderURL, sName);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(hashtag)
                    .setQuote(title)
                    .build();
            shareDialog.show(linkContent);
        }

    }

    /**
     * Hides both the linear and grid skeleton backgrounds, whichever one showShimmerLayout made
     * visible.
     */
    public void hideShimmerLayout() {
        CommonMethods.hideShimmerLayout(shimmerLayout);
        skeltonBGLayout.setVisibility(View.GONE);
        rlBGShimmerGrid.setVisibility(View.GONE);
    }


    /**
     * Starts the shimmer and shows only the skeleton that matches recyclerColumns, hiding the
     * other.
     */
    public void showShimmerLayout() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();
        if (recyclerColumns == 2) {
            rlBGShimmerGrid.setVisibility(View.VISIBLE);
            skeltonLinearView.setVisibility(View.GONE);
            skeltonBGLayout.setVisibility(View.GONE);
            skeltonGridView.setVisibility(View.VISIBLE);
        } else {
            rlBGShimmerGrid.setVisibility(View.GONE);
            skeltonBGLayout.setVisibility(View.VISIBLE);
            skeltonLinearView.setVisibility(View.VISIBLE);
            skeltonGridView.setVisibility(View.GONE);
        }
    }

}
