/*
 * Lets the user pick recipients and then either forward a list of existing messages or share a
 * single text/item payload into a chat. onCreate reads the intent extras into fields and builds a
 * one-page ViewPager whose NewMessageFragment holds the selected contacts and groups. The Next
 * button then reads that fragment. In forward mode, each message is copied into an outgoing
 * message per recipient and SendMessageService is started. Otherwise a single or group thread is
 * found or created and ChatActivity is opened with the payload. The bottom bar and the side drawer
 * are wired up separately in onResume and onCreate.
 */
package com.ixsavel.workapp_v2.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.SendMessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.fragments.NewMessageFragment;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ShareMessageActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Set in init(). navigationBarInit and menuNavigationInit pass it on, so they rely on init()
     * having run first.
     */
    ShareMessageActivity myContext;

    private ViewPager viewPager;
    private ImageView btn_back;
    private TextView btnNext;

    private DrawerLayout drawer;
    private View menu_navigation;

    /**
     * Filled by loadNewMessageFragment or by the pager's instantiateItem. onClick and the send
     * methods read the recipient selection from it.
     */
    private NewMessageFragment newMessageFragment = null;
    String csMessages = "";
    String csType = "";
    String csItemID = "";

    /**
     * Only read when isForwardMessage is true. In share mode the && in onClick stops it from being
     * touched.
     */
    ArrayList<AppMessage> messagesList = null;
    private boolean isForwardMessage = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the bottom bar is re-bound to this screen each time with the
        // message tab selected.
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_message);

        // Missing extras fall back to false for isForward and to null for the others. The string
        // fields are passed on to the fragment and ChatActivity as they are.
        isForwardMessage = getIntent().getBooleanExtra("isForward", false);
        messagesList = (ArrayList<AppMessage>) getIntent().getSerializableExtra("messagesList");

        csMessages = getIntent().getStringExtra("message");
        csType = getIntent().getStringExtra("type");
        csItemID = getIntent().getStringExtra("id");

        // Order matters: init() sets myContext before menuNavigationInit() hands it to
        // MenuNavigationPanel.
        init();
        menuNavigationInit();
    }

    @Override
    public void onBackPressed() {
        // close drawer panel on press of back button
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            super.onBackPressed();
        }
    }

    public void navigationBarInit() {
        View navigationView = findViewById(R.id.navigation);
        BottomNavigationBar navigationBar = BottomNavigationBar.get(getApplication());
        navigationBar.navigationBarInit(myContext, navigationView);
        navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
        // Turns off the bar's save flag, so onSaveEdit below never needs to do anything here.
        navigationBar.setRequiredSave(false);
        navigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button toggles the drawer in code. The locked-closed mode set in
                // menuNavigationInit still lets code open it.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions btnOption) {

            }
        });
    }

    public void menuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation =  findViewById(R.id.menu_navigation_panel);

        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open. It can then only be
        // opened through the bottom bar's menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(ShareMessageActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        // Tags the panel with the message section.
        menuNavigationPanel.setEventName("MESSAGE");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void init() {
        myContext = this;

        viewPager = findViewById(R.id.viewPager);

        btn_back = findViewById(R.id.btn_back);
        btnNext = findViewById(R.id.textNext);
        // In forward mode the same Next button is relabelled, but onClick still dispatches on its
        // id.
        if(isForwardMessage)
            btnNext.setText(getResources().getString(R.string.id_forward));

        btnNext.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // The adapter creates or restores the single NewMessageFragment, which sets
        // newMessageFragment.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any branch, so it doesn't stay open when the screen finishes
        // or opens ChatActivity.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.textNext:
                // Takes the forward path only when forwarding with at least one message. An empty
                // list falls through to ShareMessage like a normal share.
                if (isForwardMessage && messagesList.size() > 0) {
                    // A forward needs at least one contact or one group. Either one alone is
                    // enough; with neither, a toast is shown and the screen stays open.
                    if (newMessageFragment.getAppContacts().size() < 1 && newMessageFragment.getGroupInfos().size() < 1) {
                        CommonMethods.showToast("No contact selected", this);
                        break;
                    }
                    ForwardMessage();
                    // Finishes right after queuing, without opening a chat.
                    finish();
                    break;
                }
                
                ShareMessage();
                break;

            default:
                break;
        }
    }

    public void ForwardMessage() {
        for (AppMessage message : messagesList) {
            // Seconds, not milliseconds: 1700000123456 ms becomes 1700000123. It is used both in
            // the id and as nMessageDateTime.
            long currentTimestamp = System.currentTimeMillis() / 1000;

            // One copy is built per source message. It is marked as owned, read and sending, and
            // keeps the original item id, text, type, media, document and listing type.
            AppMessage item = new AppMessage();
            // Message id is "<userID>_<seconds>_<random UUID>", e.g. user "42" at 1700000000 gives
            // "42_1700000000_<uuid>", so messages forwarded within one second keep ids of their own.
            item.csMessageID = AppConstants.appContact.csUserID + "_" + String.valueOf(currentTimestamp) + "_" + UUID.randomUUID();
            item.csSenderID = AppConstants.appContact.csUserID;
            item.eAppMessageStatus = AppMessage.AppMessageStatus.eSending;
            item.nMessageDateTime = currentTimestamp;
            item.isOwner = true;
            item.isRead = true;
            item.isSystemMsg = false;
            item.csItemID = message.csItemID;
            item.csMessageText = message.csMessageText;
            item.eAppMessageType = message.eAppMessageType;
            item.mediaInfo = message.mediaInfo;
            item.documentInfo = message.documentInfo;
            if (message.listingType != null)
                item.listingType = message.listingType;


            for (AppContact appContact : newMessageFragment.getAppContacts()) {
                // A one-to-one thread id comes from the recipient's and current user's ids.
                String threadID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);

                MessageModuleParser.getInstance().createMessageFromAppMessage(threadID, item);
                Intent msgIntent = new Intent(myContext, SendMessageService.class);
                // The service is started once per stored message. The stored message itself is not
                // passed in the intent.
                myContext.startService(msgIntent);
            }

            for (GroupInfo groupInfo : newMessageFragment.getGroupInfos()) {
                // For groups, the group id itself is the thread id.
                String threadID = groupInfo.csGroupID;

                MessageModuleParser.getInstance().createMessageFromAppMessage(threadID, item);
                Intent msgIntent = new Intent(myContext, SendMessageService.class);
                myContext.startService(msgIntent);
            }
        }
    }

    public void ShareMessage() {
        // Only contacts count here. Groups picked in the fragment are not looked at when sharing.
        if(newMessageFragment.getAppContacts().size()<1){
            CommonMethods.showToast("No contact selected",this);
            return;
        }
        String threadID = "";
        Conversation.ChatThreadType chatThreadType;
        // One contact gives a single-chat thread. Two or more give a new group thread.
        if (newMessageFragment.getAppContacts().size() == 1) {
            AppContact receiver = newMessageFragment.getAppContacts().get(0);
            threadID = CommonMethods.getThreadID(receiver.csUserID, AppConstants.appContact.csUserID);
            chatThreadType = Conversation.ChatThreadType.eSingle;
        } else {
            // For user "42" at 1700000000 s this gives "42_1700000000", and the next line adds
            // "@conference." plus the XMPP domain. A new group thread id is therefore made on each
            // share.
            threadID = AppConstants.appContact.csUserID+ "_" + System.currentTimeMillis() / 1000;
            threadID = threadID + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
            chatThreadType = Conversation.ChatThreadType.eGroup;
        }

        // The thread, its users and its group info are written only when no thread with this id is
        // stored yet. An existing single chat is reused as it is.
        if (MessageModuleParser.getInstance().getWAMessageThreads(threadID) == null) {
            long timestamp = System.currentTimeMillis();
            Conversation conv = new Conversation(threadID, AppConstants.appContact.csUserID,
                    chatThreadType,
                    Conversation.ConversationState.TEMP,
                    Conversation.ConversationMode.CHAT,
                    timestamp,
                    timestamp,
                    null,
                    newMessageFragment.getAppContacts(),
                    null,
                    true);
            MessageModuleParser.getInstance().addUpdateWAMessageThread(conv.toMessageThread());

            for (AppContact appContact : newMessageFragment.getAppContacts()) {
                // Every selected contact and then the current user are stored as members of the
                // thread.
                MessageModuleParser.getInstance().addUpdateThreadUserInDB(threadID, appContact.csUserID, false);
            }
            MessageModuleParser.getInstance().addUpdateThreadUserInDB(threadID, AppConstants.appContact.csUserID, false);

            MessageModuleParser.getInstance().addUpdateGroupInfoInDB(threadID, "", "");
        }
        openChatScreen(threadID);
    }


    public void openChatScreen(String chat_id) {
        Intent intent = new Intent(this, ChatActivity.class);
        // ChatActivity gets the thread id plus the original message, id and type extras to share.
        intent.putExtra("chat_id", chat_id);

        intent.putExtra("message", csMessages);
        intent.putExtra("id", csItemID);
        intent.putExtra("type", csType);

        startActivity(intent);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the activity is recreated, FragmentPagerAdapter can reuse a fragment the
            // FragmentManager already holds without calling getItem. Taking the instance here
            // keeps newMessageFragment pointing at the fragment on screen.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof NewMessageFragment)
                newMessageFragment = (NewMessageFragment) fragment;
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Only position 0 exists, since getCount returns 1. Any other position returns
                    // null.
                    return loadNewMessageFragment();
            }

            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    public Fragment loadNewMessageFragment() {
        newMessageFragment = new NewMessageFragment();
        // The fragment is set up for this screen before it is attached: no invite option, the
        // forward flag, and the share payload. It also gets all intent extras as arguments.
        newMessageFragment.hideInviteOption();
        newMessageFragment.updateIsForwardScreen(isForwardMessage);
        newMessageFragment.updatePayload(csMessages, csItemID, csType);
        newMessageFragment.setArguments(getIntent().getExtras());
        return newMessageFragment;
    }

    // My Geo location
    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

    }

    @Override
    public void onGetGeoLocationFailed(String strErrorMessage_ID) {

    }
}
