package com.ixsavel.workapp_v2.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.AppHost;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.fragments.MessagesListFragment;
import com.ixsavel.workapp_v2.message.fragments.NewMessageFragment;
import com.ixsavel.workapp_v2.workapp_time.WorkAppTime;
import com.ixsavel.xmpp.MyXMPP;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The inbox, one-to-one chat and shared media with the services under them, against the backend stand-in and
 * ejabberd, on a phone of today's size (the lists show a few rows more).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MessagingJobsTest {
    @Before
    public void newProcess() throws Exception {
        Chats.startProcess();
    }

    @After
    public void processEnds() throws Exception {
        Chats.endProcess();
    }

    /**
     * A message from another user's phone reaches the app, the inbox lists the thread and opens the chat, whose list
     * takes in a newer stored message; the v1 inbox lists the chat too.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void inboxListsAChatThatArrivedAndOpensIt() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        String thread = CommonMethods.getThreadID(bob.csUserID, ann.csUserID);
        try (Chats.Phone phone = new Chats.Phone(bob)) {
            phone.send(bob, ann, "Hello Ann, is the bike still for sale?", null);
            AppHost.waitUntil(() -> !MessageModuleParser.getInstance().getLatestMessages(thread).isEmpty(), 20000);
        }
        List<AppMessage> stored = MessageModuleParser.getInstance().getLatestMessages(thread);
        assertEquals("Hello Ann, is the bike still for sale?", stored.get(0).csMessageText);
        assertEquals(bob.csUserID, stored.get(0).csSenderID);

        Activity inbox = AppHost.launch(new Intent(Chats.context(), MessagesActivity.class));
        ViewGroup threads = AppHost.page(inbox, MessagesListFragment.class).findViewById(R.id.recycleListing);
        AppHost.waitUntil(() -> AppHost.texts(threads).contains("Bob Tester") && !threads.isLayoutRequested(), 10000);
        // on the host's screen the thread takes one short row, whole within the list
        View row = Chats.row(threads, "Bob Tester");
        assertTrue(row.getHeight() + " of " + threads.getHeight() + " px", row.getHeight() < threads.getHeight() && row.getBottom() <= threads.getHeight());
        // the thread is unread, which its row marks with a dot
        ImageView unread = row.findViewById(R.id.imageRead);
        assertTrue(unread.isShown() && unread.getDrawable() != null);
        row.performClick();
        Intent chat = AppHost.nextStarted();
        assertEquals(thread, chat.getStringExtra("chat_id"));
        Activity screen = AppHost.launch(chat);
        AppHost.waitUntil(() -> AppHost.texts(screen.findViewById(R.id.recyclerView)).contains("is the bike still for sale?"), 10000);
        // a newer message stored while the chat shows joins its list on the UI thread, not under the adapter's feet
        RecyclerView messages = screen.findViewById(R.id.recyclerView);
        int shown = messages.getAdapter().getItemCount();
        MessageModuleParser.getInstance().createMessageFromAppMessage(thread, new AppMessage("later", bob.csUserID, "See you at six?",
                AppMessage.AppMessageType.eText, stored.get(0).nMessageDateTime + 1, false, false));
        ((ChatActivity) screen).getConversationFromDB(true, false);
        for (long end = System.currentTimeMillis() + 10000; !((ChatActivity) screen).threadFromDBHandler.hasMessages(1) && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(shown, messages.getAdapter().getItemCount());
        AppHost.waitUntil(() -> AppHost.texts(messages).contains("See you at six?"), 10000);
        // the v1 inbox lists the chat as well, with Bob's latest message on its row
        ViewGroup v1Threads = AppHost.launch(new Intent(Chats.context(), com.ixsavel.workapp.MessagesActivity.class)).findViewById(R.id.recyclerView);
        AppHost.waitUntil(() -> AppHost.texts(v1Threads).contains("See you at six?"), 10000);
    }

    /**
     * Bob's plain chat client (a body only, none of the app's extensions, no send date) starts a conversation with
     * Ann; her app keeps running (on a phone an exception no thread of the app catches ends it), and once Bob's next
     * message comes from the app, her inbox lists the chat.
     */
    @Test
    public void aPlainClientsFirstMessageLeavesTheAppRunning() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        String thread = CommonMethods.getThreadID(bob.csUserID, ann.csUserID);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thr, e) -> crashes.add(e));
        try (Chats.Phone phone = new Chats.Phone(bob)) {
            Message plain = new Message(ann.csEJabberedId, Message.Type.chat);
            plain.setBody("Hi Ann, Bob here from my desktop");
            phone.connection.sendStanza(plain);
            AppHost.waitUntil(() -> !crashes.isEmpty() || MessageModuleParser.getInstance().getConversationFromDB(thread) != null, 20000);
            assertTrue("the app crashed: " + crashes, crashes.isEmpty());
            phone.send(bob, ann, "Did you get my note?", null);
            AppHost.waitUntil(() -> !MessageModuleParser.getInstance().getLatestMessages(thread).isEmpty(), 20000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        Activity inbox = AppHost.launch(new Intent(Chats.context(), MessagesActivity.class));
        ViewGroup threads = AppHost.page(inbox, MessagesListFragment.class).findViewById(R.id.recycleListing);
        AppHost.waitUntil(() -> AppHost.texts(threads).contains("Bob Tester"), 10000);
        assertTrue("the app crashed: " + crashes, crashes.isEmpty());
    }

    /**
     * The chat connection drops while the app stays open (its chat client stays); the app's next connect, as a
     * screen or service makes before it sends or fetches, logs the chat in again, and a message sent then reaches it.
     */
    @Test
    public void chatLogsInAgainAfterTheConnectionDrops() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        WorkAppApplication app = WorkAppApplication.getInstance();
        app.newMyXMPP.connection.disconnect();
        AppHost.waitUntil(() -> app.getConnectionStatus() == CommonEnum.ConnectionStatus.eDisconnect, 10000);
        app.ConnectXMPP();
        AppHost.waitUntil(() -> app.getConnectionStatus() == CommonEnum.ConnectionStatus.eLoggedIn, 20000);
        String thread = CommonMethods.getThreadID(bob.csUserID, ann.csUserID);
        try (Chats.Phone phone = new Chats.Phone(bob)) {
            phone.send(bob, ann, "Are you back online?", null);
            AppHost.waitUntil(() -> !MessageModuleParser.getInstance().getLatestMessages(thread).isEmpty(), 20000);
        }
        assertEquals("Are you back online?", MessageModuleParser.getInstance().getLatestMessages(thread).get(0).csMessageText);
    }

    /** Pulling a long chat down brings the twenty messages just before the oldest shown, oldest first. */
    @Test
    public void olderMessagesAreTheOnesJustBeforeTheOldestShown() throws Exception {
        MessageModuleParser db = MessageModuleParser.getInstance();
        for (int i = 1; i <= 45; i++) {
            db.createMessageFromAppMessage("t45", new AppMessage("m" + i, "u1", "message " + i, AppMessage.AppMessageType.eText, 1000 + i, false, false));
        }
        List<AppMessage> older = db.getMessageList("t45", 1030, true);
        assertEquals(20, older.size());
        assertEquals("message 10", older.get(0).csMessageText);
        assertEquals("message 29", older.get(19).csMessageText);
    }

    /**
     * Ann writes to her contact Bob from the contacts page; a text, a photo and a video (uploaded to S3 first)
     * reach his phone, and the text shows delivered once his phone marks it received; a blank message fails; two
     * messages forwarded to him at once both join the chat.
     */
    @Test
    public void chatSendsATextAndAPhotoToTheOtherPhone() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        Chats.befriend(ann, bob);
        try (Chats.Phone phone = new Chats.Phone(bob)) {
            Chats.openSection(Chats.contactsPage(), R.string.id_individual, "Bob Tester").findViewById(R.id.messageLayout).performClick();
            Activity chat = AppHost.launch(AppHost.nextStarted());
            AppHost.allowPermissions(chat);
            View screen = chat.getWindow().getDecorView();
            // the field to type in takes the row beside the attach and mic icons at its end
            View field = screen.findViewById(R.id.editMessage), row = screen.findViewById(R.id.editMessageLayout);
            AppHost.waitUntil(() -> row.getWidth() > 0 && !row.isLayoutRequested(), 10000);
            assertTrue(field.getWidth() + " of " + row.getWidth() + " px", field.getWidth() > row.getWidth() / 2);
            AppHost.type(screen, R.id.editMessage, "Hi Bob, here is the photo");
            AppHost.click(screen, R.id.imageMessageSend);
            AppHost.runServices();
            Message text = phone.next();
            assertEquals("Hi Bob, here is the photo", text.getBody());
            AppHost.waitUntil(() -> AppHost.texts(screen.findViewById(R.id.recyclerView)).contains("here is the photo"), 10000);
            AppHost.waitUntil(() -> AppHost.texts(screen.findViewById(R.id.recyclerView)).contains(Chats.context().getString(R.string.id_sent)), 10000);
            // his phone marks it received as a chat client does (a marker message with an id of its own, naming hers;
            // this client writes the marker with an end tag and a line break in it), and her chat shows it delivered
            Message marker = new Message(ann.csEJabberedId, Message.Type.normal);
            marker.setThread(CommonMethods.getThreadID(bob.csUserID, ann.csUserID));
            marker.addExtension(StandardExtensionElement.builder(MyXMPP.MARKER_RECEIVED, "urn:xmpp:chat-markers:0").addAttribute("id", text.getStanzaId()).setText("\n").build());
            phone.connection.sendStanza(marker);
            AppHost.waitUntil(() -> AppHost.texts(screen.findViewById(R.id.recyclerView)).contains(Chats.context().getString(R.string.id_delivered)), 10000);
            // a message of blanks only is not sent: the box says so and its row shows it failed
            AppHost.type(screen, R.id.editMessage, "   ");
            AppHost.click(screen, R.id.imageMessageSend);
            AppHost.runServices();
            AppHost.waitUntil(() -> !AppHost.texts(screen.findViewById(R.id.recyclerView)).contains(Chats.context().getString(R.string.id_sending))
                    && AppHost.texts(screen.findViewById(R.id.recyclerView)).contains(Chats.context().getString(R.string.id_failed)), 10000);
            assertEquals(Chats.context().getString(R.string.id_empty_message_detail), AppHost.message());

            AppHost.click(screen, R.id.imgAttach);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // send photo
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the device's storage
            Intent gallery = AppHost.nextStarted();
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.photo())));
            Activity preview = AppHost.launch(AppHost.started(10000));
            AppHost.click(preview.getWindow().getDecorView(), R.id.btn_send);
            AppHost.back();
            AppHost.runServices();
            Message photo = phone.next();
            assertEquals(AppMessage.MESSAGE_IMAGE, ((StandardExtensionElement) photo.getExtension(MyXMPP.MARKER_MESSAGE_TYPE, "jabber:client")).getText());
            String url = ((StandardExtensionElement) photo.getExtension(MyXMPP.MARKER_DATA, "jabber:client")).getAttributeValue("url");
            assertTrue(url, url.startsWith("https://workapp-media.s3-accelerate.amazonaws.com/"));
            assertEquals(200, AppHost.openLink(url));

            // a clip from the device's storage, whose frame the device reads, goes as a video; shared media shows its picture
            ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            AppHost.click(screen, R.id.imgAttach);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // send video
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the device's storage
            shadowOf(chat).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.photo())));
            Intent send = AppHost.started(10000);
            String thread = send.getStringExtra("chat_id"), copy = CommonMethods.getLocalPathOfFile(send.getStringExtra("csTempImagePath"), thread, true);
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(copy, 1000000, BitmapFactory.decodeFile(AppHost.photo().getPath()));
            // a message's id counts whole seconds: the clip goes in a later second than the photo, as a user's would
            long photoSent = MessageModuleParser.getInstance().getAllAttachmentMessage(thread).get(0).nMessageDateTime;
            AppHost.waitUntil(() -> WorkAppTime.getUTCDateTimeInSeconds() > photoSent, 3000);
            AppHost.click(AppHost.launch(send).getWindow().getDecorView(), R.id.btn_send);
            AppHost.back();
            AppHost.runServices();
            assertEquals(AppMessage.MESSAGE_VIDEO, ((StandardExtensionElement) phone.next().getExtension(MyXMPP.MARKER_MESSAGE_TYPE, "jabber:client")).getText());
            AppHost.click(screen, R.id.textUserName);
            AppHost.click(AppHost.launch(AppHost.nextStarted()).getWindow().getDecorView(), R.id.mediaLayout);
            GridView grid = AppHost.launch(AppHost.nextStarted()).findViewById(R.id.gridViewMedia);
            int cell = MessageModuleParser.getInstance().getAllAttachmentMessage(thread).get(0).eAppMessageType == AppMessage.AppMessageType.eVideo ? 0 : 1;
            AppHost.waitUntil(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(cell).findViewById(R.id.img_thumbnail)).getDrawable() != null, 10000);

            // two messages she forwards to Bob at once both join his chat
            int stored = MessageModuleParser.getInstance().getAllMessage(thread).size();
            ArrayList<AppMessage> two = new ArrayList<>(List.of(new AppMessage("f1", bob.csUserID, "Training at six", AppMessage.AppMessageType.eText, 1, false, false),
                    new AppMessage("f2", bob.csUserID, "Bring the ball", AppMessage.AppMessageType.eText, 2, false, false)));
            Activity share = AppHost.launch(new Intent(Chats.context(), ShareMessageActivity.class).putExtra("isForward", true).putExtra("messagesList", two));
            Chats.openSection(AppHost.page(share, NewMessageFragment.class).findViewById(R.id.newMessageRecycleView), R.string.id_select_workapp_contacts, "Bob Tester").performClick();
            AppHost.click(share.getWindow().getDecorView(), R.id.textNext);
            assertEquals(stored + 2, MessageModuleParser.getInstance().getAllMessage(thread).size());
        }
    }

    /** Bob sends Ann a photo; her chat with him, opened, has downloaded it. */
    private static Activity chatWithBobsPhoto() throws Exception {
        AppContact[] users = Chats.signUp("Bob", "Ann");
        AppContact bob = users[0], ann = users[1];
        Chats.logIn(ann);
        String thread = CommonMethods.getThreadID(bob.csUserID, ann.csUserID);
        try (Chats.Phone phone = new Chats.Phone(bob)) {
            phone.send(bob, ann, "", "https://workapp-media.s3-accelerate.amazonaws.com/app/logo.png");
            AppHost.waitUntil(() -> !MessageModuleParser.getInstance().getLatestMessages(thread).isEmpty(), 20000);
        }
        Activity chat = AppHost.launch(new Intent(Chats.context(), ChatActivity.class).putExtra("chat_id", thread));
        AppHost.allowPermissions(chat);
        AppHost.settle(300);
        AppHost.runServices();
        AppHost.waitUntil(() -> MessageModuleParser.getInstance().getAllAttachmentMessage(thread).size() == 1, 10000);
        return chat;
    }

    /** Ann records a voice message for Bob that does not reach the media host (no recording is left to upload): its row shows it failed. */
    @Test
    public void aVoiceMessageThatIsNotUploadedShowsFailed() throws Exception {
        View screen = chatWithBobsPhoto().getWindow().getDecorView();
        AppHost.click(screen, R.id.imgMic);
        AppHost.settle(1500);
        AppHost.click(screen, R.id.imageAudioStop);
        for (File recording : CommonMethods.getExternalWorkAppFolderPath(Chats.context()).listFiles(File::isFile)) recording.delete();
        AppHost.click(screen, R.id.imageAudioSend);
        AppHost.runServices();
        View messages = screen.findViewById(R.id.recyclerView);
        AppHost.waitUntil(() -> AppHost.texts(messages).contains(Chats.context().getString(R.string.id_failed)), 10000);
        assertFalse(AppHost.texts(messages).contains(Chats.context().getString(R.string.id_delivered)));
    }

    /** In the v1 chat Ann plays a voice message Bob sent and leaves the chat while it plays: its player stops and is let go. */
    @Test
    public void leavingTheV1ChatStopsAVoiceMessage() throws Exception {
        String thread = chatWithBobsPhoto().getIntent().getStringExtra("chat_id");
        AppMessage photo = MessageModuleParser.getInstance().getAllAttachmentMessage(thread).get(0);
        String voice = "https://workapp-media.s3-accelerate.amazonaws.com/app/logo.png";
        MessageModuleParser.getInstance().createMessageFromAppMessage(thread, new AppMessage("voice1", photo.csSenderID, "", new DocumentInfo("", "voice.mp4", voice,
                DocumentInfo.DocumentType.eAudio, 40), AppMessage.AppMessageType.eAudio, photo.nMessageDateTime + 1, AppMessage.AppMessageStatus.eReceived, false, true, false));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(40000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppHost.launch(new Intent(Chats.context(), com.ixsavel.workapp.MessagesActivity.class).putExtra("thread_id", thread));
        ViewGroup list = AppHost.launch(AppHost.nextStarted()).findViewById(R.id.message_list);
        AppHost.runServices();
        AppHost.waitUntil(() -> new File(CommonMethods.getLocalFilePath(voice, thread, true)).exists() && list.findViewById(R.id.imageAudioPlay) != null, 10000);
        list.findViewById(R.id.imageAudioPlay).performClick();
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        AppHost.back();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * A photo Bob sent, once the chat has downloaded it, opens full screen (the v1 and the v2 viewer) as a tap in the
     * chat opens it; the system ends the app in the background and brings the screen back from its saved state, with
     * the photo shown.
     */
    @Test
    public void fullScreenPhotoComesBackAfterTheSystemEndsTheApp() throws Exception {
        String thread = chatWithBobsPhoto().getIntent().getStringExtra("chat_id");
        for (Class<? extends Activity> viewer : List.of(com.ixsavel.workapp.FullScreenMediaActivity.class, FullScreenMediaActivity.class)) {
            Intent full = new Intent(Chats.context(), viewer).putExtra("csChatID", thread)
                    .putExtra("csMessageID", MessageModuleParser.getInstance().getAllAttachmentMessage(thread).get(0).csMessageID);
            Bundle saved = new Bundle();
            Robolectric.buildActivity(viewer, full).setup().pause().saveInstanceState(saved).stop().destroy();
            Activity again = Robolectric.buildActivity(viewer, full).setup(saved).get();
            ViewGroup pager = again.findViewById(R.id.container);
            AppHost.waitUntil(() -> pager.getChildCount() == 1 && ((ImageView) pager.findViewById(R.id.touchImageView)).getDrawable() != null, 10000);
        }
    }

    /**
     * A photo Bob sent is downloaded by the chat; Ann's card of Bob counts it with her own, whose grid cell
     * shows it, and the grid opens Bob's full screen.
     */
    @Test
    public void sharedMediaOfAChat() throws Exception {
        Activity chat = chatWithBobsPhoto();
        String thread = chat.getIntent().getStringExtra("chat_id");
        // Ann sends a photo of her own, which shared media counts as well
        AppHost.click(chat.getWindow().getDecorView(), R.id.imgAttach);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // send photo
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // from the device's storage
        shadowOf(chat).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.photo())));
        Activity preview = AppHost.launch(AppHost.started(10000));
        AppHost.click(preview.getWindow().getDecorView(), R.id.btn_send);
        AppHost.back();
        AppHost.runServices();
        AppHost.waitUntil(() -> MessageModuleParser.getInstance().getAllAttachmentMessage(thread).size() == 2, 20000);
        AppHost.click(chat.getWindow().getDecorView(), R.id.textUserName);
        Activity card = AppHost.launch(AppHost.nextStarted());
        assertEquals("2", AppHost.texts(card.findViewById(R.id.textMediaCount)));
        AppHost.click(card.getWindow().getDecorView(), R.id.mediaLayout);
        Activity media = AppHost.launch(AppHost.nextStarted());
        GridView grid = media.findViewById(R.id.gridViewMedia);
        assertEquals(2, grid.getAdapter().getCount());
        // her own photo, kept in the large folder, shows in its cell as well
        int own = MessageModuleParser.getInstance().getAllAttachmentMessage(thread).get(0).isOwner ? 0 : 1;
        AppHost.waitUntil(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(own).findViewById(R.id.img_thumbnail)).getDrawable() != null, 10000);
        // the photos stand side by side, each thumbnail filling its cell
        View thumbnail = grid.getChildAt(own).findViewById(R.id.img_thumbnail);
        assertTrue("columns " + grid.getNumColumns(), grid.getNumColumns() > 1);
        assertTrue(thumbnail.getWidth() + " of " + grid.getColumnWidth(), thumbnail.getWidth() > grid.getColumnWidth() / 2);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent full = AppHost.nextStarted();
        assertEquals(thread, full.getStringExtra("csChatID"));
        assertEquals(MessageModuleParser.getInstance().getAllAttachmentMessage(thread).get(0).csMessageID, full.getStringExtra("csMessageID"));
        AppHost.launch(full);
        // back on the grid, a long press selects the cell: its tick shows, and the delete icon, hidden till then
        AppHost.back();
        View trash = media.findViewById(R.id.trash_img);
        assertFalse(trash.isShown());
        grid.getChildAt(own).performLongClick();
        AppHost.waitUntil(() -> trash.isShown() && grid.getChildAt(own).findViewById(R.id.tick_img).isShown(), 10000);
        assertNotNull(((ImageView) grid.getChildAt(own).findViewById(R.id.tick_img)).getDrawable());
        // a second long press keeps the cell selected once, so one tap clears it and leaves selection mode
        grid.getChildAt(own).performLongClick();
        grid.getChildAt(own).performClick();
        assertFalse(grid.getChildAt(own).findViewById(R.id.tick_img).isShown());
        assertFalse(trash.isShown());
    }
}
