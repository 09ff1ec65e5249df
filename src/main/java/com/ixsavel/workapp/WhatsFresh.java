/*
 * Shows a self-advancing carousel of the newest listings and billboard ads, fetched page by page
 * from the server's "/freshest" endpoint and scoped locally or globally by a shared static flag.
 * WhatsFreshInit wires the views and starts the first request, and each background request posts
 * its JSON to searchResultHandler on the main thread. The handler appends entries to
 * whatsFreshDataArrayList, chains requests for further pages and hands the new entries to
 * addFragments. addFragments packs consecutive listings two per page and billboards one per page
 * into MyFreshPageAdapter, and appends a copy of the first page once loading is complete so the
 * carousel can wrap. A Timer ticks every five seconds and advances the pager to nCounter unless
 * the user scrolled in the last three seconds, while nRequestGeneration lets resetWhatsFreshView
 * discard responses from superseded requests.
 */
package com.ixsavel.workapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.BillBoard;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.FreshViewPager;
import com.ixsavel.classes.SearchResultInfo;
import com.ixsavel.classes.WhatsFreshData;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.BillboardVideoView;
import com.ixsavel.workapp_v2.listing.CommonViews.MutableVideoView;
import com.ixsavel.workapp_v2.listing.auto.view_auto.ViewAutoActivity;
import com.ixsavel.workapp_v2.listing.business.view_business.ViewBusinessActivity;
import com.ixsavel.workapp_v2.listing.property.view_property.ViewPropertyActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for the scope and arrow buttons and as the owner of all carousel
 * state. It must be constructed on a thread with a Looper, normally the main thread, because
 * searchResultHandler is created during field initialisation with the no-argument Handler
 * constructor, which binds to the current thread's Looper.
 */
public class WhatsFresh implements View.OnClickListener {

    //====================== Object Dictionary ===============//

    Context myContext;

    ProgressDialog progressDialog;
    ImageView img_billboard;
    /**
     * Null after resetWhatsFreshView until the first non-empty page arrives and
     * populatePageView(0) calls RefreshViewPager, which creates a new one.
     */
    MyFreshPageAdapter freshPageAdapter = null;

    /**
     * Assigned only in RefreshViewPager, so it stays null until the first non-empty page of
     * results arrives; resetWhatsFreshView and LoadSearchResult both check for that.
     */
    FreshViewPager fresh_view_pager;
    LinearLayout loading_layout;
    Context navContext;
    /**
     * Flat list of every entry received since the last reset, in server order. Each entry holds
     * either a listing or a billboard, and fragment building indexes straight into it.
     */
    ArrayList<WhatsFreshData> whatsFreshDataArrayList = new ArrayList<WhatsFreshData>();

    View whatsFreshView;
    /**
     * nCounter is the pager index to show next, because onPageSelected stores the selected
     * position plus one. nTotalResults and nLastRetrivedResult come from the latest response
     * summary, and the timer compares them to decide when to wrap.
     */
    int nCounter = 0, nResultRange = 0, nTotalResults = 0, nLastRetrivedResult = 0;
    /**
     * nCurrentPageNumber is the server page most recently requested, and a value of 1 tells the
     * handler to start a fresh list. nPageState mirrors the ViewPager scroll state: 0 idle, 1
     * dragging, 2 settling.
     */
    int nCurrentPageNumber = 1, nPageState = 0;
    /**
     * Incremented on each reset; responses carrying an older value are ignored.
     */
    int nRequestGeneration = 0;
    int BILLBOARD_SHOW_AFTER_SLIDES = 4;

    ImageView image_global, image_local, img_right_arrow, img_left_arrow;
    /**
     * Wall-clock time of the last drag, settle or arrow tap; auto-advance waits until three
     * seconds have passed since this moment.
     */
    long lastScrollTime = 0;

    /**
     * Auto-advance timer. Null means none is running, and that is how the result handler knows it
     * must start one.
     */
    Timer randomTimer = null;
    private WhatsFreshListener whatsFreshListener = null;

    /**
     * Cleared by whatsFreshDestroy so that a tick already posted to the main thread does nothing
     * once the screen is gone.
     */
    public boolean isActivityRunning = true;


    BillBoard selectedBillboard = null;

    /**
     * Callbacks to the host. updateTutorialHint fires on every auto-advance tick while running,
     * and isScrollIdle reports each pager scroll-state change. Both are called without a null
     * check, so setListener must run before the first tick or scroll.
     */
    public static interface WhatsFreshListener extends EventListener {

        public void updateTutorialHint();

        public void isScrollIdle(boolean isScrollIdle);
    }

    /**
     * Only stores the context and root view; no view lookups happen until WhatsFreshInit.
     */
    public WhatsFresh(Context navContext, View view) {
        this.myContext = navContext;
        this.whatsFreshView = view;
    }

    /**
     * Must run once before anything else. It resolves the views every other method assumes are
     * set, shows the current scope, clears state and requests page 1.
     */
    public void WhatsFreshInit() {

        boolean is_tablet = myContext.getResources().getBoolean(R.bool.isTablet);
        loading_layout = (LinearLayout) whatsFreshView.findViewById(R.id.loading_layout);

        image_local = (ImageView) whatsFreshView.findViewById(R.id.image_local);
        image_global = (ImageView) whatsFreshView.findViewById(R.id.image_global);

        img_left_arrow = (ImageView) whatsFreshView.findViewById(R.id.img_left_arrow);
        img_right_arrow = (ImageView) whatsFreshView.findViewById(R.id.img_right_arrow);
        img_billboard = (ImageView) whatsFreshView
                .findViewById(R.id.img_billboard);

        image_local.setOnClickListener(this);
        image_global.setOnClickListener(this);
        img_left_arrow.setOnClickListener(this);
        img_right_arrow.setOnClickListener(this);
        img_left_arrow.setVisibility(View.GONE);
        img_right_arrow.setVisibility(View.GONE);

        updateWhatFreshButtons();
        // The reset runs before the request so that the request captures the new generation and
        // starts from page 1.
        resetWhatsFreshView();
        getSearchResults(this.nCurrentPageNumber);
    }

    /**
     * Called when the first page of a fresh load arrives. It binds a new adapter to the pager and
     * reinstalls the scroller and listeners, so fragments from any earlier adapter are dropped.
     */
    public void RefreshViewPager() {

        this.fresh_view_pager = (FreshViewPager) whatsFreshView
                .findViewById(R.id.fresh_view_pager);
        this.fresh_view_pager.setPagingEnabled(true);

        // Fragments are hosted by the activity's own support FragmentManager, so myContext must be
        // a FragmentActivity or this cast throws.
        this.freshPageAdapter = new MyFreshPageAdapter(
                ((FragmentActivity) myContext).getSupportFragmentManager());
        this.fresh_view_pager.setAdapter(this.freshPageAdapter);

        // Swaps ViewPager's private mScroller field by reflection so that every page change,
        // swiped or programmatic, animates over FixedSpeedScroller's fixed duration. If the field
        // is not found or cannot be written, the exception is caught and the pager keeps its
        // default scroller.
        try {
            Class<?> viewpager = ViewPager.class;
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            // Scroller
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedSpeedScroller scrollerInstance = new FixedSpeedScroller(
                    this.fresh_view_pager.getContext(), sInterpolator);
            scroller.set(this.fresh_view_pager, scrollerInstance);
        } catch (NoSuchFieldException | IllegalArgumentException
                | IllegalAccessException e) {
        }

        // Asks the parent not to intercept as soon as a touch reaches the pager, so an enclosing
        // scrolling view does not steal horizontal swipes. Returning false lets the pager still
        // handle the event itself.
        this.fresh_view_pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        this.fresh_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {
                nPageState = arg0;

                // Any drag or settle restarts the three-second quiet period that the timer waits
                // for.
                if (arg0 == 2 || arg0 == 1)
                    lastScrollTime = System.currentTimeMillis();

                // When the pager settles on its last page, nCounter equals the count, since it is
                // position + 1. That last page is the copy of the first page added by
                // addFragments, so the pager jumps back to index 0 without animation and the loop
                // looks seamless. Example: pages F0 F1 F2 F0copy give a count of 4; selecting
                // index 3 sets nCounter to 4, and at idle the pager snaps to 0.
                if (arg0 == 0) {

                    if (nCounter == freshPageAdapter.getCount()) {
                        nCounter = 0;
                        fresh_view_pager.setCurrentItem(nCounter, false);
                    }
                }
                whatsFreshListener.isScrollIdle(arg0 == 0 ? true : false);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Repeated on every scroll frame because the framework clears the
                // disallow-intercept flag at the start of each new gesture.
                fresh_view_pager.getParent().requestDisallowInterceptTouchEvent(
                        true);

                // Leaving the first page before onPageSelected fires pushes nCounter from 0 to 1,
                // so the next tick targets page 1 instead of showing page 0 again.
                if (nCounter == 0) {
                    nCounter++;
                }
            }

            public void onPageSelected(int arg0) {
                if (arg0 == 0) {
                    img_left_arrow.setVisibility(View.GONE);
                }

                // nCounter always points one past the selected page, so the next timer tick or
                // right-arrow tap moves forward. Example: selecting page 2 sets nCounter to 3.
                nCounter = arg0 + 1;
                Logger.errorLog("Next Position = " + nCounter);
            }
        });
    }

    /**
     * Stops auto-advance. The flag silences any tick already queued on the main thread, and cancel
     * stops further ticks.
     */
    public void whatsFreshDestroy() {
        isActivityRunning = false;
        if (randomTimer != null) {
            randomTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The scope flag lives in AppConstants, so it is shared with the rest of the app and
            // is also the value getSearchResults sends as "global". The reset bumps the
            // generation, so a response for the old scope is ignored.
            case R.id.image_global:
                AppConstants.isWhatsFreshGlobal = true;
                updateWhatFreshButtons();
                resetWhatsFreshView();
                getSearchResults(this.nCurrentPageNumber);
                break;

            case R.id.image_local:
                AppConstants.isWhatsFreshGlobal = false;
                updateWhatFreshButtons();
                resetWhatsFreshView();
                getSearchResults(this.nCurrentPageNumber);
                break;

            // Steps nCounter back by one and moves there with animation; at 0 there is nowhere to
            // go. The tap also restarts the quiet period so the timer does not move the pager
            // again right away.
            case R.id.img_left_arrow:
                if (nCounter == 0)
                    return;

                nCounter--;
                lastScrollTime = System.currentTimeMillis();
                fresh_view_pager.setCurrentItem(nCounter, true);

                break;

            case R.id.img_right_arrow:

                // nCounter already names the page after the current one. At or past the end it
                // wraps to 0, so the tap returns to the first page.
                if (nCounter >= freshPageAdapter.getCount()) {
                    nCounter = 0;
                }

                lastScrollTime = System.currentTimeMillis();
                fresh_view_pager.setCurrentItem(nCounter, true);

                break;
        }
    }

    /**
     * Returns the carousel to its empty loading state: it stops the timer, hides the pager behind
     * the loading view, forgets the adapter and zeroes all counters. The generation increment
     * makes any response still in flight fail the handler's generation check. Callers follow it
     * with getSearchResults, which then requests page 1.
     */
    public void resetWhatsFreshView() {

        if (randomTimer != null) {
            randomTimer.cancel();
            randomTimer.purge();
            // Nulling the field is what lets searchResultHandler start a new timer after the next
            // non-empty response.
            randomTimer = null;
        }

        loading_layout.setVisibility(View.VISIBLE);
        // The pager keeps its old adapter but stays hidden. The next first-page response replaces
        // that adapter through RefreshViewPager, and the next timer tick makes the pager visible
        // again.
        freshPageAdapter = null;
        if (fresh_view_pager != null) {
            fresh_view_pager.setVisibility(View.GONE);
        }
        nCounter = 0;
        nResultRange = 0;
        nTotalResults = 0;
        nLastRetrivedResult = 0;
        nCurrentPageNumber = 1;
        nPageState = 0;
        nRequestGeneration++;

        whatsFreshDataArrayList = new ArrayList<WhatsFreshData>();
    }

    /**
     * Shows the button that matches AppConstants.isWhatsFreshGlobal as on and the other one as
     * off.
     */
    public void updateWhatFreshButtons() {

        if (AppConstants.isWhatsFreshGlobal) {

            image_local.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.local_off, myContext));
            image_global.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.global_on, myContext));
        } else {

            image_local.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.local_on, myContext));
            image_global.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.global_off, myContext));
        }
    }

    /**
     * Turns whatsFreshDataArrayList entries from index number onward into pages. A listing is
     * paired with the next entry if that entry is also a listing; otherwise it gets a page with an
     * empty second slot. Each billboard gets a page of its own. Pairing restarts at number, so
     * after a later page arrives, its first listing is not paired with a lone listing left at the
     * end of the previous batch. Example: entries L0 L1 B2 L3 from index 0 give pages (L0,L1),
     * (B2) and (L3,empty).
     */
    public void addFragments(int number) {

        Fragment fragment1 = null;
        SearchResultInfo searchResultInfo1 = null;
        SearchResultInfo searchResultInfo2 = null;
        BillBoard billBoard = null;

        // The index advances inside the body, by one or two depending on what was consumed.
        // Entries built by searchResultHandler always hold a listing or a billboard, so each pass
        // consumes at least one.
        for (int i = number; i < whatsFreshDataArrayList.size(); ) {

            fragment1 = null;
            if (whatsFreshDataArrayList.get(i).searchResultInfo != null) {
                searchResultInfo1 = whatsFreshDataArrayList.get(i++).searchResultInfo;

                if (i < whatsFreshDataArrayList.size()
                        && whatsFreshDataArrayList.get(i).searchResultInfo != null) {
                    searchResultInfo2 = whatsFreshDataArrayList.get(i++).searchResultInfo;
                } else {
                    searchResultInfo2 = null;
                }

                fragment1 = new MyFragment(searchResultInfo1, searchResultInfo2, null, myContext);

            } else if (whatsFreshDataArrayList.get(i).billBoard != null
                    && whatsFreshDataArrayList.get(i).billBoard != null) {

                billBoard = whatsFreshDataArrayList.get(i++).billBoard;
                fragment1 = new MyFragment(null, null, billBoard, myContext);

            }

            if (fragment1 != null) {
                this.freshPageAdapter.add(fragment1);
            }
        }
        fragment1 = null;

        // True when the list holds at least as many entries as the server's reported totalresults.
        boolean hasMoreResults = this.whatsFreshDataArrayList.size() >= this.nTotalResults;
        boolean hasMoreThanTwo = this.whatsFreshDataArrayList.size() > 2;

        // Once all results are loaded, repeat the first page at the end so the pager can wrap around
        if (hasMoreResults & hasMoreThanTwo) {

            // The appended page rebuilds the first page from entries 0 and 1 the same way the loop
            // did, so the copy looks identical and the snap back to index 0 in
            // onPageScrollStateChanged cannot be seen. Example: with pages F0 F1 F2 the adapter
            // becomes F0 F1 F2 F0copy.
            if (whatsFreshDataArrayList.get(0).searchResultInfo != null) {
                searchResultInfo1 = whatsFreshDataArrayList.get(0).searchResultInfo;

                if (whatsFreshDataArrayList.get(1).searchResultInfo != null) {
                    searchResultInfo2 = whatsFreshDataArrayList.get(1).searchResultInfo;
                } else {
                    searchResultInfo2 = null;
                }

                fragment1 = new MyFragment(searchResultInfo1, searchResultInfo2, null, myContext);

            } else if (whatsFreshDataArrayList.get(0).billBoard != null) {
                billBoard = whatsFreshDataArrayList.get(0).billBoard;
                fragment1 = new MyFragment(null, null, billBoard, myContext);
            }
            freshPageAdapter.add(fragment1);

        } else {
            // Without the wrap copy there is no loop to step through, so both arrows are hidden.
            img_left_arrow.setVisibility(View.GONE);
            img_right_arrow.setVisibility(View.GONE);
        }
    }

    public void setListener(WhatsFreshListener listener) {
        this.whatsFreshListener = listener;
    }


    /**
     * Scroller whose every scroll lasts mDuration (500 ms) whatever duration the caller passes.
     * This includes the four-argument overload, which would otherwise use Scroller's default
     * duration.
     */
    public class FixedSpeedScroller extends Scroller {
        private int mDuration = 500;

        public FixedSpeedScroller(Context context) {

            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {

            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

    }

    /**
     * One carousel page, holding either up to two listings or a single billboard. Its data lives
     * in fields rather than arguments, so it relies on setRetainInstance to survive configuration
     * changes. If the framework recreates it through the no-argument constructor, every field is
     * null and onCreateView takes the listing branch with both slots hidden.
     */
    public static class MyFragment extends Fragment {

        SearchResultInfo searchResultInfo1;
        SearchResultInfo searchResultInfo2;
        BillBoard billBoard;
        Context context;

        ArrayList<Country> countryArrayList = new ArrayList<Country>();

        /**
         * Required by the fragment framework for re-creation; it leaves every field null.
         */
        public MyFragment() {

        }

        public MyFragment(SearchResultInfo s1, SearchResultInfo s2, BillBoard billBoard, Context context) {
            this.searchResultInfo1 = s1;
            this.searchResultInfo2 = s2;
            this.billBoard = billBoard;
            this.context = context;
            setRetainInstance(true);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * A billboard page inflates the billboard cell and shows either its video or its image
         * container. Otherwise the two-slot cell is inflated and each slot is either filled or
         * made INVISIBLE when empty, so the remaining slot keeps its position instead of
         * expanding.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View fragmentView = null;
            if (billBoard != null) {
                fragmentView = LayoutInflater.from(getContext()).inflate(R.layout.whats_fresh_billboard_cell, container, false);

                ImageView img_billboard = (ImageView) fragmentView.findViewById(R.id.img_billboard);
                RelativeLayout layoutImageView = (RelativeLayout) fragmentView.findViewById(R.id.layoutImage);
                RelativeLayout layoutVideoView = (RelativeLayout) fragmentView.findViewById(R.id.layoutVideo);

                // isVideo was derived from ImageTypeId when the record was parsed; exactly one of
                // the two containers is made visible.
                if (billBoard.isVideo) {
                    layoutImageView.setVisibility(View.GONE);
                    layoutVideoView.setVisibility(View.VISIBLE);
                    populateVideoBillboard(fragmentView, billBoard, context);
                } else {
                    layoutVideoView.setVisibility(View.GONE);
                    layoutImageView.setVisibility(View.VISIBLE);
                    populateBillBoard(img_billboard, billBoard, context);
                }

            } else {
                fragmentView = LayoutInflater.from(getContext()).inflate(R.layout.what_fresh_cell, container, false);

                RelativeLayout layout_1 = (RelativeLayout) fragmentView.findViewById(R.id.layout_1);

                RelativeLayout layout_2 = (RelativeLayout) fragmentView.findViewById(R.id.layout_2);


                if (searchResultInfo1 != null) {
                    populateLayout(fragmentView, layout_1, searchResultInfo1, context, 1);
                } else {
                    layout_1.setVisibility(View.INVISIBLE);
                }

                if (searchResultInfo2 != null) {
                    populateLayout(fragmentView, layout_2, searchResultInfo2, context, 2);
                } else {
                    layout_2.setVisibility(View.INVISIBLE);
                }
            }

            return fragmentView;
        }


        /**
         * Looks up a country by code, ignoring case, in the full list that is reloaded from
         * xRefTable on each call. The last match wins, and the code itself is returned when
         * nothing matches or the matched name is empty. Example: a code "XX" with no entry returns
         * "XX".
         */
        public String getCountryNameFromCode(String countryCode) {
            String countryName = "";
            countryArrayList = xRefTable.getCountryList(context, false);
            for (int i = 0; i < countryArrayList.size(); i++) {
                Country country = countryArrayList.get(i);
                if (country.csCountryCode.equalsIgnoreCase(countryCode)) {
                    countryName = country.csCountryName;
                }
            }

            if (countryName.length() > 0) {
                return countryName;
            } else {
                return countryCode;
            }
        }

        /**
         * Divides the screen width, less a margin converted from dp to px, evenly among
         * AppConstants.NUMBER_OF_FRAGMENTS using integer division, which drops any remainder.
         * Example: a 1080 px screen with a margin of 60 px and a count of 3 gives 340 px.
         */
        public int getFragmentHeight() {
            int wolrd_cup_margin = CommonMethods.dpToPx(AppConstants.WHATS_FRESH_MARGIN_LARGE,
                    context);
            int screen_width = CommonMethods.getScreenWidth(context);
            int fragment_height = (screen_width - wolrd_cup_margin)
                    / AppConstants.NUMBER_OF_FRAGMENTS;
            return fragment_height;
        }

        /**
         * Static, so it needs no fragment instance. It loads the billboard image and makes a tap
         * open the billboard's URL in whatever activity handles ACTION_VIEW.
         */
        public static void populateBillBoard(ImageView imageView,
                                             final BillBoard billBoard, final Context context) {

            CommonMethods.ShowImage(context, imageView, billBoard.Image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps do nothing unless the billboard has a URL that CommonMethods.isValidURL
                    // accepts.
                    if (billBoard != null
                            && CommonMethods.isValidURL(billBoard.Url)) {
                        String url = "";
                        try {
                            boolean isOnline = CommonMethods
                                    .isNetworkAvailable(context);
                            // The click is reported in the background only when a network is
                            // available, but the URL is opened either way. A failure to start the
                            // activity, such as no handler for the URL, is caught and the tap is
                            // dropped.
                            if (isOnline) {
                                updateBillBoardClick(context,
                                        billBoard.csAdImageId);
                            }

                            url = billBoard.Url;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);

                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        /**
         * Hands the video cell's views and the billboard to BillboardVideoView, which sets up
         * playback itself; nothing is kept on the fragment.
         */
        public void populateVideoBillboard(View root, BillBoard billBoard, Context context) {

            final MutableVideoView videoView = (MutableVideoView) root.findViewById(R.id.videoView);
            final TextView textClick = (TextView) root.findViewById(R.id.textClick);
            final RelativeLayout layoutVideoView = (RelativeLayout) root.findViewById(R.id.layoutVideoView);
            final View fullScreenView = root.findViewById(R.id.fullScreenView);
            final ImageView imageSound = (ImageView) root.findViewById(R.id.imageSound);
            final ProgressBar progressVideo = (ProgressBar) root.findViewById(R.id.progressVideo);

            BillboardVideoView videoCover = new BillboardVideoView(textClick, layoutVideoView, fullScreenView, imageSound, videoView, progressVideo, billBoard, context);
            videoCover.initVideoView();

        }


        /**
         * Fills one slot of a cell, with nNumber choosing the set of view ids for slots 1 to 5.
         * Any other value leaves the views null, so the first setText throws. This class only
         * passes 1 and 2.
         */
        @SuppressLint("StringFormatInvalid")
        public void populateLayout(View rootView, RelativeLayout layout,
                                   final SearchResultInfo searchResultInfo,
                                   final Context context, int nNumber) {

            ImageView imgProfile = null;
            ImageView imgGroup = null;
            TextView textType = null, textName = null, textAddress = null, textTime = null;

            if (nNumber == 1) {
                imgProfile = (ImageView) rootView.findViewById(R.id.layout_1_fresh_profile_image);
                imgGroup = (ImageView) rootView.findViewById(R.id.layout_1_group_image);
                textType = (TextView) rootView.findViewById(R.id.layout_1_text_type);
                textName = (TextView) rootView.findViewById(R.id.layout_1_text_name);
                textAddress = (TextView) rootView.findViewById(R.id.layout_1_text_address);
                textTime = (TextView) rootView.findViewById(R.id.layout_1_text_time);
            } else if (nNumber == 2) {
                imgProfile = (ImageView) rootView.findViewById(R.id.layout_2_fresh_profile_image);
                imgGroup = (ImageView) rootView.findViewById(R.id.layout_2_group_image);
                textType = (TextView) rootView.findViewById(R.id.layout_2_text_type);
                textName = (TextView) rootView.findViewById(R.id.layout_2_text_name);
                textAddress = (TextView) rootView.findViewById(R.id.layout_2_text_address);
                textTime = (TextView) rootView.findViewById(R.id.layout_2_text_time);
            } else if (nNumber == 3) {
                imgProfile = (ImageView) rootView.findViewById(R.id.layout_3_fresh_profile_image);
                imgGroup = (ImageView) rootView.findViewById(R.id.layout_3_group_image);
                textType = (TextView) rootView.findViewById(R.id.layout_3_text_type);
                textName = (TextView) rootView.findViewById(R.id.layout_3_text_name);
                textAddress = (TextView) rootView.findViewById(R.id.layout_3_text_address);
                textTime = (TextView) rootView.findViewById(R.id.layout_3_text_time);
            } else if (nNumber == 4) {
                imgProfile = (ImageView) rootView.findViewById(R.id.layout_4_fresh_profile_image);
                imgGroup = (ImageView) rootView.findViewById(R.id.layout_4_group_image);
                textType = (TextView) rootView.findViewById(R.id.layout_4_text_type);
                textName = (TextView) rootView.findViewById(R.id.layout_4_text_name);
                textAddress = (TextView) rootView.findViewById(R.id.layout_4_text_address);
                textTime = (TextView) rootView.findViewById(R.id.layout_4_text_time);
            } else if (nNumber == 5) {
                imgProfile = (ImageView) rootView.findViewById(R.id.layout_5_fresh_profile_image);
                imgGroup = (ImageView) rootView.findViewById(R.id.layout_5_group_image);
                textType = (TextView) rootView.findViewById(R.id.layout_5_text_type);
                textName = (TextView) rootView.findViewById(R.id.layout_5_text_name);
                textAddress = (TextView) rootView.findViewById(R.id.layout_5_text_address);
                textTime = (TextView) rootView.findViewById(R.id.layout_5_text_time);
            }

            // Clears the slot and shows the default avatar first, so a null listing leaves a blank
            // slot rather than stale content.
            textType.setText("");
            textName.setText("");
            textAddress.setText("");
            textTime.setText("");

            imgProfile.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.avatar, context));

            if (searchResultInfo == null) {
                return;
            }

            textName.setText(searchResultInfo.csName);
            textAddress.setText(searchResultInfo.csLocation);

            // Placeholders that stay until the listing's own image and group state are applied
            // below.
            imgProfile.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.single_image_placeholder, context));
            imgGroup.setImageDrawable(CommonMethods.getAppImageDrawable(
                    R.drawable.ungroup_icon, context));

            // nUpdateTime is in seconds. Multiplying by 1000L converts it to milliseconds in long
            // arithmetic to match currentTimeMillis. The resulting text is lower-cased and
            // followed by the localized "ago" word.
            TimeDifference timeDifference = new TimeDifference(
                    System.currentTimeMillis(),
                    searchResultInfo.nUpdateTime * 1000L, false, context);

            String remaining = timeDifference.getDifferenceString()
                    .toLowerCase();
            textTime.setText(remaining + " " + getResources().getString(R.string.id_ago));

            // A listing with no image URL keeps the default avatar; otherwise
            // CommonMethods.ShowImage loads the URL into the profile view.
            if (searchResultInfo.csImageURL.length() > 0) {
                CommonMethods.ShowImage(context, imgProfile,
                        searchResultInfo.csImageURL);
            } else {
                imgProfile.setImageDrawable(CommonMethods.getAppImageDrawable(
                        R.drawable.avatar, context));
            }

            // Maps the listing type to its label, comparing case-insensitively. A job with post
            // type "1" is labelled as a vacancy and any other job as a tender, and a community
            // label gets its description appended. Types with no branch here, AUTO and REAL_ESTATE
            // among them, keep the blank label set above.
            if (searchResultInfo.csType.equalsIgnoreCase(AppConstants.JOB)) {
                if (searchResultInfo.csPostType.equalsIgnoreCase("1")) {
                    textType.setText(getResources().getString(R.string.id_job_small) + " " + getResources().getString(R.string.id_vacancy_type));
                } else {
                    textType.setText(getResources().getString(R.string.id_tender_type));
                }
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.EVENT)) {
                textType.setText(getResources().getString(R.string.id_event_small));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.SALE)) {
                textType.setText(getResources().getString(R.string.id_for_sale_small));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.RENT)) {
                textType.setText(getResources().getString(R.string.id_for_rent_small));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.BUSINESS)) {
                textType.setText(getResources().getString(R.string.id_business_small));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.WORKER)) {
                textType.setText(getResources().getString(R.string.id_view_worker));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.MACHINERY)) {
                textType.setText(getResources().getString(R.string.id_machinery_small));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.COMMUNITY)) {
                textType.setText(getResources().getString(R.string.id_view_community) + "-" + searchResultInfo.csCommunityDesc);
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.PRODUCT)) {
                textType.setText(getResources().getString(R.string.id_product));
            } else if (searchResultInfo.csType
                    .equalsIgnoreCase(AppConstants.TASK)) {
                textType.setText(getResources().getString(R.string.id_task));
            }

            // Ownership takes precedence: an owned listing shows the edit icon even if it is also
            // in a group.
            if (searchResultInfo.csOwner.equalsIgnoreCase("1")) {
                imgGroup.setImageDrawable(CommonMethods.getAppImageDrawable(
                        R.drawable.my_home_edit, context));
            } else if (searchResultInfo.csInGroup.equalsIgnoreCase("1")) {

                imgGroup.setImageDrawable(CommonMethods.getAppImageDrawable(
                        R.drawable.view_add_group, context));
            } else {

                imgGroup.setImageDrawable(CommonMethods.getAppImageDrawable(
                        R.drawable.ungroup_icon, context));

            }

            // A listing restricted to another country shows a message naming that country instead
            // of opening. Otherwise the type selects the detail activity, and the listing id is
            // passed under a type-specific extra key. An unrecognised type makes the tap do
            // nothing. This startActivity belongs to the fragment, so it only works while the
            // fragment is attached.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent;
                    if (!searchResultInfo.isVisibilityAllowed) {
                        String countryName = getCountryNameFromCode(searchResultInfo.csVisibleCountryName);
                        CommonMethods.showMessageBox("", String.format(getResources().getString(R.string.id_this_profile_visible_in_country), countryName), context);
                    } else {
                        if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.JOB)) {

                            intent = new Intent(context, ViewJobActivity.class);
                            intent.putExtra("csJobID", searchResultInfo.csID);
                            startActivity(intent);

                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.EVENT)) {

                            intent = new Intent(context, ViewEventActivity.class);
                            intent.putExtra("csEventID", searchResultInfo.csID);
                            startActivity(intent);

                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.SALE)) {
                            intent = new Intent(context,
                                    ViewSaleItemActivity.class);
                            intent.putExtra("csSaleItemID", searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.RENT)) {
                            intent = new Intent(context,
                                    ViewRentItemActivity.class);
                            intent.putExtra("csRentItemID", searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.BUSINESS)) {

                            intent = new Intent(context,
                                    ViewBusinessActivity.class);
                            intent.putExtra("csBusinessID", searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.WORKER)) {

                            intent = new Intent(context,
                                    ViewWorkerProfileActivity.class);
                            intent.putExtra("csWorkerID", searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.MACHINERY)) {

                            intent = new Intent(context,
                                    ViewMachineryProfileActivity.class);
                            intent.putExtra("csMachineryID",
                                    searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.COMMUNITY)) {

                            intent = new Intent(context,
                                    ViewCommunityProfileActivity.class);
                            intent.putExtra("csCommunityID",
                                    searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.PRODUCT)) {

                            intent = new Intent(context,
                                    ViewShopItemActivity.class);
                            intent.putExtra("csProductID", searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.TASK)) {

                            intent = new Intent(context,
                                    ViewTaskActivity.class);
                            // Tasks pass their name along with the id.
                            intent.putExtra("csTaskID", searchResultInfo.csID);
                            intent.putExtra("csTaskName", searchResultInfo.csName);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.AUTO)) {

                            intent = new Intent(context,
                                    ViewAutoActivity.class);
                            intent.putExtra("csAutoId", searchResultInfo.csID);
                            startActivity(intent);
                        } else if (searchResultInfo.csType
                                .equalsIgnoreCase(AppConstants.REAL_ESTATE)) {

                            intent = new Intent(context,
                                    ViewPropertyActivity.class);
                            intent.putExtra("csPropertyId", searchResultInfo.csID);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pager adapter backed by a plain list of prebuilt fragments. getCount and getRealCount both
     * report the whole list, including the wrap-around copy at the end.
     */
    public class MyFreshPageAdapter extends FragmentStatePagerAdapter {

        public ArrayList<Fragment> data = new ArrayList<Fragment>();

        public MyFreshPageAdapter(FragmentManager fm) {
            super(fm);
            data = new ArrayList<Fragment>();
        }

        /**
         * Appends without notifying; callers call notifyDataSetChanged after a batch, as
         * populatePageView does.
         */
        public void add(Fragment fragment) {
            data.add(fragment);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public int getRealCount() {
            return data.size();
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        /**
         * Out-of-range positions are ignored, but observers are notified either way.
         */
        public void removeItemAt(int pos) {
            if (data.size() > pos) {
                data.remove(pos);
            }
            notifyDataSetChanged();
        }

        public void removeAll() {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Starts the auto-advance loop. A Timer fires on its own thread and posts the real work to a
     * Handler bound to the thread that calls this method, so the pager is only touched on that
     * main thread. A tick advances only when the pager is not being dragged and at least 3 s have
     * passed since lastScrollTime. Example: a drag at 10.0 s blocks any tick that lands before
     * 13.0 s.
     */
    public void callAsynchronousTask() {

        final Handler handler = new Handler();
        this.randomTimer = new Timer();
        final int TIME_DELTA = 5000;
        final int SCROLL_DELAY = 3000;

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {
                            if (!isActivityRunning) {
                                return;
                            }
                            // The tutorial hint callback fires on every tick, even when the pager
                            // does not move.
                            whatsFreshListener.updateTutorialHint();
                            long currentTime = System.currentTimeMillis();
                            long time_delta = currentTime - lastScrollTime;

                            if (nPageState != 1 && nPageState != 1
                                    && time_delta >= SCROLL_DELAY) {

                                // While nCounter is a valid index, the pager is shown and moved to
                                // nCounter; the first tick after a reset is what makes the pager
                                // visible again. Once nCounter has run past the end and the last
                                // retrieved result number equals the total, nCounter goes back to
                                // 0, so the next tick returns to the first page.
                                if (freshPageAdapter != null
                                        && freshPageAdapter.getCount() > nCounter) {

                                    if (fresh_view_pager != null) {
                                        fresh_view_pager.setVisibility(View.VISIBLE);
                                    }
                                    Logger.errorLog("NCounter = " + nCounter);
                                    LoadSearchResult();

                                } else if (nLastRetrivedResult == nTotalResults) {
                                    nCounter = 0;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first tick runs immediately, then one runs every TIME_DELTA ms.
        this.randomTimer.schedule(doAsynchronousTask, 0, TIME_DELTA);
    }

    /**
     * Reports a billboard view on a background thread by sending the ad image id, the device kind
     * and the language to the "/billboardview" endpoint. The response is only logged and failures
     * are printed, so nothing reaches the UI.
     */
    public void updateBillBoardImpression(final String csAdImageId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest ah = new HttpAppRequest(myContext);
                try {
                    JSONObject json1 = new JSONObject();
                    JSONObject json2 = new JSONObject();

                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        json2.put("deviceid", 6);    // 6 = Android tablet, 2 = Android phone
                    } else {
                        json2.put("deviceid", 2);
                    }
                    json2.put("adimage_id", csAdImageId);
                    json1.put("data", json2);
                    json1.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "billboardclick Paraam  = "
                            + json1);

                    AppResponse response = ah.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/billboardview", json1.toString(), true);
                    int statusCode = response.getStatusCode();

                    if (statusCode == 200) {
                        String jsonString = response.getContentData();
                        if (jsonString != null && jsonString.length() > 0) {
                            Log.e(AppConstants.TAG, jsonString);
                            JSONObject jsonobj = new JSONObject(jsonString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Same request shape as updateBillBoardImpression, but sent to "/billboardclick". It is static
     * so the billboard tap listener can call it with only a context.
     */
    public static void updateBillBoardClick(final Context context, final String csAdImageId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest ah = new HttpAppRequest(context);
                try {
                    JSONObject json1 = new JSONObject();
                    JSONObject json2 = new JSONObject();

                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        json2.put("deviceid", 6);    // 6 = Android tablet, 2 = Android phone
                    } else {
                        json2.put("deviceid", 2);
                    }
                    json2.put("adimage_id", csAdImageId);
                    json1.put("data", json2);
                    json1.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "billboardclick Paraam  = "
                            + json1);

                    AppResponse response = ah.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/billboardclick", json1.toString(), true);
                    int statusCode = response.getStatusCode();

                    if (statusCode == 200) {
                        String jsonString = response.getContentData();
                        if (jsonString != null && jsonString.length() > 0) {
                            Log.e(AppConstants.TAG, jsonString);
                            JSONObject jsonobj = new JSONObject(jsonString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Moves the pager to nCounter. Index 0 is reached with a jump, since that is the wrap from the
     * end back to the start, and any other index with the fixed-speed animation. Does nothing
     * until RefreshViewPager has found the pager.
     */
    public void LoadSearchResult() {

        try {
            if (this.fresh_view_pager == null) {
                return;
            }
            Logger.errorLog("LoadSearchResult Position = " + this.nCounter);

            if (this.nCounter == 0) {
                this.fresh_view_pager.setCurrentItem(nCounter, false);
            } else {
                this.fresh_view_pager.setCurrentItem(nCounter, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page nPage with range 100 on a new thread. The outcome goes to searchResultHandler
     * on the main thread: what 1 with the parsed JSON, or 0 with an error text for a non-200 status
     * or any exception.
     */
    public void getSearchResults(final int nPage) {
        // Captured on the calling thread, so the response is tagged with the generation that was
        // current when the request started, not when it finishes.
        final int nGeneration = nRequestGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest ah = new HttpAppRequest(myContext);

                try {
                    JSONObject json1 = new JSONObject();
                    JSONObject json2 = new JSONObject();
                    // Location is sent only when both coordinates are non-zero, and otherwise as
                    // an empty string. A position exactly on the equator or the prime meridian is
                    // therefore sent as no location.
                    if (AppConstants.latitude != 0.0 && AppConstants.longitude != 0.0) {
                        json2.put("location", "(" + String.valueOf(AppConstants.latitude) + "," + String.valueOf(AppConstants.longitude) + ")");
                    } else {
                        json2.put("location", "");
                    }

                    json2.put("page", nPage);
                    json2.put("range", 100);

                    // Reads the shared scope flag at send time.
                    json2.put("global", AppConstants.isWhatsFreshGlobal);

                    json1.put("data", json2);
                    json1.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Search Paraam  = "
                            + json1);
                    AppResponse response = ah.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/freshest", json1.toString(), true);
                    int statusCode = response.getStatusCode();

                    if (statusCode == 200) {

                        // Reads the body line by line and rejoins the lines with the platform line
                        // separator. The reader is closed in finally even if a read fails, and any
                        // failure reaches the catch below as a failure message.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                response.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = null;
                        String ls = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line + ls);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonString = stringBuffer.toString();
                        Log.e(AppConstants.TAG, jsonString);

                        JSONObject jsonobj = new JSONObject(jsonString);
                        searchResultHandler.obtainMessage(1, nGeneration, 0, jsonobj).sendToTarget();
                    } else {
                        // A non-200 status is reported with the generic network-failure text, the
                        // same text an exception produces.
                        searchResultHandler.obtainMessage(0, nGeneration, 0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMessage = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    searchResultHandler.obtainMessage(0, nGeneration, 0, errorMessage).sendToTarget();
                }

            }
        });
        thread.start();
    }

    /**
     * Runs on the Looper of the thread that constructed this object and handles both outcomes of
     * getSearchResults. It then always hides the loading view and, if any entries exist, renders
     * the newly added ones and starts the auto-advance timer if none is running.
     */
    @SuppressLint("HandlerLeak")
    Handler searchResultHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Drops responses from requests issued before the latest reset. Example: the reset in
            // WhatsFreshInit makes the generation 1, and its request carries 1. Tapping global
            // makes it 2, so the old request's reply, still tagged 1, is ignored.
            if (msg.arg1 != nRequestGeneration) {
                return;
            }

            // A first-page response starts the list over; responses for later pages append.
            if (nCurrentPageNumber == 1) {
                whatsFreshDataArrayList.clear();
                if (freshPageAdapter != null) {
                    freshPageAdapter.removeAll();
                    freshPageAdapter.notifyDataSetChanged();
                }
            }

            // Index where this response's entries start, passed to populatePageView. It stays 0
            // for failures, so a failure after earlier pages rebuilds the whole pager from the
            // existing list.
            int currentNumber = 0;
            if (msg.what == 1) {
                try {
                    currentNumber = whatsFreshDataArrayList.size();

                    JSONObject json = (JSONObject) msg.obj;
                    // Success is signalled by a "data" key, and "summary" is then required. A
                    // missing key anywhere raises JSONException, which is shown to the user, and
                    // the records parsed so far are kept.
                    if (json.has("data")) {
                        JSONObject object = json.getJSONObject("summary");
                        nResultRange = object.getInt("range");
                        nTotalResults = object.getInt("totalresults");
                        nLastRetrivedResult = object.getInt("resultto");
                        int totalpage = object.getInt("totalpages");
                        int resultfrom = object.getInt("resultfrom");

                        JSONArray jsonArray = json.getJSONArray("data");
                        JSONObject record = null;
                        SearchResultInfo searchResultInfo = null;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            record = jsonArray.getJSONObject(i);

                            String csType = record.getString("type");
                            // Billboard records become entries holding only a BillBoard; an
                            // ImageTypeId of "15" marks a video billboard.
                            if (csType
                                    .equalsIgnoreCase(AppConstants.BILLBOARD)) {
                                BillBoard bb = null;
                                String adId = record.getString("ad_id");
                                String adImageId = record.getString("adimage_id");
                                String mediaImage = record.getString("image");
                                String adUrl = record.getString("url");
                                String adUserName = record.getString("listing_name");

                                WhatsFreshData wf = null;

                                String imageTypeId = record.getString("ImageTypeId");
                                boolean isVideo = imageTypeId.equalsIgnoreCase("15") ? true : false;

                                bb = new BillBoard(adId, adImageId, mediaImage, adUrl, "", "", adUserName, isVideo);

                                wf = new WhatsFreshData(null, bb);
                                whatsFreshDataArrayList.add(wf);
                            } else {

                                // Every key below is read with getString or getBoolean, which
                                // throw when the key is absent, so a record missing any of them
                                // stops parsing of this response.
                                String csID = record.getString("id");
                                String csName = record.getString("name");
                                String csDescription = record
                                        .getString("description");

                                String csPrice = record.getString("price");
                                String csLocation = record
                                        .getString("location");
                                String csDate = record.getString("updatedate");
                                String csInGroup = record
                                        .getString("in_groups");
                                String csGroupID = record
                                        .getString("group_id");
                                String csOwner = record.getString("owner");
                                String csCurrencyCode = record.getString("CurrencyCode");
                                String csPostType = record.getString("post_type");
                                String csCommunityDesc = record.getString("CommunityTypeDesc");
                                String visibleToCountryName = record.getString("visibleToCountryName");
                                boolean isVisibiltyAllowed = record.getBoolean("isVisibiltyAllowed");

                                // Long.decode also accepts hex with a 0x prefix and treats a
                                // leading zero as octal.
                                Long lUpdateTime = Long.decode(csDate);
                                // Empty when the record has no usable image object.
                                String csImageURL = getImageURL(record, csType);

                                searchResultInfo = new SearchResultInfo(csID,
                                        csName, csDescription, csType,
                                        csPrice, csLocation, csImageURL,
                                        lUpdateTime, csInGroup, csGroupID,
                                        csOwner, "", csCurrencyCode, csPostType, csCommunityDesc, visibleToCountryName, 0, 0, 0, 0, isVisibiltyAllowed);

                                WhatsFreshData wf = new WhatsFreshData(
                                        searchResultInfo, null);
                                whatsFreshDataArrayList.add(wf);
                            }
                        }

                        // Requests the next page at once, so all pages load one after another
                        // without user action. The page counter is bumped first so this handler
                        // treats the next reply as an append. Example: totalpages of 3 triggers
                        // requests for pages 2 and 3.
                        if (nCurrentPageNumber < totalpage) {
                            nCurrentPageNumber++;
                            getSearchResults(nCurrentPageNumber);
                        }
                    } else {
                        // With no "data" key, the server's result code and reason are shown, and
                        // the code "gen_update" uses the app-update dialog.
                        nCounter = 0;
                        if (json.has("result")) {
                            JSONObject object = json.getJSONObject("result");
                            if (object.has("code")) {
                                String code = object.getString("code");
                                String reason = object.getString("reason");
                                if (code
                                        .equalsIgnoreCase("gen_update")) {
                                    String title = "";
                                    CommonMethods.showUpdateMessageBox(title,
                                            reason, myContext);
                                } else {
                                    String title = "";
                                    CommonMethods.showMessageBox(title, reason,
                                            myContext);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response shows the parser's message and also resets nCounter to
                    // 0.
                    String title = "";
                    String reason = e.getMessage();
                    CommonMethods.showMessageBox(title, reason,
                            myContext);
                    nCounter = 0;
                }

            } else if (msg.what == 0) {
                // A failure message carries the error text; the counter is reset so that a later
                // tick starts from the first page.
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
                nCounter = 0;
            }

            // Runs for every message and hides the loading view.
            loading_layout.setVisibility(View.GONE);
            // currentNumber tells populatePageView where the new entries start. An empty list
            // leaves the loading view hidden and shows no pager.
            if (whatsFreshDataArrayList.size() > 0) {
                populatePageView(currentNumber);

                // The timer is started once per reset, on the first non-empty response.
                if (randomTimer == null) {
                    callAsynchronousTask();
                }
            } else {
                nCounter = 0;
            }

        }
    };

    /**
     * When the new entries start at 0, the pager gets a fresh adapter first; otherwise fragments
     * are appended to the existing one. Example: page 1 with 5 entries calls addFragments(0) after
     * RefreshViewPager, and page 2 then calls addFragments(5).
     */
    public void populatePageView(int currentNumber) {
        if (whatsFreshDataArrayList.size() > 0) {

            if (currentNumber == 0) {
                RefreshViewPager();
            }

            addFragments(currentNumber);
            freshPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the cover image URL when the record's image is a JSON object with an image_thumb key
     * and a non-empty coverimage. Otherwise it returns the image_medium URL, or an empty string
     * when there is no such object. All four keys are read with getString, so if image_full or
     * coverimage is missing, the exception is caught after image_medium was stored and that medium
     * URL is returned.
     */
    public String getImageURL(JSONObject JsonRecord, String csType) {

        String csImage = "";
        try {

            String csImageJson = JsonRecord.getString("image");
            // The image field arrives as text and is read as an object only when
            // CommonMethods.isValidJSONObject accepts it.
            if (CommonMethods.isValidJSONObject(csImageJson)
                    && csImageJson.length() > 0) {
                JSONObject imageObject = JsonRecord.getJSONObject("image");
                if (imageObject.has("image_thumb")) {
                    String imageThumb = imageObject.getString("image_thumb");
                    csImage = imageObject.getString("image_medium");
                    String imageFull = imageObject.getString("image_full");
                    String coverImage = imageObject.getString("coverimage");

                    if (coverImage != null && coverImage.length() > 0) {
                        csImage = coverImage;
                    }
                    return csImage;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return csImage;
    }

}
