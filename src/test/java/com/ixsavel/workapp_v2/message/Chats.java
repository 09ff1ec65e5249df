package com.ixsavel.workapp_v2.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.MessageRequestApiCall;
import com.ixsavel.workapp_v2.message.fragments.ContactsListFragment;
import com.ixsavel.xmpp.MyXMPP;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * People for the messaging jobs: users signed up through the app (the chat login /lgn hands out comes with them), the
 * app logged in as one of them, and the other side's phone as a plain Smack client with that user's chat login.
 */
public final class Chats {
    private static final String DOMAIN = WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
    /** Whether the statics the app keeps for its process have been dropped since the last test. */
    private static boolean freshProcess;

    private Chats() {
    }

    /**
     * New users signed up through the app's sign-up step, with the chat login /lgn hands out; each signs up on a
     * phone of their own, so the app then starts anew (logged out) on the phone the test goes on with.
     */
    static AppContact[] signUp(String... firstNames) throws Exception {
        AppContact[] users = new AppContact[firstNames.length];
        for (int i = 0; i < users.length; i++) {
            String email = Accounts.signUp(firstNames[i]);
            AppContact user = users[i] = new AppContact();
            user.csUserID = AppConstants.appContact.csUserID;
            user.csEmail = user.csUserName = email;
            user.csFirstName = firstNames[i];
            user.csLastName = "Tester";
            user.csEJabberedId = AppConstants.appContact.csEJabberedId;
            user.csEJabberedPassword = AppConstants.appContact.csEJabberedPassword;
        }
        restartApp();
        return users;
    }

    /** The user logs in through the login screen, and the app's chat connection logs in with what /lgn returned. */
    static void logIn(AppContact user) throws Exception {
        Accounts.logIn(user.csEmail, Accounts.PASSWORD);
        AppHost.waitUntil(() -> WorkAppApplication.getInstance().getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn, 20000);
        // the screens login and logout went on to are not followed here
        while (AppHost.nextStarted() != null) ;
    }

    /** The user logs out (the drawer's logout) and the other user logs in on the same phone. */
    static void switchTo(AppContact user) throws Exception {
        CommonMethods.callLogout(context());
        AppHost.settle(500);
        logIn(user);
    }

    /**
     * The logged-in asker sends each other user a message request (MessageRequestApiCall, as the profile page does),
     * each accepts it when logged in on this phone in turn, and the asker logs in again; at start-up the app syncs
     * the contacts (MessageService).
     */
    static void befriend(AppContact asker, AppContact... others) throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        for (AppContact other : others) answer(new MessageRequestApiCall(screen, other.csUserID), call -> call.sendRequest("Can we chat?"));
        for (AppContact other : others) {
            switchTo(other);
            answer(new MessageRequestApiCall(screen, asker.csUserID), call -> call.changeRequestStatus(1, asker));
        }
        switchTo(asker);
        AppHost.runServices();
        for (AppContact other : others)
            AppHost.waitUntil(() -> {
                AppContact contact = MessageModuleParser.getInstance().getContactFromDB(other.csUserID, false);
                return contact != null && contact.isContactAdded;
            }, 20000);
    }

    private static void answer(MessageRequestApiCall call, Consumer<MessageRequestApiCall> request) throws Exception {
        boolean[] done = {false};
        call.setMessageRequestListener(new MessageRequestApiCall.MessageRequestListener() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        request.accept(call);
        AppHost.waitUntil(() -> done[0], 20000);
    }

    /** The start of a test: the app's process is new, as the statics it keeps went with the last test's process. */
    static void startProcess() throws Exception {
        if (!freshProcess) restartApp();
        freshProcess = false;
    }

    /** The app's process ends and a new one starts (Application.onCreate). */
    public static void restartApp() throws Exception {
        AppHost.settle(500);
        Accounts.newProcess();
        freshProcess = false;
    }

    /** The end of a test: the process ends, with its chat connection and the singletons it keeps. */
    static void endProcess() throws Exception {
        AppHost.settle(500);
        Accounts.endProcess();
        freshProcess = true;
    }

    /** The other user's phone: a chat client logged in with their chat login; what reaches it goes to the queue. */
    static final class Phone implements AutoCloseable {
        final XMPPTCPConnection connection;
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Phone(AppContact user) throws Exception {
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(DOMAIN))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setResource("Phone")
                    .setUsernameAndPassword(user.csEJabberedId.getLocalpart().toString(), user.csEJabberedPassword).build());
            connection.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), new StanzaTypeFilter(Message.class));
            connection.connect().login();
        }

        /** The next message with a body, as the phone got it. */
        Message next() throws InterruptedException {
            return nextWith("<body>");
        }

        /** The next stanza that holds the text (a room's MucSub event carries the message inside). */
        Message nextWith(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Message message = inbox.poll(100, TimeUnit.MILLISECONDS);
                if (message != null && message.toXML().toString().contains(text)) return message;
            }
            throw new AssertionError("no message with " + text + " reached the phone");
        }

        /**
         * Sends a message from the phone's user to the other in their thread, as the app builds one
         * (MyXMPP.createXMPPMessage): a text, or with a photo's address an image message.
         */
        void send(AppContact from, AppContact to, String text, String photoUrl) throws Exception {
            long now = System.currentTimeMillis() / 1000;
            Message message = new Message(to.csEJabberedId, Message.Type.chat);
            message.setBody(text);
            message.setStanzaId(from.csUserID + "_" + now + "_" + System.nanoTime());
            message.setThread(CommonMethods.getThreadID(to.csUserID, from.csUserID));
            message.addExtension(MyXMPP.getStoreExt());
            message.addExtension(MyXMPP.getMessageTypeExt(photoUrl == null ? AppMessage.MESSAGE_TEXT : AppMessage.MESSAGE_IMAGE));
            message.addExtension(MyXMPP.getSendDateExt(String.valueOf(now)));
            if (photoUrl != null)
                message.addExtension(StandardExtensionElement.builder(MyXMPP.MARKER_DATA, "jabber:client").addAttribute("url", photoUrl)
                        .addAttribute("type", "image").addAttribute("duration", "").build());
            message.addExtension(StandardExtensionElement.builder(MyXMPP.MARKER_JSON_DATA, "jabber:client")
                    .setText(WorkAppApplication.getInstance().newMyXMPP.getJSONObject(Arrays.asList(from, to)).toString()).build());
            connection.sendStanza(message);
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }

    /** The user opens the Messages tab (bottom bar) and, once it shows, taps the tab of one of its pages. */
    static Activity messages(int tab) throws Exception {
        Activity inbox = AppHost.launch(new Intent(context(), MessagesActivity.class));
        AppHost.settle(300);
        AppHost.click(inbox.getWindow().getDecorView(), tab);
        return inbox;
    }

    /** The list of the Messages tab's contacts page. */
    static ViewGroup contactsPage() throws Exception {
        return AppHost.page(messages(R.id.tabContacts), ContactsListFragment.class).findViewById(R.id.recycleListing);
    }

    /** Once the list has loaded, the user opens its section with that title (if shut) and finds the row with the text. */
    static View openSection(ViewGroup list, int title, String row) throws Exception {
        AppHost.waitUntil(() -> !(AppHost.dialog() instanceof ProgressDialog) && AppHost.texts(list).contains(context().getString(title)), 10000);
        if (!AppHost.texts(list).contains(row)) row(list, context().getString(title)).performClick();
        AppHost.waitUntil(() -> AppHost.texts(list).contains(row), 10000);
        return row(list, row);
    }

    /** The row of the list that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text + " in " + AppHost.texts(list));
    }

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }
}
