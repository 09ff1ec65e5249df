/*
 * Drives a paged carousel of recent listings and billboards. A background thread posts each server
 * page to a main-thread Handler, which parses it into a flat item list, turns the new items into
 * pager fragments and requests the next page. The context must be a FragmentActivity, and
 * setListener belongs before WhatsFreshInit, which starts the first refreshWhatsFresh. Each
 * refresh cancels the auto-advance Timer, zeroes the paging counters and bumps nSearchGeneration
 * so late responses are dropped. Timer ticks posted to the main thread move the pager to nCounter,
 * which the page listener and arrow taps also change.
 */
package com.ixsavel.workapp_v2.whats_fresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.views.LockableScrollView;
import com.ixsavel.workapp_v2.listing.CommonViews.BillboardVideoView;
import com.ixsavel.workapp_v2.listing.CommonViews.MutableVideoView;
import com.ixsavel.workapp_v2.listing.CommonViews.WhatsFreshFilter;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;
import com.ixsavel.xRefData.CommonXRefMethods;
import com.ixsavel.xRefData.xRefTable;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the filter icon, the local and global buttons, both arrows and
 * the newWhatsFresh panel, and as the geolocation callback that starts the search in
 * refreshWhatsFresh.
 */
public class WhatsFresh implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Cleared by whatsFreshDestroy; timer ticks and showDialog check it so they stop touching the
     * UI after teardown.
     */
    public boolean isActivityRunning = true;
    View whatsFreshView;
    ViewPager fresh_view_pager;
    ImageView image_global,image_local;
    ImageView img_left_arrow,img_right_arrow;
    ImageView img_billboard;
    private RelativeLayout newWhatsFresh;
    ImageView filterIcon;
    LinearLayout loading_layout;

    /**
     * Filled from the summary's "totalpages"; the handler keeps requesting pages while
     * nCurrentPageNumber is below it, and the newWhatsFresh click passes it on.
     */
    int nTotalPages = 0;
    MyFreshPageAdapter freshPageAdapter = null;
    /**
     * Flat list of parsed items in server order, each holding either a result or a billboard;
     * pages are appended to it, and addFragments reads it from a start index to build pages.
     */
    ArrayList<WhatsFreshData> whatsFreshDataArrayList = new ArrayList<WhatsFreshData>();

    Context myContext;
    /**
     * Index of the pager page the next timer tick moves to. onPageSelected sets it one past the
     * selected page, so ticks step forward; it drops back to 0 on wrap-around or after a failed
     * response.
     */
    int nCounter = 0;
    /**
     * Range, total and last result index from the response summary; nTotalResults decides when
     * addFragments appends the wrap page, and nLastRetrivedResult equal to nTotalResults lets a
     * tick rewind nCounter.
     */
    int nResultRange = 0;
    int nTotalResults = 0;
    int nLastRetrivedResult = 0;
    /**
     * One-based server page number; a response that arrives while it is 1 clears the list and the
     * pages before its items are added.
     */
    int nCurrentPageNumber = 1;
    /**
     * Latest ViewPager scroll state; the timer does not advance while it is SCROLL_STATE_DRAGGING.
     */
    int nPageState = 0;
    /**
     * Incremented by each resetWhatsFreshView. getSearchResults captures the current value and
     * stamps it on the response, and the handler discards responses whose stamp differs.
     */
    int nSearchGeneration = 0;
    int BILLBOARD_SHOW_AFTER_SLIDES = 4;

    /**
     * Set when a drag or settle starts and on arrow taps; a tick advances only once 3000 ms have
     * passed since this time.
     */
    long lastScrollTime = 0;
    /**
     * Non-null while auto-advance is running; the handler starts a Timer only when this is null,
     * and resetWhatsFreshView nulls it.
     */
    Timer randomTimer = null;
    BillBoard selectedBillboard = null;

    private MyPreferences myPreferences;
    private String userCountry = "", userCity = "";

    private RelativeLayout rlShimmerContainer,dataContainerLayout;
    private ShimmerLayout shimmerLayout;

    /**
     * Called from onPageScrollStateChanged and from timer ticks without a null check, so
     * setListener has to run before the pager scrolls or the Timer starts.
     */
    private WhatsFreshListener whatsFreshListener = null;

    Context navContext;


    /**
     * Stores the context and root view only; no view is bound until WhatsFreshInit. The context is
     * later cast to Activity and FragmentActivity, so it must be one.
     */
    public WhatsFresh(Context context, View layout)
    {
        myContext = context;
        whatsFreshView = layout;
    }

    /**
     * Formats both stamps with CommonMethods.dateFromStampinSpaceSeparated. If the two strings
     * match ignoring case, they are joined with id_till, otherwise with id_to_small. MyFragment
     * uses this for event listings.
     */
    public static String getDateTime(long nStartDate_param,long nEndDate_param,Context context)
    {
        String csDateTime = "";
        String csStartDate = CommonMethods.dateFromStampinSpaceSeparated(nStartDate_param);
        String csEndDate = CommonMethods.dateFromStampinSpaceSeparated(nEndDate_param);

        if (csStartDate.equalsIgnoreCase(csEndDate))
        {
            csDateTime = csStartDate + " "+ context.getResources().getString(R.string.id_till)+" "+csEndDate;
        }
        else
        {
            csDateTime = csStartDate + " " + context.getResources().getString(R.string.id_to_small)+" "+csEndDate;
        }

        return csDateTime;

    }

    /**
     * Binds the views, configures and shows the shimmer placeholder, hides both arrows and the
     * loading layout, sets the filter icon for the login state and then starts the first search
     * with refreshWhatsFresh.
     */
    public void WhatsFreshInit()
    {
        rlShimmerContainer = whatsFreshView.findViewById(R.id.rlShimmerContainer);
        dataContainerLayout = whatsFreshView.findViewById(R.id.dataContainerLayout);
        shimmerLayout = whatsFreshView.findViewById(R.id.shimmerLayout);
        // Shimmer colour, 0.4 alpha and a 10 degree angle are set once here; showShimmerLayout and
        // hideShimmerLayout then only toggle it.
        shimmerLayout.setShimmerColor(myContext.getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.4F);
        shimmerLayout.setShimmerAngle(10);

        // The placeholder stays up until hideShimmerLayout runs after the first network reply.
        showShimmerLayout();

        myPreferences = new MyPreferences(myContext);

        boolean isTablet = myContext.getResources().getBoolean(R.bool.isTablet);

        loading_layout = whatsFreshView.findViewById(R.id.loading_layout);
        // Starts hidden; the result handler sets it GONE again after each response.
        loading_layout.setVisibility(View.GONE);

        image_local = (ImageView) whatsFreshView.findViewById(R.id.image_local);
        image_global = (ImageView) whatsFreshView.findViewById(R.id.image_global);
        newWhatsFresh = (RelativeLayout) whatsFreshView.findViewById(R.id.newWhatsFresh);
        img_left_arrow = (ImageView)whatsFreshView.findViewById(R.id.img_left_arrow);
        img_right_arrow = (ImageView)whatsFreshView.findViewById(R.id.img_right_arrow);
        img_billboard = (ImageView)whatsFreshView.findViewById(R.id.img_billboard);
        filterIcon = (ImageView) whatsFreshView.findViewById(R.id.filterIcon);

        // All six views route to onClick, which switches on their ids.
        filterIcon.setOnClickListener(this);
        image_local.setOnClickListener(this);
        image_global.setOnClickListener(this);
        newWhatsFresh.setOnClickListener(this);
        img_left_arrow.setOnClickListener(this);
        img_right_arrow.setOnClickListener(this);

        img_left_arrow.setVisibility(View.GONE);
        img_right_arrow.setVisibility(View.GONE);

        // Runs before refreshWhatsFresh so the filter icon matches the login state before results
        // arrive.
        checkLoginStatus();
        refreshWhatsFresh();


    }

    /**
     * Shows the filter icon only when both csPublicKey and csPrivateKey of AppConstants.appContact
     * are non-empty strings; otherwise it is GONE.
     */
    private void checkLoginStatus()
    {
        if(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length()>0)
        {
            filterIcon.setVisibility(View.VISIBLE);

        }else
        {
            filterIcon.setVisibility(View.GONE);

        }
    }


    /**
     * Creates a new adapter each time and replaces the old one on the pager. The touch and page
     * listeners are set again on every call, replacing the previous ones.
     */
    public void RefreshViewPager()
    {
        // Looked up again on every call; the pager view is the same, and only the adapter and
        // listeners change.
        fresh_view_pager =  (ViewPager) whatsFreshView.findViewById(R.id.fresh_view_pager);
        // Requires myContext to be a FragmentActivity; another context type throws a
        // ClassCastException here.
        freshPageAdapter = new MyFreshPageAdapter(((FragmentActivity) myContext).getSupportFragmentManager());
        fresh_view_pager.setAdapter(freshPageAdapter);

        try
        {
            AccelerateInterpolator mInterpolator = new AccelerateInterpolator();

            // Replace the pager's scroller so page changes use a fixed duration
            Field viewPagerScroller;
            // Reaches the private mScroller field by reflection; if the field is missing or cannot
            // be set, the exceptions are caught and the pager keeps its own scroller.
            viewPagerScroller = ViewPager.class.getDeclaredField("mScroller");
            viewPagerScroller.setAccessible(true);

            // FixedSpeedScroller ignores the duration ViewPager asks for and uses its own 500 ms,
            // accelerating through the AccelerateInterpolator.
            FixedSpeedScroller scroller = new FixedSpeedScroller(fresh_view_pager.getContext(), mInterpolator);
            viewPagerScroller.set(fresh_view_pager,scroller);

        }
        catch (NoSuchFieldException e)
        {

        }catch (IllegalArgumentException e)
        {

        }catch (IllegalAccessException e)
        {

        }

        fresh_view_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Stops the enclosing scrolling parent from taking the gesture over, so horizontal
                // swipes stay with the pager; returning false still lets the pager handle the
                // event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        fresh_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {


                // Repeated during scroll frames so the parent keeps leaving the gesture alone
                // until the page settles.
                fresh_view_pager.getParent().requestDisallowInterceptTouchEvent(true);


                // The first scroll movement raises nCounter from 0 to 1, so the next tick targets
                // page 1 instead of reloading page 0.
                if(nCounter == 0)
                    nCounter++;
            }

            @Override
            public void onPageSelected(int position)
            {

                if(position == 0)
                {
                    img_left_arrow.setVisibility(View.GONE);
                }
                // Points nCounter one page ahead of the selection. For example, landing on page 2
                // sets it to 3, so the next timer tick or right-arrow tap scrolls to page 3.
                nCounter = position + 1;

                Logger.errorLog("Next Position = " + nCounter);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                nPageState = state;

                // A drag or settle records the time, which pauses auto-advance for at least 3000
                // ms.
                if(state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING)
                {
                    lastScrollTime = System.currentTimeMillis();
                }
                else if(state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // Wrap-around: nCounter equals the page count only after the last page, the
                    // copy of page 0 added by addFragments, was selected. With 4 real pages plus
                    // the copy, selecting index 4 sets nCounter to 5 == getCount(), so at idle the
                    // pager jumps to index 0 without animation and shows the same items.
                    if(freshPageAdapter != null && nCounter == freshPageAdapter.getCount())
                    {
                        nCounter = 0;
                        fresh_view_pager.setCurrentItem(nCounter, false);
                    }
                }
                // Tells the host whether the pager is idle, on every scroll-state change.
                whatsFreshListener.isScrollIdle(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }


    /**
     * The cancelled Timer fires no more ticks, and the cleared flag makes an already posted tick
     * return at once. A search request still running can still deliver to the handler.
     */
    public void whatsFreshDestroy()
    {
        isActivityRunning = false;

        if(randomTimer != null)
        {
            randomTimer.cancel();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.filterIcon:

                whatsFreshFilterPopup();

                break;
            case R.id.image_global:

                // The button images follow this AppConstants flag through updateWhatFreshButtons,
                // while getSearchResults(int) reads the global setting from myPreferences.
                AppConstants.isWhatsFreshGlobal = true;
                whatsFreshDataArrayList.clear();
                refreshWhatsFresh();
                break;

            case R.id.image_local:

                AppConstants.isWhatsFreshGlobal = false;
                whatsFreshDataArrayList.clear();

                refreshWhatsFresh();
                break;

            case R.id.img_left_arrow:

                // The left arrow stops at page 0 instead of wrapping backwards.
                if(nCounter == 0)
                    return;

                nCounter --;

                // Counts as a scroll, so the timer waits 3000 ms before moving on its own.
                lastScrollTime = System.currentTimeMillis();

                fresh_view_pager.setCurrentItem(nCounter, true);
                break;

            case R.id.img_right_arrow:

                // nCounter already points one past the shown page because of onPageSelected, so
                // scrolling to it moves forward; a value at or past the page count wraps to page
                // 0.
                if(nCounter >= freshPageAdapter.getCount())
                {
                    nCounter = 0;
                }

                lastScrollTime = System.currentTimeMillis();

                fresh_view_pager.setCurrentItem(nCounter, true);

                break;

            case R.id.newWhatsFresh:

            {
                // Opens the full list screen with the current server page number, the total page
                // count and isShowBack set to true.
                Intent in = new Intent(myContext, WhatsFreshActivity.class);
                Bundle bndle = new Bundle();
                in.putExtra("pageCount",nCurrentPageNumber);
                in.putExtra("totalPageCount",nTotalPages);
                in.putExtra("isShowBack", true);

                in.putExtras(bndle);
                myContext.startActivity(in);
            }

            break;
        }
    }

    /**
     * Opens the filter dialog; when the dialog reports success through its listener, the feed is
     * reloaded from page 1 with refreshWhatsFresh.
     */
    public void whatsFreshFilterPopup()
    {
        WhatsFreshFilter whatsFreshFilter = new WhatsFreshFilter(myContext);
        whatsFreshFilter.openWhatsFreshDialog();
        whatsFreshFilter.setListener(new WhatsFreshFilter.WhatsFreshFilterListener() {
            @Override
            public void onSuccess()
            {
                refreshWhatsFresh();
            }
        });
    }

    /**
     * The order matters: buttons are updated, then resetWhatsFreshView cancels the Timer and bumps
     * the generation, and only then does a request start, so it carries the new generation.
     */
    public void refreshWhatsFresh()
    {
        updateWhatFreshButtons();

        resetWhatsFreshView();

        // Both coordinates exactly 0.0 are treated as no location, and the search starts at once.
        // Otherwise a geolocation lookup runs first, and its success or failure callback starts
        // the search.
        if(AppConstants.latitude == 0.0 && AppConstants.longitude == 0.0)
        {
            getSearchResults(nCurrentPageNumber);
        }
        else
        {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }
    }

    /**
     * Returns the carousel to its empty loading state: the shimmer is shown, the adapter is
     * emptied and dropped, the pager is hidden, the counters are zeroed and the generation moves
     * on.
     */
    public void resetWhatsFreshView()
    {
        if(randomTimer != null)
        {
            randomTimer.cancel();
            // Purging removes the cancelled task from the Timer queue; nulling the field lets the
            // handler start a new Timer once data arrives.
            randomTimer.purge();
            randomTimer = null;
        }
        showShimmerLayout();

        // The old adapter is emptied and notified before the reference is dropped, so the pager
        // stops showing stale fragments. populatePageView creates a new adapter through
        // RefreshViewPager when the first batch lands.
        if(freshPageAdapter != null)
        {
            freshPageAdapter.removeAll();
            freshPageAdapter.notifyDataSetChanged();
        }
        freshPageAdapter = null;

        // The pager stays hidden until a timer tick finds pages and makes it VISIBLE again.
        if(fresh_view_pager != null)
        {
            fresh_view_pager.setVisibility(View.GONE);
        }

        nCounter = 0;
        nResultRange = 0;
        nTotalResults = 0;
        nLastRetrivedResult = 0;
        nCurrentPageNumber = 1;
        nPageState = 0;
        // Responses from requests started before this point carry the old value, and the handler
        // drops them.
        nSearchGeneration++;

        // A new list replaces the old one instead of clearing it in place.
        whatsFreshDataArrayList = new ArrayList<WhatsFreshData>();
    }

    /**
     * Chooses the on and off drawables of the local and global buttons from
     * AppConstants.isWhatsFreshGlobal.
     */
    public void updateWhatFreshButtons()
    {
        if(AppConstants.isWhatsFreshGlobal)
        {
            image_local.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.local_off, myContext));
            image_global.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.global_on, myContext));

        }
        else
        {
            image_local.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.local_on, myContext));
            image_global.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.global_off, myContext));
        }
    }

    /**
     * Builds pages from whatsFreshDataArrayList starting at index. Two consecutive results share
     * one page, a billboard gets a page to itself, and a result followed by a billboard or by the
     * end of the list gets an empty second slot. For [R,R,B,R,R,R] from 0 the pages are (R0,R1),
     * (B2), (R3,R4), (R5,none). Pairing restarts at index, so a result left unpaired at the end of
     * one batch keeps its empty slot.
     */
    public void addFragments(int index)
    {
        Fragment myFragment = null;
        int location = index;

        while(location < whatsFreshDataArrayList.size())
        {
            myFragment = null;

            // Post-increment moves location past the first result; the second slot then takes the
            // next item only if it is also a result.
            if(whatsFreshDataArrayList.get(location).whatsFreshResult != null)
            {
                WhatsFreshResult whatsFreshResult1 = whatsFreshDataArrayList.get(location++).whatsFreshResult;
                WhatsFreshResult whatsFreshResult2 = null;

                if(location < whatsFreshDataArrayList.size())
                {
                    if(whatsFreshDataArrayList.get(location).whatsFreshResult != null)
                    {
                        whatsFreshResult2 = whatsFreshDataArrayList.get(location++).whatsFreshResult;
                    }
                }

                // Passing null for the billboard makes MyFragment inflate the two-slot listing
                // cell.
                myFragment = new MyFragment(whatsFreshResult1, whatsFreshResult2, null, myContext);
            }
            else if(whatsFreshDataArrayList.get(location).billBoard != null)
            {
                if(whatsFreshDataArrayList.get(location).billBoard != null)
                {
                    // A billboard consumes exactly one item and becomes a page of its own.
                    BillBoard tempBillBoard =whatsFreshDataArrayList.get(location++).billBoard;
                    myFragment = new MyFragment(null, null, tempBillBoard, myContext);

                }

            }

            if(myFragment != null)
            {
                // The fragment goes into the adapter list; populatePageView calls
                // notifyDataSetChanged afterwards so the pager sees the new count.
                freshPageAdapter.add(myFragment);
            }
        }

        // Once all results are loaded, repeat the first page at the end so the pager can wrap around
        if(whatsFreshDataArrayList.size() >= nTotalResults & whatsFreshDataArrayList.size() > 2)
        {
            // Reached when the list holds at least nTotalResults items and more than two. Page 0
            // is rebuilt from items 0 and 1 by the same rules and appended as the last page, which
            // onPageScrollStateChanged uses for a seamless jump back to index 0.
            myFragment = null;
            if(whatsFreshDataArrayList.get(0).whatsFreshResult != null)
            {
                WhatsFreshResult whatsFreshResult1 = whatsFreshDataArrayList.get(0).whatsFreshResult;
                WhatsFreshResult whatsFreshResult2 = null;

                // Item 1 joins the copy only if it is a result, which matches how page 0 was first
                // paired.
                if(whatsFreshDataArrayList.get(1).whatsFreshResult != null)
                {
                    whatsFreshResult2= whatsFreshDataArrayList.get(1).whatsFreshResult;

                }
                myFragment = new MyFragment(whatsFreshResult1, whatsFreshResult2, null, myContext);

            }
            else
            {
                if(whatsFreshDataArrayList.get(0).billBoard !=null)
                {
                    BillBoard tempBillBoard = whatsFreshDataArrayList.get(0).billBoard;
                    myFragment = new MyFragment(null,null,tempBillBoard,myContext);
                }

            }
            freshPageAdapter.add(myFragment);
        }
        else {
            // Without a wrap page the arrows are hidden.
            img_left_arrow.setVisibility(View.GONE);
            img_right_arrow.setVisibility(View.GONE);
        }


    }

    /**
     * Receives the geolocation reply. With a "location" object it stores the country and city and
     * starts the search; a missing country or city key throws and ends in a message box instead.
     */
    @Override
    public void onGetGeoLocation(JSONObject jsonObject)
    {
        try
        {
            if(jsonObject.has("location"))
            {
                JSONObject jsonLocation = jsonObject.getJSONObject("location");
                userCountry = jsonLocation.getString("country");
                userCity = jsonLocation.getString("city");
                getSearchResults(nCurrentPageNumber);
            }
            else
            {
                // An error reply shows its "Error" text; in this branch no search is started.
                if(jsonObject.has("Error"))
                {
                    String csCode = jsonObject.getString("code");
                    String csError = jsonObject.getString("Error");


                    CommonMethods.showMessageBox("", csError, myContext);
                }
            }
        }
        catch (JSONException e)
        {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String message)
    {
        // When geolocation fails, country and city are cleared and the search still runs, so the
        // feed loads without them.
        userCountry = "";
        userCity = "";
        getSearchResults(nCurrentPageNumber);
    }

    /**
     * Created with the no-argument Handler constructor, it binds to the Looper of the thread that
     * builds this object; the UI updates below need that to be the main thread.
     */
    Handler searchResultHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Responses for requests made before the last reset are dropped
            if(msg.what == 1 && ((JSONObject) msg.obj).optInt("searchGeneration", nSearchGeneration) != nSearchGeneration)
            {
                return;
            }

            // Page 1 starts a new result set: both the item list and the pages are cleared before
            // parsing, while later pages append.
            if(nCurrentPageNumber == 1)
            {
                whatsFreshDataArrayList.clear();

                if(freshPageAdapter != null)
                {
                    freshPageAdapter.removeAll();
                    freshPageAdapter.notifyDataSetChanged();
                }
            }

            // Stays 0 for failures, so the populatePageView calls below rebuild the pager from
            // index 0.
            int nExistingListCount = 0;

            if(msg.what == 1)
            {
                try
                {
                    // Size before appending this page; populatePageView uses it so addFragments
                    // builds pages only for the new items.
                    nExistingListCount = whatsFreshDataArrayList.size();

                    JSONObject jsonResponse = (JSONObject) msg.obj;

                    // getSearchResults stamps this flag on the response; a missing key throws and
                    // ends in the catch below.
                    boolean isGlobal = jsonResponse.getBoolean("isGlobal");

                    // Ignore responses for a search mode that is no longer selected
                    if(isGlobal != myPreferences.getIsGlobal())
                    {
                        return;
                    }

                    // A "data" key marks a successful page; "summary" and "whatsfreshfilter" are
                    // then required, and a missing one throws a JSONException.
                    if(jsonResponse.has("data"))
                    {
                        JSONObject jsonSummary = jsonResponse.getJSONObject("summary");

                        JSONArray jsonArray = jsonResponse.getJSONArray("whatsfreshfilter");

                        // A non-empty whatsfreshfilter array selects the filled filter icon, an
                        // empty one the "off" icon.
                        if(jsonArray.length() <= 0)
                        {
                            filterIcon.setImageResource(R.drawable.ic_whatsfresh_filter_off);
                        }
                        else
                        {
                            filterIcon.setImageResource(R.drawable.ic_whatsfresh_filter);
                        }

                        nResultRange = jsonSummary.getInt("range");
                        nTotalResults = jsonSummary.getInt("totalresults");
                        nLastRetrivedResult = jsonSummary.getInt("resultto");
                        nTotalPages = jsonSummary.getInt("totalpages");
                        int nResultFrom = jsonSummary.getInt("resultfrom");

                        jsonArray = jsonResponse.getJSONArray("data");

                        // Each entry whose type equals AppConstants.BILLBOARD, ignoring case,
                        // becomes a billboard; any other type becomes a listing result. A missing
                        // required key stops the loop, and the items added before it stay in the
                        // list.
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            String csType = obj.getString("type");


                            if(csType.equalsIgnoreCase(AppConstants.BILLBOARD)){

                                String ad_Id = obj.getString("ad_id");
                                String adImage_id = obj.getString("adimage_id");
                                String image = obj.getString("image");
                                String url = obj.getString("url");
                                String listingType = obj.getString("listing_type");
                                String listingId = obj.getString("listing_id");
                                String listingName = obj.getString("listing_name");
                                String imageTypeId = obj.getString("ImageTypeId");
                                // isVideo is true only when ImageTypeId equals "15" ignoring case;
                                // MyFragment uses it to pick the video layout.
                                boolean isVideo = imageTypeId.equalsIgnoreCase("15");

                                BillBoard billBoard = new BillBoard(ad_Id, adImage_id, image, url,listingId,listingType,listingName, isVideo);
                                WhatsFreshData wData = new WhatsFreshData(null, billBoard);
                                whatsFreshDataArrayList.add(wData);
                            }
                            else
                            {
                                WhatsFreshResult whatsFreshResult = new WhatsFreshResult();
                                whatsFreshResult.csID = obj.getString("id");
                                whatsFreshResult.csName = obj.getString("name");
                                whatsFreshResult.csDescription = obj.getString("description");
                                whatsFreshResult.csPrice = obj.getString("price");
                                whatsFreshResult.csLocation = obj.getString("location");
                                whatsFreshResult.nUpdateTime = obj.getLong("updatedate");
                                whatsFreshResult.csCurrencyCode = obj.getString("CurrencyCode");
                                whatsFreshResult.csCurrencySymbol = obj.getString("CurrencySymbol");
                                // CommunityTypeDesc is optional and stays unset when absent.
                                if(obj.has("CommunityTypeDesc"))
                                {
                                    whatsFreshResult.csCommunityDesc = obj.getString("CommunityTypeDesc");
                                }
                                whatsFreshResult.isVisibilityAllowed = obj.getBoolean("isVisibiltyAllowed");
                                whatsFreshResult.csVisibleCountryName = obj.getString("visibleToCountryName");

                                // Falls back to an empty string when the entry has no usable
                                // image; populateLayout then shows the avatar drawable.
                                whatsFreshResult.csImageURL = getImageURL(obj);
                                // The listing type read from "type" decides which extra fields are
                                // required below.
                                whatsFreshResult.ListingType = ListingOptions.getListingType(obj.getString("type"), myContext);

                                // Events need StartDate and EndDate; auto and RV listings need
                                // AutoPostTypeInd and PaymentIntervalTypeId; property listings
                                // need PropertySaleTypeId, RealEstatePostTypeInd and
                                // PaymentIntervalTypeId. Other types read nothing more.
                                if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID))
                                {
                                    whatsFreshResult.nStartDate = obj.getLong("StartDate");
                                    whatsFreshResult.nEndDate = obj.getLong("EndDate");
                                }
                                else if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
                                        || whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID))
                                {
                                    whatsFreshResult.isAutoFor = obj.getString("AutoPostTypeInd");
                                    whatsFreshResult.PaymentInterval = CommonXRefMethods.getPaymentIntervalCode(obj.getString("PaymentIntervalTypeId"),myContext);
                                }
                                else if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID))
                                {
                                    String csPropertySaleTypeId = obj.getString("PropertySaleTypeId");
                                    String csPostTypeInd = obj.getString("RealEstatePostTypeInd");
                                    // PostPriceMaxAmt is optional and becomes "" when absent;
                                    // populateLayout then uses the single-price format.
                                    whatsFreshResult.csPostPriceMaxAmt = obj.has("PostPriceMaxAmt")?obj.getString("PostPriceMaxAmt"): "";
                                    whatsFreshResult.propertySaleType = CommonXRefMethods.getPropertySaleType(csPropertySaleTypeId,myContext);
                                    // isSale is true when RealEstatePostTypeInd equals
                                    // PropertyInfo.SALE ignoring case; any other value is shown as
                                    // a rental.
                                    whatsFreshResult.isSale = csPostTypeInd.equalsIgnoreCase(PropertyInfo.SALE);
                                    whatsFreshResult.PaymentInterval = CommonXRefMethods.getPaymentIntervalCode(obj.getString("PaymentIntervalTypeId"), myContext);
                                }
                                WhatsFreshData pData = new WhatsFreshData(whatsFreshResult, null);

                                whatsFreshDataArrayList.add(pData);
                            }
                        }

                        // Keep fetching until all pages have been loaded
                        if(nCurrentPageNumber < nTotalPages)
                        {
                            // The next page is requested only after this one is parsed, so pages
                            // arrive in order; the new request captures the current generation.
                            nCurrentPageNumber++;

                            Logger.errorLog("nCurrentPageNumber = " + nCurrentPageNumber);

                            getSearchResults(nCurrentPageNumber);
                        }
                    }
                    else
                    {
                        // A response without "data" resets nCounter and, when it has a "code",
                        // shows the server's "Error" text.
                        nCounter = 0;

                        if(jsonResponse.has("code"))
                        {
                            String csCode = jsonResponse.getString("code");
                            String csError = jsonResponse.getString("Error");

                            // The code "gen_update" gets the update message box instead of the
                            // plain one.
                            if(csCode.equalsIgnoreCase("gen_update"))
                            {
                                CommonMethods.showUpdateMessageBox("", csError, myContext);
                            }
                            else
                            {
                                CommonMethods.showMessageBox("", csError, myContext);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A parse failure shows the exception message; items parsed before it stay in
                    // the list.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);

                    nCounter = 0;
                }
            }
            else if(msg.what == 0)
            {
                // A what value of 0 carries the failure text from the network thread.
                String csMessage = (String) msg.obj;

                CommonMethods.showMessageBox("", csMessage, myContext);

                nCounter = 0;
            }

            loading_layout.setVisibility(View.GONE);

            // An empty result in local mode (neither global nor country-wide) clears the pager and
            // offers to switch to a country-wide search. An empty country-wide result offers the
            // filter dialog instead. An empty global result only resets nCounter.
            if (whatsFreshDataArrayList.size() <=0 && !myPreferences.getIsGlobal() && !myPreferences.getIsCountry())
            {
                whatsFreshDataArrayList.clear();
                RefreshViewPager();
                // With an empty list, populatePageView empties the adapter that RefreshViewPager
                // just created.
                populatePageView(nExistingListCount);
                dialogForCountrySearch();
            }
            else if(whatsFreshDataArrayList.size() <=0 && myPreferences.getIsCountry() && !myPreferences.getIsGlobal())
            {
                // Country-wide search is empty, offer to change the filter
                whatsFreshDataArrayList.clear();
                RefreshViewPager();
                populatePageView(nExistingListCount);
                showDialog();
            }
            else if(whatsFreshDataArrayList.size() > 0)
            {
                // New items become pages; the Timer starts only if none is running, so later pages
                // of the same search reuse it.
                populatePageView(nExistingListCount);

                if(randomTimer == null)
                {
                    callAsynchronousTask();
                }
            }
            else
            {
                nCounter = 0;
            }

        }
    };


    /**
     * Starts auto-advance: a java.util.Timer fires at once and then every 5000 ms on its own
     * thread, and each tick is posted to a Handler created on the calling thread, so the pager
     * work runs there.
     */
    public void callAsynchronousTask()
    {
        // Has to be created on the main thread; the handler calls this method there.
        final Handler handler = new Handler();
        randomTimer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // After whatsFreshDestroy, ticks already posted return without
                            // touching views.
                            if(isActivityRunning == false)
                            {
                                return;
                            }

                            // Runs on each tick while isActivityRunning is true, before the idle
                            // checks.
                            whatsFreshListener.updateTutorialHint();

                            long nIdleTime = System.currentTimeMillis() - lastScrollTime;

                            // Auto-advance only when the user is not dragging and has been idle long enough
                            if (nPageState != ViewPager.SCROLL_STATE_DRAGGING)
                            {
                                // For example, a drag that began at 10,000 ms blocks a tick at
                                // 12,000 ms (2,000 ms idle), while the tick at 17,000 ms (7,000 ms
                                // idle) advances.
                                if(nIdleTime >= 3000)
                                {
                                    // Moves only while nCounter is a valid page index; it also
                                    // makes the pager VISIBLE, which resetWhatsFreshView had
                                    // hidden.
                                    if(freshPageAdapter != null && freshPageAdapter.getCount() > nCounter)
                                    {
                                        if(fresh_view_pager != null)
                                        {
                                            fresh_view_pager.setVisibility(View.VISIBLE);
                                        }
                                        Logger.errorLog("NCounter = " + nCounter);

                                        LoadSearchResult();


                                    }
                                    else
                                    {
                                        // Past the last page, nCounter goes back to 0 once every
                                        // result has been fetched, so the next tick jumps to the
                                        // first page.
                                        if(nLastRetrivedResult == nTotalResults)
                                        {
                                            nCounter = 0;
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                });
            }
        };

        // A zero delay makes the first tick run right after the Timer starts; the 5000 ms period
        // sets the pace of the carousel.
        randomTimer.schedule(doAsynchronousTask, 0, 5000L);
    }

    /**
     * Reports a billboard impression to the "/billboardview" endpoint on a new thread and returns
     * at once. The reply is logged and parsed, exceptions are printed, and nothing is given back
     * to the caller.
     */
    public void updateBillBoardImpression(String csAdImageId)
    {
        final String  csadimage_id = csAdImageId;

        Thread billBoardImpThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                HttpAppRequest myRequest = new HttpAppRequest(myContext);

                try
                {
                    JSONObject jsonData = new JSONObject();

                    JSONObject jsonParam = new JSONObject();

                    // The deviceid sent depends on the isTablet boolean resource: 6 when true, 2
                    // otherwise.
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        jsonParam.put("deviceid", 6);
                    }
                    else
                    {
                        jsonParam.put("deviceid", 2);
                    }

                    jsonParam.put("adimage_id", csadimage_id);


                    jsonData.put("data",jsonParam);
                    jsonData.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "billboardclick Paraam  = " + jsonData);

                    AppResponse user_info;

                    // putJSONData blocks until the server answers, which is why this call runs off
                    // the main thread.
                    user_info = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/billboardview", jsonData.toString(),
                            true);

                    if (user_info.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String resp = user_info.getContentData();

                        if (resp != null && resp.length() > 0)
                        {
                            Log.e(AppConstants.TAG, resp);

                            JSONObject jsonTempData = new JSONObject(resp);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
            }

        });

        billBoardImpThread.start();
    }


    /**
     * Moves the pager to nCounter. Index 0 is set without animation, which serves the wrap-around.
     * Any other index is scrolled to with animation only while smoothScroll is true; otherwise the
     * page stays put and nCounter does not change.
     */
    public void LoadSearchResult()
    {
        try
        {
            if(fresh_view_pager == null)
            {
                return;
            }

            Logger.errorLog("LoadSearchResult Position = " + nCounter);
            Log.d("Is_Scroll", "LoadSearchResult: "+ LockableScrollView.isScrollable());

            // Jumping to page 0 without animation hides the move from the duplicate last page back
            // to the first.
            if(nCounter == 0)
            {
                fresh_view_pager.setCurrentItem(nCounter,false);
            }
            else
            {
                // smoothScroll starts false, so the carousel does not step forward on its own
                // until startAnimationOnItemChange has been called.
                if(smoothScroll) {
                    Log.d("ScrollCheck", "onVerticallScrolled: smooth");

                    fresh_view_pager.setCurrentItem(nCounter, true);
                }else
                {
                    Log.d("ScrollCheck", "onVerticallScrolled: NO CHANGING OF ITEM POSITION");

                }


            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the global setting stored in myPreferences for the request.
     */
    public void getSearchResults(int nPageNumber)
    {
        getSearchResults(nPageNumber, myPreferences.getIsGlobal());
    }

    /**
     * Sends one "/freshest" request for a page on a new thread. The page, the search mode and the
     * current nSearchGeneration are copied into finals first, so the response is tagged with the
     * values of the moment the request began, even if a refresh happens while it runs.
     */
    public void getSearchResults(int nPageNumber, boolean isGlobal)
    {
        final boolean isGlobalSearch = isGlobal;
        final int nUserPageNumber = nPageNumber;
        final int nGeneration = nSearchGeneration;

        Thread searchThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                HttpAppRequest myRequest = new HttpAppRequest(myContext);

                JSONObject jsonData = new JSONObject();

                try
                {
                    JSONObject jsonParam = new JSONObject();

                    // Location, country and city are sent only when both coordinates are non-zero;
                    // otherwise all three go as empty strings.
                    if(AppConstants.latitude != 0.0 && AppConstants.longitude != 0.0)
                    {
                        String csLatitude = String.valueOf(AppConstants.latitude);
                        String csLongitude = String.valueOf(AppConstants.longitude);
                        // For example, latitude 12.5 and longitude -3.25 become "(12.5,-3.25)".
                        String csLocation = "(" + csLatitude +  "," + csLongitude + ")";

                        jsonParam.put("location", csLocation);
                        jsonParam.put("user_country ", userCountry);
                        jsonParam.put("user_city ", userCity);
                    }
                    else
                    {
                        jsonParam.put("user_country ", "");
                        jsonParam.put("user_city ", "");
                        jsonParam.put("location", "");
                    }

                    // Asks for up to 100 results per page; the summary in the response reports the
                    // real range and page count.
                    jsonParam.put("page", nUserPageNumber);
                    jsonParam.put("range", 100);
                    jsonParam.put("global", isGlobalSearch);

                    // The country-wide flag is read from myPreferences on the network thread at
                    // request time.
                    jsonParam.put("country_wide", myPreferences.getIsCountry());


                    jsonData.put("data", jsonParam);
                    jsonData.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Whats Fresh Paraam  = " + jsonData);

                    AppResponse user_info = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/freshest", jsonData.toString(),
                            true);

                    // Runs as soon as the request returns, whatever its status; hideShimmerLayout
                    // posts the view changes to the UI thread.
                    hideShimmerLayout();

                    if(user_info.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String resp = user_info.getContentData();

                        Log.e(AppConstants.TAG, resp);

                        JSONObject jsonTempData = new JSONObject(resp);
                        // These two stamps let the handler drop responses for a search mode that
                        // is no longer selected or for an older generation.
                        jsonTempData.put("isGlobal", isGlobalSearch);
                        jsonTempData.put("searchGeneration", nGeneration);

                        // A what value of 1 marks success; sendToTarget delivers the message on
                        // the handler's thread.
                        Message msg = searchResultHandler.obtainMessage(1, jsonTempData);

                        msg.sendToTarget();
                    }
                    else
                    {
                        // A non-200 status sends the generic network-failure text with a what
                        // value of 0.
                        String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        searchResultHandler.obtainMessage(0, csMessage).sendToTarget();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // An exception while building, sending or parsing also reports the
                    // network-failure text and hides the shimmer.
                    String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);

                    Message msg = searchResultHandler.obtainMessage(0, csMessage);

                    msg.sendToTarget();

                    hideShimmerLayout();
                }
            }
        });

        searchThread.start();
    }

    /**
     * With a count of 0 the pager gets a new adapter first; otherwise pages for the new items are
     * appended to the current adapter. An empty list only empties an existing adapter.
     */
    public void populatePageView(int nRealCount)
    {
        if(whatsFreshDataArrayList.size() > 0)
        {
            // Requires that a non-zero count comes with an existing adapter, which an earlier call
            // for page 1 created.
            if(nRealCount == 0)
            {
                RefreshViewPager();
            }

            addFragments(nRealCount);

            // The pager learns of the appended fragments only after this notification.
            freshPageAdapter.notifyDataSetChanged();
        }
        else
        {
            if(freshPageAdapter != null)
            {
                freshPageAdapter.removeAll();
                freshPageAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Reads the "image" field as a JSON object string. When it has image_thumb, the result is
     * image_medium, replaced by coverimage when that is non-empty. Otherwise it is an empty
     * string.
     */
    public String getImageURL(JSONObject obj)
    {
        String csImage = "";

        try
        {
            String csImageData = obj.getString("image");

            // A value that is not a JSON object leaves the result empty.
            if(CommonMethods.isValidJSONObject(csImageData))
            {
                if(csImageData.length() > 0)
                {
                    JSONObject jsonImage = obj.getJSONObject("image");

                    // A missing key stops the lookup and the value assigned so far is returned, so
                    // a missing image_medium yields "", while a missing image_full or coverimage
                    // still returns the medium image.
                    if (jsonImage.has("image_thumb"))
                    {
                        String csImageThumb = jsonImage.getString("image_thumb");
                        csImage = jsonImage.getString("image_medium");
                        String csImageFull = jsonImage.getString("image_full");
                        String csCoverImage = jsonImage.getString("coverimage");

                        // Prefer the cover image over the medium image
                        if (csCoverImage != null && csCoverImage.length() > 0)
                        {
                            csImage = csCoverImage;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return csImage;
    }

    /**
     * Asks to switch to a global search; confirming sets the AppConstants global flag, clears the
     * country flag and reloads the feed from page 1.
     */
    public void dialogForGlobalSearch()
    {
        String csMesssage = myContext.getResources().getString(R.string.id_whats_fresh_switch_global);

        AlertDialog.Builder wd_altBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style
                .Theme_DeviceDefault_Light_Dialog));

        wd_altBuilder.setMessage(csMesssage)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AppConstants.isWhatsFreshGlobal = true;
                        AppConstants.isWhatsFreshCountry = false;
                        refreshWhatsFresh();
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * Offers a country-wide search after an empty local result; OK stores country-wide on and
     * global off in myPreferences and reloads, so getSearchResults sends the new mode.
     */
    public void dialogForCountrySearch()
    {
        String csMesssage = myContext.getResources().getString(R.string.id_whats_fresh_change_countrywide);

        AlertDialog.Builder wd_altBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style
                .Theme_DeviceDefault_Light_Dialog));

        wd_altBuilder.setMessage(csMesssage)
                .setPositiveButton(R.string.id_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        myPreferences.updateIsCountry(true);
                        myPreferences.updateIsGlobal(false);

                        refreshWhatsFresh();

                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);


        // The dialog is shown only while the activity is not finishing; a BadTokenException,
        // thrown when its window is already gone, is caught and logged.
        if(!((Activity) myContext).isFinishing())
        {
            //show dialog
            try
            {
                wd_altBuilder.show();
            }
            catch(WindowManager.BadTokenException e)
            {
                Log.e("WindowManagerBad ", e.toString());
            }
        }
    }

    /**
     * Offers the filter dialog after an empty country-wide result; OK opens whatsFreshFilterPopup,
     * which reloads on success.
     */
    public void showDialog()
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(myContext);
        builder.setMessage(myContext.getResources().getString(R.string.id_whats_fresh_change_filter));
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.id_ok,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                whatsFreshFilterPopup();
                dialog.dismiss();

            }
        }).setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }

        });

        // Skipped once whatsFreshDestroy has run or the activity is destroyed.
        if (isActivityRunning && !((Activity)myContext).isDestroyed())
        {
            builder.show();
        }
    }

    /**
     * Called from the network thread, so the view work is posted with runOnUiThread and needs
     * myContext to be an Activity.
     */
    public void hideShimmerLayout()
    {
        ((Activity)myContext).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The data container appears first and the shimmer goes away 100 ms later, so both
                // are visible for that moment.
                dataContainerLayout.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlShimmerContainer.setVisibility(View.GONE);
                        CommonMethods.hideShimmerLayout(shimmerLayout);
                    }
                },100);
            }
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; WhatsFreshInit and
     * resetWhatsFreshView call it there.
     */
    public void showShimmerLayout()
    {
        dataContainerLayout.setVisibility(View.GONE);
        rlShimmerContainer.setVisibility(View.VISIBLE);
        CommonMethods.showShimmerLayout(shimmerLayout);
    }


    /**
     * Scroller that gives every page change the same 500 ms duration, whichever startScroll
     * overload ViewPager calls and whatever duration it passes.
     */
    public class FixedSpeedScroller extends Scroller
    {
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
        /**
         * The requested duration argument is ignored in favour of mDuration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

    }

    /**
     * Must be called before the pager scrolls or the Timer starts, since both call the listener
     * without a null check.
     */
    public void setListener(WhatsFreshListener whatsFreshListener)
    {
        this.whatsFreshListener = whatsFreshListener;
    }

    /**
     * One pager page: either a billboard, shown as an image or a video, or two listing slots. Its
     * data is held in fields set by the constructor.
     */
    public static class MyFragment extends Fragment
    {
        WhatsFreshResult whatsFreshResult1, whatsFreshResult2;
        BillBoard billBoard;
        ArrayList<Country> countryArrayList = new ArrayList<>();
        Context context;

        /**
         * A fragment built with this constructor has null data fields, so onCreateView shows the
         * two-slot cell with both slots invisible.
         */
        public MyFragment()
        {

        }

        public MyFragment(WhatsFreshResult whatsFreshResult1, WhatsFreshResult whatsFreshResult2, BillBoard billBoard, Context context)
        {
            this.whatsFreshResult1 = whatsFreshResult1;
            this.whatsFreshResult2 = whatsFreshResult2;
            this.billBoard = billBoard;
            this.context = context;

            // A retained instance keeps the fields set by the constructor across configuration
            // changes.
            setRetainInstance(true);
        }


        @Override
        public void onStart() {
            super.onStart();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView;

            // A billboard takes precedence; the two result fields are then ignored.
            if(billBoard != null)
            {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.whats_fresh_billboard_cell, container, false);
                RelativeLayout layoutImage = rootView.findViewById(R.id.layoutImage);
                RelativeLayout layoutVideo = rootView.findViewById(R.id.layoutVideo);

                // Video billboards get the video layout through populateVideoBillboard; image
                // billboards show a progress bar that is handed to CommonMethods.populateBillBoard
                // along with the image view.
                if (billBoard.isVideo)
                {
                    layoutImage.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.VISIBLE);
                    populateVideoBillboard(rootView, billBoard, context);
                }
                else
                {
                    ImageView imgBillboard = rootView.findViewById(R.id.img_billboard);
                    ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    layoutVideo.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.VISIBLE);
                    CommonMethods.populateBillBoard(imgBillboard, billBoard, context, true, progressBar);
                }
            }
            else
            {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.what_fresh_cell, container, false);

                RelativeLayout layout_1 = (RelativeLayout) rootView.findViewById(R.id.layout_1);
                RelativeLayout layout_2 = (RelativeLayout) rootView.findViewById(R.id.layout_2);

                // A missing result leaves its slot INVISIBLE, not GONE, so the other slot keeps
                // its position.
                if(whatsFreshResult1 != null)
                {
                    populateLayout(rootView, layout_1, whatsFreshResult1, context, 1);
                }
                else
                {
                    layout_1.setVisibility(View.INVISIBLE);
                }

                if(whatsFreshResult2 != null)
                {
                    populateLayout(rootView, layout_2, whatsFreshResult2, context, 2);
                }
                else
                {
                    layout_2.setVisibility(View.INVISIBLE);
                }

            }
            return rootView;
        }

        /**
         * Hands the billboard's video, mute, progress and full-screen views to a
         * BillboardVideoView, which sets up playback in initVideoView.
         */
        public void populateVideoBillboard(View parentView, BillBoard billBoard, Context context)
        {
            MutableVideoView videoView = (MutableVideoView) parentView.findViewById(R.id.videoView);
            TextView textView = (TextView) parentView.findViewById(R.id.textClick);
            RelativeLayout layoutVideoView = (RelativeLayout) parentView.findViewById(R.id.layoutVideoView);
            View fullScreenView = parentView.findViewById(R.id.fullScreenView);
            ProgressBar videoProgress = (ProgressBar) parentView.findViewById(R.id.progressVideo);
            ImageView imageSound = (ImageView) parentView.findViewById(R.id.imageSound);

            BillboardVideoView billboardVideoView = new BillboardVideoView(textView, layoutVideoView, fullScreenView,imageSound,
                    videoView, videoProgress, billBoard,
                    context);
            billboardVideoView.initVideoView();
        }

        /**
         * Reloads the country list from xRefTable on each call and scans it comparing codes
         * case-insensitively; the last match wins. An unknown code is returned unchanged as the
         * name.
         */
        public String getCountryNameFromCode(String countryCode)
        {
            String countryName ="";
            countryArrayList = xRefTable.getCountryList(context, false);

            for(int i = 0; i<countryArrayList.size(); i++)
            {
                Country country = countryArrayList.get(i);
                if(country.csCountryCode.equalsIgnoreCase(countryCode))
                {
                    countryName = country.csCountryName;
                }
            }


            if(countryName.length()>0)
                return countryName;
            else
                return countryCode;
        }

        /**
         * Screen width minus the large margin in pixels, divided by
         * AppConstants.NUMBER_OF_FRAGMENTS; labelHeight adds 0. For example, 1080 px less 40 px
         * over 2 fragments gives 520.
         */
        public int getFragmentHeight()
        {

            int labelHeight = 0;

            int extraMargin = CommonMethods.dpToPx(AppConstants.WHATS_FRESH_MARGIN_LARGE,context);

            int screenWidth = CommonMethods.getScreenWidth(context) - extraMargin ;

            screenWidth = screenWidth / AppConstants.NUMBER_OF_FRAGMENTS;

            return  screenWidth + labelHeight;
        }

        /**
         * Fills one slot of the cell with a result. nLayoutnumber picks the view ids for slots 1
         * to 5, and onCreateView passes 1 or 2. Text, price and the click action depend on the
         * listing type.
         */
        public void populateLayout(View rootView, RelativeLayout layout,final WhatsFreshResult whatsFreshResult,final Context myContext, int nLayoutnumber)
        {
            ImageView csRoundProfileImage = null;
            ImageView csSingleImage = null;
            TextView csListingType = null;
            TextView csName = null;
            TextView csAddress = null;
            TextView csTime = null;
            TextView csPrice =null;


            if (nLayoutnumber == 1)
            {
                csRoundProfileImage = (ImageView) rootView.findViewById(R.id.layout_1_fresh_profile_image);
                csSingleImage = (ImageView) rootView.findViewById(R.id.layout_1_group_image);
                csListingType = (TextView) rootView.findViewById(R.id.layout_1_text_type);
                csName = (TextView) rootView.findViewById(R.id.layout_1_text_name);
                csAddress = (TextView) rootView.findViewById(R.id.layout_1_text_address);
                csTime = (TextView) rootView.findViewById(R.id.layout_1_text_time);
                csPrice = (TextView)rootView.findViewById(R.id.textPrice1);
            }
            else if (nLayoutnumber == 2)
            {
                csRoundProfileImage = (ImageView) rootView.findViewById(R.id.layout_2_fresh_profile_image);
                csSingleImage = (ImageView) rootView.findViewById(R.id.layout_2_group_image);
                csListingType = (TextView) rootView.findViewById(R.id.layout_2_text_type);
                csName = (TextView) rootView.findViewById(R.id.layout_2_text_name);
                csAddress = (TextView) rootView.findViewById(R.id.layout_2_text_address);
                csTime = (TextView) rootView.findViewById(R.id.layout_2_text_time);
                csPrice = (TextView)rootView.findViewById(R.id.textPrice2);
            }
            else if (nLayoutnumber == 3)
            {
                csRoundProfileImage = (ImageView) rootView.findViewById(R.id.layout_3_fresh_profile_image);
                csSingleImage = (ImageView) rootView.findViewById(R.id.layout_3_group_image);
                csListingType = (TextView) rootView.findViewById(R.id.layout_3_text_type);
                csName = (TextView) rootView.findViewById(R.id.layout_3_text_name);
                csAddress = (TextView) rootView.findViewById(R.id.layout_3_text_address);
                csTime = (TextView) rootView.findViewById(R.id.layout_3_text_time);
            }
            else if (nLayoutnumber == 4)
            {
                csRoundProfileImage = (ImageView) rootView.findViewById(R.id.layout_4_fresh_profile_image);
                csSingleImage = (ImageView) rootView.findViewById(R.id.layout_4_group_image);
                csListingType = (TextView) rootView.findViewById(R.id.layout_4_text_type);
                csName = (TextView) rootView.findViewById(R.id.layout_4_text_name);
                csAddress = (TextView) rootView.findViewById(R.id.layout_4_text_address);
                csTime = (TextView) rootView.findViewById(R.id.layout_4_text_time);
            }
            else if (nLayoutnumber == 5)
            {
                csRoundProfileImage = (ImageView) rootView.findViewById(R.id.layout_5_fresh_profile_image);
                csSingleImage = (ImageView) rootView.findViewById(R.id.layout_5_group_image);
                csListingType = (TextView) rootView.findViewById(R.id.layout_5_text_type);
                csName = (TextView) rootView.findViewById(R.id.layout_5_text_name);
                csAddress = (TextView) rootView.findViewById(R.id.layout_5_text_address);
                csTime = (TextView) rootView.findViewById(R.id.layout_5_text_time);
            }

            // Clearing the fields first puts the placeholder state in place before the null-result
            // return below.
            csListingType.setText("");
            csName.setText("");
            csAddress.setText("");
            csTime.setText("");
            csPrice.setVisibility(View.VISIBLE);
            csRoundProfileImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));

            if(whatsFreshResult == null)
                return;

            csName.setText(whatsFreshResult.csName);
            csAddress.setText(whatsFreshResult.csLocation);
            csRoundProfileImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder, myContext));
            csSingleImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));

            long currentTime = System.currentTimeMillis();
            // updatedate is in seconds; multiplying by 1000 brings it to milliseconds to match
            // currentTimeMillis.
            long lastUpdatedTime = whatsFreshResult.nUpdateTime * 1000;

            TimeDifference timeDiff = new TimeDifference(currentTime, lastUpdatedTime, false, myContext);
            String csTimeDiff = timeDiff.getDifferenceString().toLowerCase() + " "+getResources().getString(R.string.id_ago);
            csTime.setText(csTimeDiff);


            // An empty image URL keeps the avatar drawable; otherwise the image is loaded cropped
            // into the profile view.
            if(whatsFreshResult.csImageURL.length() > 0)
            {
                CommonMethods.ShowImageWithCrop(myContext,csRoundProfileImage, whatsFreshResult.csImageURL);
            }
            else
            {
                csRoundProfileImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
            }


            // Wanted posts are labelled with the wanted option's name, classifieds with the
            // whatsfresh_classifieds string, and other types with their own option name; later
            // branches may replace this label.
            if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID))
            {
                csListingType.setText(ListingOptions.getWantedOption(myContext).csOptionName);
            }
            else
            {
                if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID))
                {
                    csListingType.setText(getResources().getString(R.string.whatsfresh_classifieds));
                }
                else
                {
                    csListingType.setText(whatsFreshResult.ListingType.csOptionName);
                }

            }

            // For events, the price line shows the date range from getDateTime only when start and
            // end render as different strings.
            if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID))
            {
                String csStartDate = CommonMethods.getDateTimeInString(whatsFreshResult.nStartDate, true);
                String csEndDate = CommonMethods.getDateTimeInString(whatsFreshResult.nEndDate, true);

                if(!csStartDate.equalsIgnoreCase(csEndDate))
                {
                    csPrice.setText(getDateTime(whatsFreshResult.nStartDate,whatsFreshResult.nEndDate, myContext));
                    csPrice.setAllCaps(true);

                }

            }
            else if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
                    || whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID))
            {
                // For autos and RVs, a zero or empty price hides the price line; otherwise the
                // currency symbol and the formatted price are shown, and the label gains a sale,
                // rent or lease suffix from isAutoFor.
                if(!CommonMethods.isPriceZero(whatsFreshResult.csPrice)
                        && !CommonMethods.isEmpty(whatsFreshResult.csPrice))
                {
                    String csFormatedPrice = CommonMethods.getFormattedPriceWhatsFresh(whatsFreshResult.csPrice, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, true, whatsFreshResult.isAutoFor);
                    csPrice.setText(whatsFreshResult.csCurrencySymbol + " " + csFormatedPrice);
                    csPrice.setTypeface(Typeface.DEFAULT);
                    csPrice.setVisibility(View.VISIBLE);

                    if(whatsFreshResult.isAutoFor.equalsIgnoreCase(AutoInformation.SALE))
                    {
                        csListingType.setText(whatsFreshResult.ListingType.csOptionName + " - "+getResources().getString(R.string.id_sale));
                    }
                    else if(whatsFreshResult.isAutoFor.equalsIgnoreCase(AutoInformation.RENT))
                    {
                        csListingType.setText(whatsFreshResult.ListingType.csOptionName + " - "+getResources().getString(R.string.id_rent));
                    }
                    else if(whatsFreshResult.isAutoFor.equalsIgnoreCase(AutoInformation.LEASED))
                    {
                        csListingType.setText(whatsFreshResult.ListingType.csOptionName + " - "+getResources().getString(R.string.id_lease));
                    }

                }
                else
                {
                    csPrice.setVisibility(View.GONE);
                }
            }
            else if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID))
            {
                String formattedPrice;
                // A non-zero, non-empty maximum amount gives a price range through
                // getFormattedPriceWhatsFreshProperty; otherwise the single-price formatter is
                // used.
                if(!CommonMethods.isPriceZero(whatsFreshResult.csPostPriceMaxAmt) && !CommonMethods.isEmpty(whatsFreshResult.csPostPriceMaxAmt))
                {
                    formattedPrice  = CommonMethods.getFormattedPriceWhatsFreshProperty(whatsFreshResult.csPrice,whatsFreshResult.csPostPriceMaxAmt, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale,whatsFreshResult.csCurrencySymbol);
                }
                else
                {
                    formattedPrice = CommonMethods.getFormattedPriceWhatsFresh(whatsFreshResult.csPrice,whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, false, null);
                }

                // A zero or empty property price hides the price and shows a bold "real estate -
                // for sale" label in the listing-type text size.
                if(!CommonMethods.isPriceZero(whatsFreshResult.csPrice)&& !CommonMethods.isEmpty(whatsFreshResult.csPrice))
                {
                    csPrice.setVisibility(View.VISIBLE);
                    if(!CommonMethods.isPriceZero(whatsFreshResult.csPostPriceMaxAmt) && !CommonMethods.isEmpty(whatsFreshResult.csPostPriceMaxAmt))
                    {
                        csPrice.setText(whatsFreshResult.csCurrencySymbol+" "+ formattedPrice);
                    }
                    else
                    {
                        csPrice.setText(whatsFreshResult.csCurrencySymbol+ " "+formattedPrice);

                    }
                }
                else
                {
                    csListingType.setText(myContext.getResources().getString(R.string.id_real_estate)+" - " +myContext.getResources().getString(R.string.id_for_sale_capital));
                    csListingType.setTextSize(TypedValue.COMPLEX_UNIT_SP,myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));
                    csListingType.setTypeface(Typeface.DEFAULT_BOLD);
                    csPrice.setVisibility(View.GONE);

                }

                csPrice.setTypeface(Typeface.DEFAULT);

                // Sale listings whose sale type id is "3" or "4" get their own layout; other sale
                // listings show the price when it is non-zero and non-empty, and rentals get an
                // option name plus rental label.
                if(whatsFreshResult.isSale)
                {
                    if(whatsFreshResult.propertySaleType != null
                            && (whatsFreshResult.propertySaleType.csOptionID.equalsIgnoreCase("3")
                            || whatsFreshResult.propertySaleType.csOptionID.equalsIgnoreCase("4")))
                    {
                        // Sale type "4" keeps the price line and prefixes the sale type's name,
                        // falling back to the for-sale text when there is no price.
                        if(whatsFreshResult.propertySaleType.csOptionID.equalsIgnoreCase("4"))
                        {
                            if(!CommonMethods.isPriceZero(whatsFreshResult.csPrice)
                                    && !CommonMethods.isEmpty(whatsFreshResult.csPrice))
                            {
                                csPrice.setVisibility(View.VISIBLE);

                                csPrice.setText(whatsFreshResult.propertySaleType.csOptionName + " - "+ whatsFreshResult.csCurrencySymbol + " " + formattedPrice);
                            }
                            else
                            {
                                csPrice.setVisibility(View.VISIBLE);
                                csPrice.setText(whatsFreshResult.propertySaleType.csOptionName + " - "+myContext.getResources().getString(R.string.id_for_sale_capital));
                            }
                        }
                        else
                        {
                            // Sale type "3" hides the price and puts the sale type's name into the
                            // bold listing label.
                            csPrice.setVisibility(View.GONE);
                            csListingType.setText(myContext.getResources().getString(R.string.id_real_estate)+" - " +whatsFreshResult.propertySaleType.csOptionName);
                            csListingType.setTypeface(Typeface.DEFAULT_BOLD);
                            csListingType.setTextSize(TypedValue.COMPLEX_UNIT_SP,myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));
                        }
                    }
                    else
                    {
                        if(!CommonMethods.isPriceZero(whatsFreshResult.csPrice)
                                && !CommonMethods.isEmpty(whatsFreshResult.csPrice))
                        {
                            csPrice.setVisibility(View.VISIBLE);

                            csPrice.setText(whatsFreshResult.csCurrencySymbol + " " + formattedPrice);
                        }
                        else
                        {
                            csPrice.setVisibility(View.GONE);
                            csListingType.setTypeface(Typeface.DEFAULT_BOLD);
                            csListingType.setTextSize(TypedValue.COMPLEX_UNIT_SP,myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));
                            csListingType.setText(myContext.getResources().getString(R.string.id_real_estate)+" - " +myContext.getResources().getString(R.string.id_for_sale_capital));
                        }
                    }
                }
                else
                {
                    // is rent
                    csListingType.setText(whatsFreshResult.ListingType.csOptionName + " "+getResources().getString(R.string.id_rental));

                }

            }
            else if(whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID))
            {
                // Classifieds hide the price line when isPriceZero is true for the price;
                // otherwise they show the symbol and the formatted price.
                String csFormatedPrice = CommonMethods.getFormattedPriceWhatsFresh(whatsFreshResult.csPrice, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, false, null);

                if(CommonMethods.isPriceZero(whatsFreshResult.csPrice))
                {
                    csPrice.setVisibility(View.GONE);
                }
                else
                {
                    csPrice.setVisibility(View.VISIBLE);
                    csPrice.setText(whatsFreshResult.csCurrencySymbol + " " + csFormatedPrice);
                }
                csPrice.setTypeface(Typeface.DEFAULT);

            }
            else
            {

                // Listing types not handled above show no price line.
                csPrice.setVisibility(View.GONE);

            }

            layout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A listing that is not visible to this user shows a message naming its
                    // country, with the code resolved by getCountryNameFromCode, and does not
                    // open.
                    if(!whatsFreshResult.isVisibilityAllowed)
                    {
                        String countryName = getCountryNameFromCode(whatsFreshResult.csVisibleCountryName);

                        CommonMethods.showMessageBox("",
                                String.format(getResources().getString(R.string.id_this_profile_visible_in_country),countryName)
                                , myContext);
                        return;
                    }

                    // Otherwise the listing type decides which view screen opens for this id and
                    // name.
                    Intent profileIntent = ListingOptions.getViewListingIntent(whatsFreshResult.csID, whatsFreshResult.csName, whatsFreshResult.ListingType, myContext);
                    startActivity(profileIntent);

                }
          });
        }
    }

    /**
     * Pager adapter over a list of prebuilt fragments: getItem returns the stored instance, so
     * fragments must be added before the pager asks for them. The count includes the wrap page
     * when addFragments has appended it.
     */
    public class MyFreshPageAdapter extends FragmentStatePagerAdapter
    {
        public ArrayList<Fragment> data = new ArrayList<>();

        public MyFreshPageAdapter(FragmentManager fm) {
            super(fm);
            data = new ArrayList<>();
        }
        /**
         * Adds without notifying; callers call notifyDataSetChanged after a batch.
         */
        public void add(Fragment fragment){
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
         * An out-of-range position removes nothing, but the pager is still notified.
         */
        public void removeItemAt(int pos) {
            if(data.size() > pos) {
                data.remove(pos);
            }
            notifyDataSetChanged();
        }
        /**
         * Clears the list and notifies, which empties the pager.
         */
        public void removeAll() {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks to the hosting screen about the carousel.
     */
    public interface WhatsFreshListener extends EventListener
    {
        /**
         * Receives true when the pager's scroll state becomes idle and false while it is dragging
         * or settling.
         */
        void isScrollIdle(boolean isIdle);

        /**
         * Called on each timer tick while the carousel is running.
         */
        void updateTutorialHint();
    }

    /**
     * Returns 0 until RefreshViewPager has bound the pager, and the pager's laid-out height after
     * that.
     */
    public int getViewPagerHeight()
    {
        if(fresh_view_pager == null)
        {
            return 0;
        }
        return fresh_view_pager.getHeight();
    }
    /**
     * While false, LoadSearchResult does not move the pager to pages other than 0; the two methods
     * below switch it.
     */
    boolean smoothScroll = false;


    /**
     * Pauses forward auto-advance; the jump to page 0 still happens.
     */
    public void preventAnimationOnItemChange()
    {
        smoothScroll = false;

    }
    /**
     * Allows LoadSearchResult to scroll forward with animation on the next ticks.
     */
    public void startAnimationOnItemChange()
    {
        smoothScroll = true;
    }
}
