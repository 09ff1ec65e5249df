package com.ixsavel.workapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FlurryConstant;
import com.ixsavel.workapp_v2.search.QuickSearchActivity;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

/**
 * The reduced bottom bar of the screens a guest sees (login, sign-up wizard, password reset,
 * About). It offers only what needs no account: Home, which for a guest is the What's Fresh
 * landing screen, and Search. Like BottomNavigationBar, one instance serves every screen and is
 * bound to the bar in the screen's layout with navigationBarInit.
 */
public class SmallBottomNavigationBar implements View.OnClickListener {

    public enum BottomBarOptions {
        eHome, eSearch, eNone
    }

    private static SmallBottomNavigationBar smallBottomNavigationBar = null;

    public static SmallBottomNavigationBar get(Context context) {
        if (smallBottomNavigationBar == null) {
            smallBottomNavigationBar = new SmallBottomNavigationBar();
        }
        return smallBottomNavigationBar;
    }

    private Context myContext = null;
    private View navigationView = null;
    private View homeLayout, searchLayout;
    private ImageView imageHome, imageSearch;
    private BottomBarOptions eSelectedOption = BottomBarOptions.eNone;
    private String csEventName = "";

    private SmallBottomNavigationBar() {
    }

    public void navigationBarInit(Context context, View view) {
        myContext = context;
        navigationView = view;

        // Drop the references to the screen once its window goes away, so a finished screen
        // is not kept alive by this shared instance.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (navigationView == v) {
                    myContext = null;
                    navigationView = null;
                    homeLayout = searchLayout = null;
                    imageHome = imageSearch = null;
                }
                v.removeOnAttachStateChangeListener(this);
            }
        });

        // The screens' layouts hold an empty container for the bar; its tabs are added on the
        // first binding.
        ViewGroup container = (ViewGroup) view;
        if (container.getChildCount() == 0) {
            LayoutInflater.from(context).inflate(R.layout.small_bottom_navigation_bar, container, true);
        }

        homeLayout = view.findViewById(R.id.small_bottom_home_layout);
        searchLayout = view.findViewById(R.id.small_bottom_search_layout);
        imageHome = (ImageView) view.findViewById(R.id.small_bottom_home_icon);
        imageSearch = (ImageView) view.findViewById(R.id.small_bottom_search_icon);

        homeLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        selectButton(eSelectedOption);
    }

    /**
     * Screen name used for the analytics event of a tab tap.
     */
    public void setEventName(String csEventName) {
        this.csEventName = csEventName;
    }

    public void selectButton(BottomBarOptions eOption) {
        eSelectedOption = eOption;
        if (navigationView == null) {
            return;
        }
        homeLayout.setSelected(eOption == BottomBarOptions.eHome);
        imageHome.setAlpha(eOption == BottomBarOptions.eHome ? 1.0f : 0.5f);
        searchLayout.setSelected(eOption == BottomBarOptions.eSearch);
        imageSearch.setAlpha(eOption == BottomBarOptions.eSearch ? 1.0f : 0.5f);
    }

    /**
     * The tab's screen becomes the root of a new task, as with the full bar.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.small_bottom_home_layout) {
            CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, FlurryConstant.FLR_FooterTabBar, FlurryConstant.FLR_Tabbar_Home);
            intent = new Intent(view.getContext(), WhatsFreshActivity.class);
        } else {
            CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, FlurryConstant.FLR_FooterTabBar, FlurryConstant.FLR_Tabbar_Search);
            intent = new Intent(view.getContext(), QuickSearchActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        view.getContext().startActivity(intent);
    }
}
