package com.ixsavel.workapp_v2.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.fragments.ContactsListFragment;
import com.ixsavel.workapp_v2.message.fragments.EnquireListFragment;
import com.ixsavel.workapp_v2.message.fragments.MessagesListFragment;
import com.ixsavel.workapp_v2.message.fragments.NewMessageFragment;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

/**
 * The messages hub of the Messages tab: chat threads, enquiry threads, contacts (with requests and
 * groups) and a new message, one page each. Opened by the bottom bar, by a /messages link and by a
 * tapped chat push; an optional thread_id extra opens that chat on top of the list. Chat broadcasts
 * ("com.ixsavel.workapp.CHAT") refresh the thread lists while the screen is in front.
 */
public class MessagesActivity extends GoogleLoginBaseActivity implements View.OnClickListener {

    // Page order of the pager
    private static final int PAGE_MESSAGES = 0;
    private static final int PAGE_ENQUIRIES = 1;
    private static final int PAGE_CONTACTS = 2;
    private static final int PAGE_NEW_MESSAGE = 3;

    MessagesActivity myContext;

    private ViewPager viewPager;
    private TextView tabMessages, tabEnquiries, tabContacts, tabNewMessage;
    private TextView textRequestCount;
    private TextView textNext;

    private DrawerLayout drawer;
    private View menu_navigation;
    private BottomNavigationBar bottomNavigationBar = null;

    private MessagesListFragment messagesListFragment = null;
    private EnquireListFragment enquireListFragment = null;
    private ContactsListFragment contactsListFragment = null;
    private NewMessageFragment newMessageFragment = null;

    private MyReceiver myReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_v2);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        init();
        menuNavigationInit();

        // Pages restored by the fragment manager are not built again through getItem.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessagesListFragment)
                messagesListFragment = (MessagesListFragment) fragment;
            else if (fragment instanceof EnquireListFragment)
                enquireListFragment = (EnquireListFragment) fragment;
            else if (fragment instanceof ContactsListFragment) {
                contactsListFragment = (ContactsListFragment) fragment;
                setContactsListener();
            } else if (fragment instanceof NewMessageFragment)
                newMessageFragment = (NewMessageFragment) fragment;
        }

        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter("com.ixsavel.workapp.CHAT");

        // A tapped chat push or a link to one thread opens that chat over the list.
        String csThreadID = getIntent().getStringExtra("thread_id");
        if (savedInstanceState == null && csThreadID != null && csThreadID.length() > 0) {
            Intent chatIntent = new Intent(myContext, ChatActivity.class);
            chatIntent.putExtra("chat_id", csThreadID);
            startActivity(chatIntent);
        }
    }

    /**
     * The receiver is registered only while the screen is in front; onPause removes it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(myReceiver, intentFilter);
        navigationBarInit();
        refreshPage(viewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
        bottomNavigationBar.unRegisterBroadCastReciver();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else if (isTaskRoot()) {
            // The bar opens this screen as the root of its task, where Back would close the app.
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    public void exitMessage() {
        try {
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
        myContext = this;

        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(getResources().getString(R.string.id_messages));

        tabMessages = findViewById(R.id.tabMessages);
        tabEnquiries = findViewById(R.id.tabEnquiries);
        tabContacts = findViewById(R.id.tabContacts);
        tabNewMessage = findViewById(R.id.tabNewMessage);
        textRequestCount = findViewById(R.id.textRequestCount);
        textNext = findViewById(R.id.textNext);

        tabMessages.setText(getResources().getString(R.string.id_messages));
        tabEnquiries.setText(getResources().getString(R.string.id_enquiries));
        tabContacts.setText(getResources().getString(R.string.id_contacts));
        tabNewMessage.setText(getResources().getString(R.string.id_new));
        textNext.setText(getResources().getString(R.string.id_next));

        tabMessages.setOnClickListener(this);
        tabEnquiries.setOnClickListener(this);
        tabContacts.setOnClickListener(this);
        tabNewMessage.setOnClickListener(this);
        textNext.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        // All four pages are kept, so a broadcast can reach the thread lists whichever page shows.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CommonMethods.hideSoftKeyboard(myContext);
                updateTabs(position);
                refreshPage(position);
            }
        });

        updateTabs(PAGE_MESSAGES);
        updateRequestCount();
    }

    /**
     * Re-bound on every resume, because the bar is shared and onPause releases its receiver.
     */
    public void navigationBarInit() {
        View navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("MESSAGE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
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

    public void menuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed: the drawer opens only from the bar's menu tab.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(MessagesActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MESSAGE");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabMessages:
                viewPager.setCurrentItem(PAGE_MESSAGES);
                break;
            case R.id.tabEnquiries:
                viewPager.setCurrentItem(PAGE_ENQUIRIES);
                break;
            case R.id.tabContacts:
                viewPager.setCurrentItem(PAGE_CONTACTS);
                break;
            case R.id.tabNewMessage:
                viewPager.setCurrentItem(PAGE_NEW_MESSAGE);
                break;
            case R.id.textNext:
                CommonMethods.hideSoftKeyboard(myContext);
                startChatWithSelectedContacts();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the tab of the page on show; Next belongs to the new-message page only.
     */
    private void updateTabs(int position) {
        tabMessages.setAlpha(position == PAGE_MESSAGES ? 1.0f : 0.5f);
        tabEnquiries.setAlpha(position == PAGE_ENQUIRIES ? 1.0f : 0.5f);
        tabContacts.setAlpha(position == PAGE_CONTACTS ? 1.0f : 0.5f);
        tabNewMessage.setAlpha(position == PAGE_NEW_MESSAGE ? 1.0f : 0.5f);
        textNext.setVisibility(position == PAGE_NEW_MESSAGE ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the page from the database; the contacts page also asks the server for requests and
     * the first contacts page. A page whose view is not built yet loads itself when it is.
     */
    private void refreshPage(int position) {
        if (position == PAGE_MESSAGES && isPageReady(messagesListFragment)) {
            messagesListFragment.updateScreenData();
        } else if (position == PAGE_ENQUIRIES && isPageReady(enquireListFragment)) {
            enquireListFragment.updateScreenData();
        } else if (position == PAGE_CONTACTS && isPageReady(contactsListFragment)) {
            contactsListFragment.updateScreenData();
        }
    }

    private boolean isPageReady(Fragment fragment) {
        return fragment != null && fragment.getView() != null;
    }

    /**
     * Number of received contact requests on the Contacts tab.
     */
    private void updateRequestCount() {
        if (AppConstants.ContactRequestCount > 0) {
            textRequestCount.setText(String.valueOf(AppConstants.ContactRequestCount));
            textRequestCount.setVisibility(View.VISIBLE);
        } else {
            textRequestCount.setVisibility(View.GONE);
        }
    }

    /**
     * One selected contact opens the one-to-one thread with that contact; several start a new
     * group thread. A thread not yet stored is saved locally first (TEMP state) with its members,
     * and the chat screen takes it from there.
     */
    public void startChatWithSelectedContacts() {
        if (newMessageFragment == null || newMessageFragment.getAppContacts().size() < 1) {
            CommonMethods.showToast(getResources().getString(R.string.id_no_contact_selected), myContext);
            return;
        }
        String threadID;
        Conversation.ChatThreadType chatThreadType;
        if (newMessageFragment.getAppContacts().size() == 1) {
            AppContact receiver = newMessageFragment.getAppContacts().get(0);
            threadID = CommonMethods.getThreadID(receiver.csUserID, AppConstants.appContact.csUserID);
            chatThreadType = Conversation.ChatThreadType.eSingle;
        } else {
            // Group id is "<userID>_<seconds>@conference.<XMPP domain>".
            threadID = AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() / 1000;
            threadID = threadID + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
            chatThreadType = Conversation.ChatThreadType.eGroup;
        }

        if (MessageModuleParser.getInstance().getWAMessageThreads(threadID) == null) {
            long timestamp = System.currentTimeMillis() / 1000;
            Conversation conversation = new Conversation(threadID, AppConstants.appContact.csUserID,
                    chatThreadType,
                    Conversation.ConversationState.TEMP,
                    Conversation.ConversationMode.CHAT,
                    timestamp,
                    timestamp,
                    null,
                    newMessageFragment.getAppContacts(),
                    null,
                    true);
            MessageModuleParser.getInstance().addUpdateWAMessageThread(conversation.toMessageThread());

            for (AppContact appContact : newMessageFragment.getAppContacts()) {
                MessageModuleParser.getInstance().addUpdateThreadUserInDB(threadID, appContact.csUserID, false);
            }
            MessageModuleParser.getInstance().addUpdateThreadUserInDB(threadID, AppConstants.appContact.csUserID, false);

            MessageModuleParser.getInstance().addUpdateGroupInfoInDB(threadID, "", "");
        }

        Intent intent = new Intent(myContext, ChatActivity.class);
        intent.putExtra("chat_id", threadID);
        // The user who starts a group owns its room; the first message writes that into the room.
        if (chatThreadType == Conversation.ChatThreadType.eGroup)
            intent.putExtra("csChatOwnerID", AppConstants.appContact.csUserID);
        startActivity(intent);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_MESSAGES:
                    messagesListFragment = new MessagesListFragment();
                    return messagesListFragment;
                case PAGE_ENQUIRIES:
                    enquireListFragment = new EnquireListFragment();
                    return enquireListFragment;
                case PAGE_CONTACTS:
                    return loadContactsFragment();
                default:
                    newMessageFragment = new NewMessageFragment();
                    return newMessageFragment;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * The contacts page calls its listener without a null check, so it is set before the page is
     * built.
     */
    public Fragment loadContactsFragment() {
        contactsListFragment = new ContactsListFragment();
        setContactsListener();
        return contactsListFragment;
    }

    private void setContactsListener() {
        contactsListFragment.setListener(new ContactsListFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdateContactCount() {
                updateRequestCount();
            }

            @Override
            public void onContinueButtonPressed() {
                // The contacts page has no continue step here.
            }
        });
    }

    /**
     * A thread_id with a chat state updates the typing text of that thread; a thread_id alone adds
     * a thread not listed yet; an empty thread_id (after a full sync) reloads both thread lists.
     * Each list keeps only the threads of its own mode (chat or enquiry).
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String csThreadID = intent.getStringExtra("thread_id");
            String csChatState = intent.getStringExtra("ChatState");

            if (csThreadID != null && csThreadID.length() > 0) {
                // A thread unknown to the local database is ignored.
                if (MessageModuleParser.getInstance().getConversationFromDB(csThreadID) == null)
                    return;
                if (isPageReady(messagesListFragment))
                    messagesListFragment.updateListFromBroadcast(csThreadID, csChatState);
                if (isPageReady(enquireListFragment))
                    enquireListFragment.updateListFromBroadcast(csThreadID, csChatState);
            } else {
                if (isPageReady(messagesListFragment))
                    messagesListFragment.updateScreenData();
                if (isPageReady(enquireListFragment))
                    enquireListFragment.updateScreenData();
            }
        }
    }
}
