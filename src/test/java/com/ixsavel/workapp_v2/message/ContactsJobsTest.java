package com.ixsavel.workapp_v2.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.Accounts;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.fragments.NewMessageFragment;
import com.ixsavel.xmpp.MyXMPP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts, message requests and group chats, against the backend stand-in and ejabberd,
 * on a phone of today's size (the lists show a few rows more).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContactsJobsTest {
    @Before
    public void newProcess() throws Exception {
        Chats.startProcess();
    }

    @After
    public void processEnds() throws Exception {
        Chats.endProcess();
    }

    /**
     * Ann asks Bob from his profile, Bob accepts on the contacts page and chats; a block while his chat connection is
     * down does not go through; he blocks her (her message does not get through) and unblocks her; he makes a contact
     * group, which needs a name of his own, and has Ann in it.
     */
    @Test
    public void requestAcceptedThenBlockAndUnblock() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        askFromProfile(bob, "Hi Bob, Ann from the football club");

        Chats.switchTo(bob);
        ViewGroup contacts = Chats.contactsPage();
        View asked = Chats.openSection(contacts, R.string.id_requests, "Ann Tester");
        assertTrue(AppHost.texts(asked), AppHost.texts(asked).contains("football club"));
        asked.findViewById(R.id.acceptLayout).performClick();
        AppHost.waitUntil(() -> AppHost.dialogText().contains(Chats.context().getString(R.string.id_send_message)), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chatIntent = Accounts.started(ChatActivity.class);
        String thread = CommonMethods.getThreadID(ann.csUserID, bob.csUserID);
        assertEquals(thread, chatIntent.getStringExtra("chat_id"));
        Activity chat = AppHost.launch(chatIntent);
        AppHost.allowPermissions(chat);
        View screen = chat.getWindow().getDecorView();

        try (Chats.Phone annPhone = new Chats.Phone(ann)) {
            // while the chat connection is down the block fails, and she is not marked blocked
            WorkAppApplication app = WorkAppApplication.getInstance();
            app.newMyXMPP.connection.disconnect();
            AppHost.waitUntil(() -> app.getConnectionStatus() == CommonEnum.ConnectionStatus.eDisconnect, 10000);
            AppHost.click(screen, R.id.imageSettings);
            AppHost.click(screen, R.id.BlockContactLayout);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppHost.waitUntil(() -> app.getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 20000);
            assertFalse(MessageModuleParser.getInstance().getContactFromDB(ann.csUserID, false).isBlocked);

            AppHost.click(screen, R.id.imageSettings);
            AppHost.click(screen, R.id.BlockContactLayout);
            // blocking asks at once whether to unblock and go on; Bob says no
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppHost.waitUntil(() -> MyXMPP.blockList.contains(ann.csEJabberedId.toString())
                    && MessageModuleParser.getInstance().getContactFromDB(ann.csUserID, false).isBlocked, 10000);
            annPhone.send(ann, bob, "Are you there?", null);
            // the chat server bounces it back to Ann before Bob unblocks her
            annPhone.nextWith("service-unavailable");

            AppHost.click(screen, R.id.imageSettings);
            AppHost.click(screen, R.id.UnBlockLayout);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.waitUntil(() -> !MyXMPP.blockList.contains(ann.csEJabberedId.toString())
                    && !MessageModuleParser.getInstance().getContactFromDB(ann.csUserID, false).isBlocked, 10000);
            annPhone.send(ann, bob, "Hello again", null);
            AppHost.waitUntil(() -> AppHost.texts(screen.findViewById(R.id.recyclerView)).contains("Hello again"), 20000);
        }
        for (AppMessage message : MessageModuleParser.getInstance().getAllMessage(thread))
            assertFalse("a blocked user's message got through", message.csMessageText.contains("Are you there?"));

        // a contact group from the chat settings: the name is required, and must not be one the user already has
        String football = "Football " + System.nanoTime();
        newContactGroup(screen, "");
        AppHost.waitUntil(() -> AppHost.dialogText().contains(Chats.context().getString(R.string.id_name_group_must_not_empty, "group")), 10000);
        AppHost.back();
        AppHost.waitUntil(newContactGroup(screen, football)::isFinishing, 10000);
        AppHost.back();
        newContactGroup(screen, football);
        AppHost.waitUntil(() -> AppHost.dialogText().contains("You already have a group named " + football + "."), 10000);
        // the new group is among the groups of Bob's contacts page, with Ann in it
        Chats.openSection(Chats.contactsPage(), R.string.id_groups, football).findViewById(R.id.viewGroupLayout).performClick();
        Activity group = AppHost.launch(AppHost.nextStarted());
        AppHost.click(group.getWindow().getDecorView(), R.id.btnShowGroupMembers);
        AppHost.waitUntil(() -> AppHost.texts(group.getWindow().getDecorView()).contains("Ann Tester"), 10000);
    }

    /** Carol asks Ann, who already has Bob as a contact, from Ann's profile: Ann's contacts page shows the request. */
    @Test
    public void aRequestShowsBesideTheContacts() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Carol", "Ann");
        AppContact bob = users[0], carol = users[1], ann = users[2];
        Chats.logIn(carol);
        askFromProfile(ann, "Hi Ann, Carol from the choir");
        Chats.switchTo(ann);
        Chats.befriend(ann, bob);
        View asked = Chats.openSection(Chats.contactsPage(), R.string.id_requests, "Carol Tester");
        assertTrue(AppHost.texts(asked), AppHost.texts(asked).contains("choir"));
    }

    /**
     * Ann picks two contacts on the new-message page; her first message makes the room, which reaches them,
     * and the header shows the group; when Bob logs in on this phone, MessageService brings the room's message in.
     */
    @Test
    public void groupChatWithTwoContacts() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Carol", "Ann");
        AppContact bob = users[0], carol = users[1], ann = users[2];
        Chats.logIn(ann);
        Chats.befriend(ann, bob, carol);
        String room;
        try (Chats.Phone bobPhone = new Chats.Phone(bob)) {
            Activity inbox = Chats.messages(R.id.tabNewMessage);
            ViewGroup people = AppHost.page(inbox, NewMessageFragment.class).findViewById(R.id.newMessageRecycleView);
            Chats.openSection(people, R.string.id_select_workapp_contacts, "Bob Tester").performClick();
            Chats.row(people, "Carol Tester").performClick();
            AppHost.click(inbox.getWindow().getDecorView(), R.id.textNext);
            Intent chatIntent = AppHost.nextStarted();
            room = chatIntent.getStringExtra("chat_id");
            assertTrue(room, room.startsWith(ann.csUserID + "_") && room.endsWith("@conference.xmpp.live.example"));
            Activity chat = AppHost.launch(chatIntent);
            AppHost.allowPermissions(chat);
            View screen = chat.getWindow().getDecorView();
            AppHost.type(screen, R.id.editMessage, "Hi both, training moved to six");
            AppHost.click(screen, R.id.imageMessageSend);
            AppHost.runServices();
            assertTrue(bobPhone.nextWith("training moved to six").getFrom().toString().startsWith(room));

            AppHost.click(screen, R.id.textUserName);
            Activity group = AppHost.launch(AppHost.nextStarted());
            AppHost.waitUntil(() -> AppHost.texts(group.getWindow().getDecorView()).contains("Carol Tester"), 10000);
            assertTrue(AppHost.texts(group.getWindow().getDecorView()).contains("Bob Tester"));
            // among the members Ann, the owner, reads Admin; Bob, who has no photo, shows the placeholder
            AppHost.click(group.getWindow().getDecorView(), R.id.btnShowGroupMembers);
            ViewGroup members = group.findViewById(R.id.groupMembersRecycler);
            AppHost.waitUntil(() -> AppHost.texts(members).contains("Ann Tester | Admin"), 10000);
            assertEquals("Bob Tester", AppHost.texts(Chats.row(members, "Bob Tester")));
            assertNotNull(((ImageView) Chats.row(members, "Bob Tester").findViewById(R.id.profile_image_group_member)).getDrawable());
        }
        Chats.switchTo(bob);
        AppHost.runServices();
        AppHost.waitUntil(() -> MessageModuleParser.getInstance().getAllMessage(room).size() == 1, 20000);
        assertEquals("Hi both, training moved to six", MessageModuleParser.getInstance().getAllMessage(room).get(0).csMessageText);
        // the time shown is the stored one, however long the app has run
        AppMessage message = MessageModuleParser.getInstance().getAllMessage(room).get(0);
        assertEquals(message.nMessageDateTime, message.getDisplayTime());
    }

    /**
     * On the new-message page Next with nobody picked is refused and with one contact opens their one-to-one
     * chat (a second tap takes a contact back: Bob tapped three times is one contact); inviting by e-mail sends a user
     * (Bob) the app's invitation over chat and anybody else a mail.
     */
    @Test
    public void newConversationAndInviteByEmail() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        Chats.befriend(ann, bob);
        Activity inbox = Chats.messages(R.id.tabNewMessage);
        View screen = inbox.getWindow().getDecorView();
        AppHost.click(screen, R.id.textNext);
        assertEquals("No contact selected", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
        View page = AppHost.page(inbox, NewMessageFragment.class);
        View row = Chats.openSection(page.findViewById(R.id.newMessageRecycleView), R.string.id_select_workapp_contacts, "Bob Tester");
        row.performClick();
        row.performClick();
        row.performClick();
        AppHost.click(screen, R.id.textNext);
        Intent chat = AppHost.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(CommonMethods.getThreadID(bob.csUserID, ann.csUserID), chat.getStringExtra("chat_id"));

        String friend = "friend" + System.nanoTime() + "@mail.example";
        try (Chats.Phone bobPhone = new Chats.Phone(bob)) {
            AppHost.click(page, R.id.btnInvite);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // by e-mail
            Activity invite = AppHost.launch(AppHost.nextStarted());
            View form = invite.getWindow().getDecorView();
            AppHost.type(form, R.id.editEmail, "bob at mail.example");
            AppHost.click(form, R.id.textNext);
            assertEquals("Some Email's are Invalid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            AppHost.type(form, R.id.editEmail, bob.csEmail);
            AppHost.click(form, R.id.btnInviteOther);   // a new row on top
            AppHost.type(form, R.id.editEmail, friend);
            AppHost.click(form, R.id.textNext);
            AppHost.waitUntil(invite::isFinishing, 20000);
            assertEquals(Chats.context().getString(R.string.id_invitation_message, "Ann Tester"), bobPhone.next().getBody());
        }
        assertTrue(AppHost.lastMessageTo(friend).contains("Ann Tester invites you"));
    }

    /** The user opens the contacts section of the new-message page and shuts it; the page opens again with the same icon. */
    @Test
    public void newMessageSectionKeepsItsIcon() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        Chats.logIn(users[1]);
        Chats.befriend(users[1], users[0]);
        String title = Chats.context().getString(R.string.id_select_workapp_contacts);
        View header = Chats.row(newMessageList(title), title);
        header.performClick();
        header.performClick();
        int icon = shadowOf(((ImageView) header.findViewById(R.id.imageExpandCollapse)).getDrawable()).getCreatedFromResId();
        header = Chats.row(newMessageList(title), title);
        assertEquals(icon, shadowOf(((ImageView) header.findViewById(R.id.imageExpandCollapse)).getDrawable()).getCreatedFromResId());
    }

    /** The user scrolls the new-message page's contacts: the row that showed Al's photo, used again for a contact without one, shows the placeholder. */
    @Test
    public void newMessageRowDropsTheLastPhoto() throws Exception {
        Chats.logIn(Chats.signUp("Ann")[0]);
        for (int i = 0; i < 20; i++) {
            AppContact contact = new AppContact("u" + i + "_" + System.nanoTime(), "user" + i, i == 0 ? "Al" : "Friend" + i, "Tester", AppContact.ContactOptions.eContact);
            contact.contactInfo = new ContactInfo();
            contact.isContactAdded = true;
            if (i == 0) contact.mediaInfo = new MediaInfo("", "", AppHost.photo().getPath());
            MessageModuleParser.getInstance().addUpdateContactInDB(contact, false);
        }
        ViewGroup list = AppHost.page(Chats.messages(R.id.tabNewMessage), NewMessageFragment.class).findViewById(R.id.newMessageRecycleView);
        View row = Chats.openSection(list, R.string.id_select_workapp_contacts, "Al Tester");
        ImageView photo = row.findViewById(R.id.profile_image_group_member);
        AppHost.waitUntil(() -> photo.getDrawable() != null, 10000);
        for (int i = 0; i < 100 && !AppHost.texts(row).contains("Friend"); i++) {
            list.scrollBy(0, 40);
            AppHost.settle(50);
        }
        assertTrue(AppHost.texts(row), AppHost.texts(row).contains("Friend"));
        assertEquals(R.drawable.single_image_placeholder, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /** On the v1 new-message screen, part of a group's name typed in the recipients field suggests the group, and it can be picked. */
    @Test
    public void newMessageSuggestsAGroupByItsName() throws Exception {
        String football = "Football " + System.nanoTime();
        MessageModuleParser.getInstance().addUpdateGroupInfoInDB("g" + System.nanoTime() + "@conference.xmpp.live.example", football, "");
        Activity screen = AppHost.launch(new Intent(Chats.context(), com.ixsavel.workapp.NewMessageActivity.class));
        MultiAutoCompleteTextView field = screen.findViewById(R.id.auto_contacts);
        boolean[] filtered = {false};
        field.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                filtered[0] = true;
            }

            public void onInvalidated() {
                filtered[0] = true;
            }
        });
        field.requestFocus();
        field.getText().append("Footb");
        AppHost.waitUntil(() -> filtered[0], 10000);
        assertEquals(1, field.getAdapter().getCount());
        AppHost.pick(field, 0);
        assertTrue(field.getText().toString(), field.getText().toString().startsWith(football));
    }

    /** The user logged in asks the other, from the other's profile, to be a contact, with the text. */
    private static void askFromProfile(AppContact other, String text) throws Exception {
        Activity profile = AppHost.launch(ListingOptions.getViewListingIntent(other.csUserID, "", ListingOptions.getProfileOption(Chats.context()), Chats.context()));
        AppHost.waitUntil(() -> AppHost.texts(profile.findViewById(R.id.textName)).length() > 0, 20000);
        AppHost.click(profile.getWindow().getDecorView(), R.id.addContact);
        View request = AppHost.dialog().getWindow().getDecorView();
        AppHost.type(request, R.id.editMessageBody, text);
        AppHost.click(request, R.id.btnSendRequest);
        AppHost.waitUntil(() -> profile.findViewById(R.id.requestStatusLayout).isShown(), 10000);
    }

    /** The user opens the new-message page again; its list once the section with that title is shown and laid out. */
    private static ViewGroup newMessageList(String title) throws Exception {
        ViewGroup list = AppHost.page(Chats.messages(R.id.tabNewMessage), NewMessageFragment.class).findViewById(R.id.newMessageRecycleView);
        AppHost.waitUntil(() -> AppHost.texts(list).contains(title), 10000);
        AppHost.settle(300);
        return list;
    }

    /** In the chat's settings the user picks "add to group", then "create new", and saves a group of that name. */
    private static Activity newContactGroup(View chat, String name) {
        AppHost.click(chat, R.id.imageSettings);
        AppHost.click(chat, R.id.AddGroupLayout);
        ListView groups = AppHost.dialog().findViewById(R.id.group_list);
        groups.performItemClick(null, groups.getCount() - 1, 0);
        Activity addGroup = AppHost.launch(AppHost.nextStarted());
        AppHost.type(addGroup.getWindow().getDecorView(), R.id.edit_group_name, name);
        AppHost.click(addGroup.getWindow().getDecorView(), R.id.btn_save_group);
        return addGroup;
    }
}
