package com.ixsavel.workapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FlurryConstant;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.workapp_v2.search.QuickSearchActivity;

import java.util.EventListener;

/**
 * The bottom tab bar shared by the signed-in screens: Home, Search, Add, Messages and the menu.
 * One instance lives per process (get); every screen binds it to the bar container in its own
 * layout (R.id.navigation) with navigationBarInit, usually from onResume, and releases the unread receiver again
 * with unRegisterBroadCastReciver. Home, Search, Add and Messages open their screen as the root of
 * a new task; the menu tab is handed to the screen, which opens its side menu.
 */
public class BottomNavigationBar implements View.OnClickListener {

    public enum BottomBarOptions {
        eHome, eSearch, eAdd, eMessage, eMenu, eNone
    }

    /**
     * onMenuClick is the menu tab. onSaveEdit replaces the navigation while the screen has set
     * setRequiredSave(true): the screen saves first and then calls openViewScreen with the option.
     */
    public interface BottomButtonClickListener extends EventListener {
        void onMenuClick();

        void onSaveEdit(BottomBarOptions eClickedOption);
    }

    private static BottomNavigationBar bottomNavigationBar = null;

    public static BottomNavigationBar get(Context context) {
        if (bottomNavigationBar == null) {
            bottomNavigationBar = new BottomNavigationBar(context.getApplicationContext());
        }
        return bottomNavigationBar;
    }

    private final Context appContext;

    // The screen the bar is bound to and the bar view inside its layout
    private Context myContext = null;
    private View navigationView = null;
    private View homeLayout, searchLayout, addLayout, messageLayout, menuLayout;
    private ImageView imageHome, imageSearch, imageAdd, imageMessage, imageMenu;
    private TextView textUnReadCount = null;

    // State set by the bound screen; cleared when another screen binds the bar
    private BottomButtonClickListener bottomButtonClickListener = null;
    private BottomBarOptions eSelectedOption = BottomBarOptions.eNone;
    private String csEventName = "BottomBar";
    private boolean isRequiredSave = false;
    private boolean isShowDraftAlert = false;
    private String csDraftID = "";
    private boolean isSearchEnable = true;

    private final UnReadMessageReceiver unReadMessageReceiver = new UnReadMessageReceiver();
    private boolean isReceiverRegistered = false;

    private BottomNavigationBar(Context context) {
        appContext = context;
    }

    /**
     * Binds the bar to the screen. A screen other than the last bound one starts with no listener,
     * no save or draft prompt, search enabled and the default event name; the same screen binding
     * again (onResume) keeps what it set before.
     */
    public void navigationBarInit(Context context, View view) {
        if (context != myContext) {
            bottomButtonClickListener = null;
            isRequiredSave = false;
            isShowDraftAlert = false;
            csDraftID = "";
            isSearchEnable = true;
            csEventName = "BottomBar";
        }
        myContext = context;
        navigationView = view;

        // The screens' layouts hold an empty container for the bar; its tabs are added on the
        // first binding and found again on the next ones.
        ViewGroup container = (ViewGroup) view;
        if (container.getChildCount() == 0) {
            LayoutInflater.from(context).inflate(R.layout.bottom_navigation_bar, container, true);
        }

        homeLayout = view.findViewById(R.id.bottom_home_layout);
        searchLayout = view.findViewById(R.id.bottom_search_layout);
        addLayout = view.findViewById(R.id.bottom_add_layout);
        messageLayout = view.findViewById(R.id.bottom_message_layout);
        menuLayout = view.findViewById(R.id.bottom_menu_layout);

        imageHome = (ImageView) view.findViewById(R.id.bottom_home_icon);
        imageSearch = (ImageView) view.findViewById(R.id.bottom_search_icon);
        imageAdd = (ImageView) view.findViewById(R.id.bottom_add_icon);
        imageMessage = (ImageView) view.findViewById(R.id.bottom_message_icon);
        imageMenu = (ImageView) view.findViewById(R.id.bottom_menu_icon);
        textUnReadCount = (TextView) view.findViewById(R.id.bottom_unread_count);

        homeLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);

        searchLayout.setEnabled(isSearchEnable);
        selectButton(eSelectedOption);

        registerBroadCastReciver();
        updateUnReadMessage();
    }

    public void setListener(BottomButtonClickListener listener) {
        bottomButtonClickListener = listener;
    }

    /**
     * Screen name used for the analytics event of a tab tap.
     */
    public void setEventName(String csEventName) {
        this.csEventName = csEventName;
    }

    public void setRequiredSave(boolean isRequiredSave) {
        this.isRequiredSave = isRequiredSave;
    }

    /**
     * Set by the add screens once their draft has been saved on the server with csDraftID. A tab
     * tap then tells the user the listing stays a draft before the screen is left.
     */
    public void setShowDraftAlert(boolean isShowDraftAlert, String csDraftID) {
        this.isShowDraftAlert = isShowDraftAlert;
        this.csDraftID = (csDraftID == null) ? "" : csDraftID;
    }

    /**
     * Switched off by the search screens, where the search tab would only reopen themselves. A
     * disabled tab takes no clicks.
     */
    public void setSearchEnable(boolean isSearchEnable) {
        this.isSearchEnable = isSearchEnable;
        if (searchLayout != null) {
            searchLayout.setEnabled(isSearchEnable);
        }
    }

    /**
     * Marks the tab of the screen on show; eNone leaves every tab unmarked.
     */
    public void selectButton(BottomBarOptions eOption) {
        eSelectedOption = eOption;
        if (navigationView == null) {
            return;
        }
        updateTab(homeLayout, imageHome, eOption == BottomBarOptions.eHome);
        updateTab(searchLayout, imageSearch, eOption == BottomBarOptions.eSearch);
        updateTab(addLayout, imageAdd, eOption == BottomBarOptions.eAdd);
        updateTab(messageLayout, imageMessage, eOption == BottomBarOptions.eMessage);
        updateTab(menuLayout, imageMenu, eOption == BottomBarOptions.eMenu);
    }

    private void updateTab(View tabLayout, ImageView tabImage, boolean isSelected) {
        tabLayout.setSelected(isSelected);
        tabImage.setAlpha(isSelected ? 1.0f : 0.5f);
    }

    @Override
    public void onClick(View view) {
        BottomBarOptions eClickedOption;
        String csAction;
        int id = view.getId();
        if (id == R.id.bottom_home_layout) {
            eClickedOption = BottomBarOptions.eHome;
            csAction = FlurryConstant.FLR_Tabbar_Home;
        } else if (id == R.id.bottom_search_layout) {
            eClickedOption = BottomBarOptions.eSearch;
            csAction = FlurryConstant.FLR_Tabbar_Search;
        } else if (id == R.id.bottom_add_layout) {
            eClickedOption = BottomBarOptions.eAdd;
            csAction = FlurryConstant.FLR_Tabbar_Added;
        } else if (id == R.id.bottom_message_layout) {
            eClickedOption = BottomBarOptions.eMessage;
            csAction = FlurryConstant.FLR_Tabbar_Message;
        } else {
            eClickedOption = BottomBarOptions.eMenu;
            csAction = FlurryConstant.FLR_Tabbar_Menu;
        }
        CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, FlurryConstant.FLR_FooterTabBar, csAction);

        if (eClickedOption == BottomBarOptions.eMenu) {
            if (bottomButtonClickListener != null) {
                bottomButtonClickListener.onMenuClick();
            }
            return;
        }

        // A user whose profile is not completed yet stays on the account screens, as in the menu.
        if (!AppConstants.appContact.isDetailAdded && AppConstants.appContact.csUserName.length() > 0) {
            return;
        }

        // Home, Add and Messages belong to a signed-in user; a guest is offered sign-in / sign-up.
        if (eClickedOption != BottomBarOptions.eSearch && !isUserSignedIn()) {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }

        if (isRequiredSave && bottomButtonClickListener != null) {
            bottomButtonClickListener.onSaveEdit(eClickedOption);
            return;
        }

        if (isShowDraftAlert && csDraftID.length() > 0) {
            showDraftAlert(eClickedOption);
            return;
        }

        openViewScreen(eClickedOption);
    }

    private boolean isUserSignedIn() {
        return AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0;
    }

    /**
     * The listing is already saved as a draft on the server, so leaving loses nothing: OK goes on
     * to the tab, Cancel stays on the add screen.
     */
    private void showDraftAlert(final BottomBarOptions eClickedOption) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setTitle(myContext.getResources().getString(R.string.draft));
            builder.setMessage(myContext.getResources().getString(R.string.draft_message));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    openViewScreen(eClickedOption);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen of a tab as the root of a new task, so the screens left behind are closed
     * and Back on the tab screen asks to exit. Nothing happens on the tab's own screen or for
     * eMenu / eNone.
     */
    public void openViewScreen(BottomBarOptions eOption) {
        Class<?> screenClass;
        switch (eOption) {
            case eHome:
                screenClass = MyHomeActivity.class;
                break;
            case eSearch:
                screenClass = QuickSearchActivity.class;
                break;
            case eAdd:
                screenClass = AddActivity.class;
                break;
            case eMessage:
                screenClass = MessagesActivity.class;
                break;
            default:
                return;
        }
        if (myContext.getClass() == screenClass) {
            return;
        }

        Intent intent = new Intent(myContext, screenClass);
        if (eOption == BottomBarOptions.eAdd) {
            // AddActivity reads its extras unconditionally; an empty add type hides its cancel
            // button, which a tab root does not need.
            intent.putExtra("addType", "");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myContext.startActivity(intent);
    }

    /**
     * Shows the number of unread chat messages on the Messages tab. Also called by MessageService
     * after a sync, which may come before any screen has bound the bar.
     */
    public void updateUnReadMessage() {
        if (textUnReadCount == null || MessageModuleParser.getInstance() == null) {
            return;
        }
        long nUnRead = MessageModuleParser.getInstance().getUnReadMessageCount();
        if (nUnRead > 0) {
            textUnReadCount.setText(nUnRead > 99 ? "99+" : String.valueOf(nUnRead));
            textUnReadCount.setVisibility(View.VISIBLE);
        } else {
            textUnReadCount.setVisibility(View.GONE);
        }
    }

    private void registerBroadCastReciver() {
        if (!isReceiverRegistered) {
            appContext.registerReceiver(unReadMessageReceiver, new IntentFilter("com.ixsavel.workapp.CHAT"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Called from the screen's onPause / onDestroy; the next navigationBarInit registers again.
     */
    public void unRegisterBroadCastReciver() {
        if (isReceiverRegistered) {
            appContext.unregisterReceiver(unReadMessageReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Every chat broadcast (new, sent or read messages) refreshes the unread badge.
     */
    public class UnReadMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnReadMessage();
        }
    }
}
