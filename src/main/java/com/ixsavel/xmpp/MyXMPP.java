/*
 * Manages one Smack XMPP TCP connection for the chat client and mirrors chat traffic into the
 * local message database. Connect builds the connection and connects on a background task; the
 * connection listener's connected callback then calls Login, and authenticated runs
 * TaskAfterAuthentication to send presence, prune the roster and set up room handling. Outgoing
 * messages are built by createXMPPMessage, which stores them as sending; they are then sent
 * through the one-to-one or room path and stored again as sent or failed. Incoming message stanzas
 * are rebuilt from their XML, classified by type and markers, stored, acknowledged with received
 * markers and announced to the chat screen by broadcast intents. The application object's
 * connection status gates most calls.
 */
package com.ixsavel.xmpp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DeliveryStatus;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.database.WA_MessageThreads;
import com.ixsavel.database.WA_Messages;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.packet.MUCAdmin;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One object per session: getInstance hands it out, disconnect clears it, and callers read the
 * public connection and credentials directly. The static fields (room manager, roster, block list)
 * belong to the class rather than the instance, so they keep their values across a disconnect and
 * a new getInstance until reassigned.
 */
public class MyXMPP {
    /**
     * Replaced by initialiseConnection on each Connect that reaches the background step, so code
     * holding an earlier reference keeps the old connection. It is null until the first such call,
     * and Login, the send methods and the room methods dereference it, so Connect must have run
     * first.
     */
    public XMPPTCPConnection connection;
    private String serverAddress;
    public String loginUser;
    public String passwordUser;
    /**
     * Set to true by getInstance when it builds the object; disconnect clears instance but leaves
     * this flag unchanged.
     */
    public static boolean instanceCreated = false;
    /**
     * Cleared on the main thread after disconnect finishes, so the next getInstance call builds a
     * fresh object from the arguments it receives.
     */
    public static MyXMPP instance = null;
    Context context;
    /**
     * Read but not assigned in this class; it decides whether the connection callbacks post a
     * runnable to the main looper.
     */
    public static boolean isToasted = false;
    /**
     * User IDs consulted by isUserBlocked with a case-insensitive match; this class only reads it,
     * so its contents come from callers.
     */
    public static ArrayList<String> blockList = new ArrayList<>();
    DeliveryReceiptManager deliveryReceiptManager = null;
    MessageModuleParser messageModuleParser = null;

    /**
     * Holds the most recent IQ built by enableCarbonMessages or getArchiveMessages; each call
     * overwrites it before sending, so calls made on different threads share this one field.
     */
    IQ My_IQ;

    /**
     * Element names of the custom message children. The same constants name the elements written
     * by createXMPPMessage and the ones matched by getMessageFromXML and the getExtension lookups,
     * so renaming one changes both sides of the wire format. Most sit in the jabber:client
     * namespace; store uses urn:xmpp:hints, and received and displayed are chat markers.
     */
    public static String MARKER_DATA = "data";
    public static String MARKER_SEND_DATE = "sentdate";
    public static String MARKER_ITEM_TYPE = "itemtype";
    public static String MARKER_ITEM_ID = "itemid";
    public static String MARKER_MESSAGE_TYPE = "msgType";
    public static String MARKER_STORE = "store";
    public static String MARKER_JSON_DATA = "jsondata";
    public static String MARKER_RECEIVED = "received";
    public static String MARKER_SENT = "sent";
    public static String MARKER_DISPLAYED = "displayed";
    public static String MARKER_RESULT = "result";

    /**
     * Field variables of the room configuration form set by createChat, updateXMPPGroupMessage,
     * ExitUserFromGroup and addUserInGroup. The description field holds no prose: it carries a
     * JSON object with the creator, avatar, creation and last-update times and an isgroupnamed
     * flag, which updateGroupThreadInfo parses back.
     */
    public static String GROUP_FORM_NAME = "muc#roomconfig_roomname";
    public static String GROUP_FORM_DESC = "muc#roomconfig_roomdesc";
    public static String GROUP_FORM_MAM = "mam";
    public static String GROUP_FORM_PERS = "muc#roomconfig_persistentroom";
    public static String GROUP_FORM_ALLOW_SUB = "allow_subscription";


    Gson gson;
    static {
        // Loads the reconnection manager class by name so that its static initialisation runs
        // before any connection is built; if the class cannot be found, the error is ignored.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
            // problem loading reconnection manager
        }
    }
    /**
     * Shared across instances and reassigned in TaskAfterAuthentication and createRoaster after
     * authentication. Both stay null before the first login, so the room and roster methods need
     * an authenticated connection first.
     */
    public static MultiUserChatManager multiUserChatManager;
    public static Roster roster;
    /**
     * Listener objects built once in init and reused: the same instances are attached to the rooms
     * and connections they serve, so any state they held would be shared. MCPresenceListener
     * serves both as participant listener and as presence interceptor.
     */
    MultiChatParticipantStatusListener mChatParticipantStatusListener;
    MultiChatPresenceListener MCPresenceListener = null;
    IncomingMessageListener mIncomingMessageListener;
    ChatManagerListenerImpl mChatManagerListener;
    XMPPStanzaPresenceListener xmppStanzaPresenceListener;
    XMPPStanzaIQListener xmppStanzaIQListener;
    XMPPStanzaMessageListener xmppStanzaMessageListener = null;
    RoomChatInvitationListener roomChatInvitationListener;


    /**
     * Application singleton whose connection status (eDisconnect, eConnecting, eConnected,
     * eLoggedIn) gates Connect, Login, the send methods, getLastSeen and getArchiveMessages, and
     * which the connection listener updates.
     */
    WorkAppApplication workAppApplication = null;

    /**
     * Function to get a single instance of the class
     */
    public static MyXMPP getInstance(Context context, String server, String user, String password) {
        // The arguments are used only when no instance exists; while one exists, a call with a
        // different server or different credentials gets the existing object unchanged.
        if (instance == null) {
            instance = new MyXMPP(context, server, user, password);
            instanceCreated = true;
        }
        return instance;
    }

    /**
     * Constructor class
     *
     * @param context  Pass the activity context in the constructor
     * @param server   Pass the server address as string object in the constructor
     * @param user     Pass the user name as string object in the constructor
     * @param password Pass the password of user as string object in the constructor
     */
    public MyXMPP(Context context, String server,
                  String user, String password) {
        this.serverAddress = server;
        this.loginUser = user;
        this.passwordUser = password;
        this.context = context;
        workAppApplication = WorkAppApplication.getInstance();
        init();
    }

    public void init() {
        // Creates the listener objects and the database parser from the stored context. It runs
        // from the constructor before any connection exists, so the listeners are ready when
        // connected and authenticated attach them.
        gson = new Gson();
        // Add all listeners in this init function
        mChatParticipantStatusListener = new MultiChatParticipantStatusListener(context);
        MCPresenceListener = new MultiChatPresenceListener(context);
        mIncomingMessageListener = new IncomingMessageListener(context);
        mChatManagerListener = new ChatManagerListenerImpl();
        xmppStanzaPresenceListener = new XMPPStanzaPresenceListener(context);
        xmppStanzaIQListener = new XMPPStanzaIQListener(context);
        xmppStanzaMessageListener = new XMPPStanzaMessageListener(context);
        roomChatInvitationListener = new RoomChatInvitationListener();
        messageModuleParser = new MessageModuleParser(context);
    }

    /**
     * Initializes the connection from the configuration
     *
     * @return true if the connection object was created
     */
    private boolean initialiseConnection() {
        try {
            // Puts the MiniDNS resolver on Smack's disabled-class list so it is not chosen for DNS
            // lookups; the host address is resolved with InetAddress just below and handed to the
            // builder.
            SmackConfiguration.addDisabledSmackClass("org.jivesoftware.smack.util.dns.minidns.MiniDnsResolver");

            XMPPTCPConnectionConfiguration.Builder configurationBuilder = XMPPTCPConnectionConfiguration.builder();

            // Blocking name lookup, which is why this runs only inside Connect's background task.
            // An unknown host throws, the catch returns false, and Connect's task ends without
            // changing the connection status.
            InetAddress addr = InetAddress.getByName(serverAddress);
            // The debugger would write the raw authentication stanza (credentials) to the log
            configurationBuilder.setDebuggerEnabled(false);
            // The same serverAddress string supplies the resolved host address, the XMPP domain
            // and the host name, so it serves both as the place to connect to and as the service
            // domain. Room JIDs are instead built from the release-mode domain in
            // createXMPPMessage.
            configurationBuilder.setHostAddress(addr);
            // With security mode required, Smack refuses to continue if the server does not offer
            // TLS or the TLS negotiation fails, and connect throws.
            configurationBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            configurationBuilder.setXmppDomain(serverAddress);
            configurationBuilder.setHost(serverAddress);
            configurationBuilder.setCompressionEnabled(true);
            // Fixed resource, so this client's full JID is the account's bare JID plus this
            // resource. Several incoming checks compare with startsWith on the bare JID string, so
            // they match either form.
            configurationBuilder.setResource("WorkApp");
            configurationBuilder.setSendPresence(true);

            // These setters change Smack's static defaults, so stream management and resumption
            // apply to every XMPPTCPConnection created afterwards in the process, not just to this
            // one.
            XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
            XMPPTCPConnection.setUseStreamManagementDefault(true);
            // Also static: PLAIN is allowed and DIGEST-MD5 is excluded for every later SASL
            // negotiation in the process.
            SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            connection = new XMPPTCPConnection(configurationBuilder.build());
            // The listener is attached before connect is called, so its connected callback is what
            // triggers Login.
            XMPPConnectionListener connectionListener = new XMPPConnectionListener();
            connection.addConnectionListener(connectionListener);
            // A reply timeout of 30000 ms (30 s) bounds the blocking requests used later, such as
            // nextResultOrThrow and fetching room configuration forms.
            connection.setReplyTimeout(30000);

            return true;
        } catch (Exception ex) {
            Logger.errorLog("Init XMPP Connection "+ex.getMessage());
            return false;
        }
    }


    /**
     * Disconnect the connection in background
     */
    public void disconnect() {


        // The blocking disconnect runs on a worker thread. Only after it returns is instance
        // cleared, and that assignment is posted to the main looper so it happens on the main
        // thread. The connection field is left pointing at the closed connection.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.disconnect();
                }


                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        instance = null;
                    }
                });

            }
        }).start();
    }

    /**
     * Connects to the server in background
     */

    public void Connect(String from) {
        // Only a fully disconnected status lets a connection attempt start; while connecting,
        // connected or logged in, the call returns at once. The status becomes eConnecting only
        // inside the background task.
        if(workAppApplication.getConnectionStatus()!= CommonEnum.ConnectionStatus.eDisconnect){
            return;
        }
        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {

            @Override
            synchronized protected Boolean doInBackground(Void... arg0) {

                // If building the connection fails, the task returns false without touching the
                // status, which therefore stays eDisconnect and allows a later Connect.
                if (!initialiseConnection() || connection.isConnected()) {
                    return false;
                } else {
                    // Set before the blocking connect so that further Connect calls made while it
                    // is in progress return at the status guard.
                    workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eConnecting);
                    try {

                        // On success the XMPPConnectionListener.connected callback sets eConnected
                        // and calls Login, so authentication follows from here without the caller
                        // doing anything more.
                        connection.connect();

                        return true;

                    } catch (IOException | InterruptedException e) {
                        if (isToasted) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                        Log.e("(" + from + ")", "IOException: " + e.getMessage());
                        // Each failure branch resets the status to eDisconnect, which reopens the
                        // guard at the top of Connect for the next attempt.
                        workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eDisconnect);
                    } catch (SmackException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        Log.e("(" + from + ")", "SMACKException: " + e.getMessage());
                        workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eDisconnect);

                    } catch (XMPPException e) {
                        if (isToasted) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                        Log.e("Connect(" + from + ")", "XMPPException: " + e.getMessage());
                        workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eDisconnect);

                    }
                    return false;
                }
            }
        };
        connectionThread.execute();
    }

    /**
     * Logs in to the server
     */
    public CommonEnum.ConnectionStatus Login() {
        // A disconnected status means login cannot proceed yet. The app's current client starts
        // Connect and returns eDisconnect immediately; the actual login happens later, from the
        // connected callback. Callers such as sendXMPPMessage therefore treat this first call as a
        // failed send.
        if(workAppApplication.getConnectionStatus()== CommonEnum.ConnectionStatus.eDisconnect){
            // A client that the app dropped while it was connecting (DisconnectXMPP) closes that connection
            if (workAppApplication.newMyXMPP != this) connection.disconnect();
            else Connect("");
            return CommonEnum.ConnectionStatus.eDisconnect;
        }
        // Login proceeds only from eConnected. Any other status, including eConnecting and
        // eLoggedIn, skips to the final return and reports eDisconnect, so a caller that invokes
        // Login while the status reads logged in gets eDisconnect back.
        if(workAppApplication.getConnectionStatus()== CommonEnum.ConnectionStatus.eConnected) {
            try {
                Logger.errorLog("User XMPP Login = "+loginUser);
                // The username is the part before the first '@': for a loginUser of 1234@host the
                // server sees 1234, and a value without '@' is used whole.
                String login = loginUser.split("@")[0];
                connection.login(login,
                        passwordUser);
                // Registers parsers for the custom children in the process-wide ProviderManager,
                // keyed by element name and namespace. Each login registers the same keys again,
                // which replaces the earlier entries. The fin element of the archive namespace
                // uses the same provider.
                ProviderManager.addExtensionProvider(MARKER_MESSAGE_TYPE, "jabber:client", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_SEND_DATE, "jabber:client", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_ITEM_TYPE, "jabber:client", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_ITEM_ID, "jabber:client", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_DATA, "jabber:client", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_JSON_DATA, "jabber:client", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_STORE, "urn:xmpp:hints", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider("fin", "urn:xmpp:mam:1", new Extension_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_RECEIVED, "urn:xmpp:chat-markers:0", new ChatMarker_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider(MARKER_DISPLAYED, "urn:xmpp:chat-markers:0", new ChatMarker_Provider_XMPP_SERVER());
                ProviderManager.addExtensionProvider("markable", "urn:xmpp:chat-markers:0", new ChatMarker_Provider_XMPP_SERVER());
                Log.e("LOGIN", "Yey! We're connected to the Xmpp server!");
                WorkAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eLoggedIn);
                // Message carbons are requested after each successful login, with the own bare JID
                // from AppConstants as the IQ sender.
                enableCarbonMessages(AppConstants.appContact.csEJabberedId);
                return CommonEnum.ConnectionStatus.eLoggedIn;

            } catch (SASLErrorException e) {
                // Authentication and transport errors are only logged; the status is left at
                // eConnected and the method falls through to return eDisconnect.
                Logger.errorLog("LOGIN SASLErrorException = " + e.getMessage());
                e.printStackTrace();

            } catch (XMPPException | SmackException | IOException e) {
                Logger.errorLog("LOGIN EXCEPTION = " + e.getMessage());
                e.printStackTrace();

            } catch (Exception ex) {
                return CommonEnum.ConnectionStatus.eDisconnect;
            }
        }

        return CommonEnum.ConnectionStatus.eDisconnect;
    }

    /**
     * Called from the authenticated callback. Order: announce availability, prune the roster,
     * attach room invitation handling to this connection's room manager, then request the block
     * list. The block-list listener has empty callbacks, so its results are not acted on here.
     */
    public void TaskAfterAuthentication() {
        try {
            Presence presence = new Presence(Presence.Type.available);
            presence.setFrom(AppConstants.appContact.csEJabberedId);
            connection.sendStanza(presence);

        } catch (Exception e) {
            Logger.errorLog("Presence exception = "+e.getMessage());
        }
        createRoaster();
        // getInstanceFor returns the manager bound to this connection, and assigning it to the
        // static field replaces the manager of any earlier connection. With auto-join on
        // reconnect, Smack rejoins the rooms that were joined when the connection dropped and came
        // back.
        multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
        if (multiUserChatManager != null) {
            multiUserChatManager.addInvitationListener(roomChatInvitationListener);
            multiUserChatManager.setAutoJoinOnReconnect(true);
        }
        BlockUnBlockContact blockUnBlockContactXMPP = new BlockUnBlockContact(context);
        blockUnBlockContactXMPP.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
            @Override
            public void onBlockUnBlockResult(boolean isBlock, boolean isSuccess, String csResult, String userID, String csJabberID) {

            }

            @Override
            public void onBlockListUpdate(boolean isSuccess) {

            }
        });
        blockUnBlockContactXMPP.xmppBlockList();

    }

    /**
     * Sends a message
     */
    public boolean sendMessage(AppMessage appMessage, List<AppContact> contacts, EntityBareJid to, String threadId) {
        // Requires eLoggedIn; otherwise it returns false before building anything, so no database
        // row is written. Flow: createXMPPMessage stores the row as eSending, sendXMPPMessage
        // sends it, and the same row is then saved again as eSent or eFailed.
        if(workAppApplication.getConnectionStatus()!= CommonEnum.ConnectionStatus.eLoggedIn){
            return false;
        }
        boolean isSent = false;
        try {
            Message message = createXMPPMessage(appMessage, to, contacts, threadId, false);
            Logger.errorLog("SEND MESSAGE = "+message.toXML().toString());
            isSent = sendXMPPMessage(message, to);
            if (isSent) {
                // Setting the own JID as sender lets getThreadUserId return the own user ID and
                // lets getThreadId, with iFromMe true, use the recipient side. The second save
                // finds the existing row by stanza id in addUpdateMessages and only updates its
                // status.
                message.setFrom(AppConstants.appContact.csEJabberedId);
                parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eSent, false, true);
                // Delivery-status rows are keyed by thread and by the app message id, which
                // createXMPPMessage also set as the stanza id.
                messageModuleParser.UpdateDeliveryStatusForAll(threadId, appMessage.csMessageID, DeliveryStatus.Status.eSent);
            } else {

                parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eFailed, false, true);

                messageModuleParser.UpdateDeliveryStatusForAll(threadId, appMessage.csMessageID, DeliveryStatus.Status.eFailed);
            }
        } catch (Exception e) {
            // Any exception is logged and isSent keeps its last value, so a failure after a
            // successful send still returns true.
            Log.e("xmpp.SendMessage()", "msg Not sent!" + e.getMessage());
        }
        return isSent;
    }

    public boolean sendGroupMessage(AppMessage appMessage, List<AppContact> contacts, String threadId) {

        if(workAppApplication.getConnectionStatus()!= CommonEnum.ConnectionStatus.eLoggedIn){
            return false;
        }
        String roomJid = threadId.contains("@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL()) ? threadId
                : threadId + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
        Message message = createXMPPMessage(appMessage, createEntityBareJID(roomJid), contacts, threadId, true);
        return sendXMPPGroupMessage(message, threadId);
    }

    /**
     * Sends an already-built message to a room and records the outcome in the local database. The
     * message must already carry its stanza id, because delivery statuses are updated by that id.
     */
    public boolean sendXMPPGroupMessage(Message message, String groupId) {

        boolean isSent = false;
        try {
            org.jivesoftware.smackx.receipts.DeliveryReceiptManager.receiptMessageFor(message);


            // getMultiUserChat returns the manager's object for that room JID, creating it if
            // needed; the participant listener is added on every send.
            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
            multiUserChat.addParticipantStatusListener(mChatParticipantStatusListener);

            if (multiUserChat != null) {
                // If the connection is not authenticated, Login is tried. It returns eLoggedIn
                // only when it logs in during this call, so a disconnected client marks the
                // message failed rather than queueing it.
                if (connection.isAuthenticated()) {

                    multiUserChat.sendMessage(message);
                    isSent = true;
                } else {
                    if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {
                        multiUserChat.sendMessage(message);
                        isSent = true;
                    }
                }
            }
            if(isSent){
                message.setFrom(AppConstants.appContact.csEJabberedId);
                parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eSent, false, true);

                // The stanza id equals the app message id set in createXMPPMessage, so these
                // updates reach the rows written when the message was marked as sending.
                messageModuleParser.UpdateDeliveryStatusForAll(groupId, message.getStanzaId(), DeliveryStatus.Status.eSent);
            }else {

                parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eFailed, false, true);
                messageModuleParser.UpdateDeliveryStatusForAll(groupId, message.getStanzaId(), DeliveryStatus.Status.eFailed);
            }
            return isSent;

        } catch (Exception e) {
            // On an exception the message is stored as failed and the method returns false.
            Log.e("xmpp.sendGroupMessage()", "msg Not sent!" + e.getMessage());
            parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eFailed, false, true);
            messageModuleParser.UpdateDeliveryStatusForAll(groupId, message.getStanzaId(), DeliveryStatus.Status.eFailed);
        }

        return isSent;
    }


    /**
     * Renames or re-describes a room and posts the notice that goes with it. Order matters:
     * createXMPPMessage stores the notice as sending, the room configuration is submitted,
     * updateGroupThreadInfo reads the new room info back into the local thread, and only then is
     * the notice sent and stored as sent or failed.
     */
    public boolean updateXMPPGroupMessage(AppMessage message, ArrayList<AppContact> users, GroupInfo groupInfo, String groupId) {
        Message msg = createXMPPMessage(message, createEntityBareJID(groupId), users, groupId, true);
        boolean isSent = false;

        try {

            String groupImageUrl = "";
            if (groupInfo.mediaInfo != null &&
                    groupInfo.mediaInfo.csMediaFull != null) {
                groupImageUrl = groupInfo.mediaInfo.csMediaFull;
            }
            // The stored conversation supplies the creator and the creation time; if it is
            // missing, the dereference throws and the catch stores the notice as failed.
            Conversation conversation = messageModuleParser.getConversationFromDB(groupId);
            JSONObject jsonData = new JSONObject();
            jsonData.put("ThreadCreatedByUserId", conversation.csConversationCreatedBy);
            jsonData.put("group_avatar", groupImageUrl);
            jsonData.put("threadcreatedate", conversation.createdDate);
            jsonData.put("lastupdatedate", message.nMessageDateTime);

            // isgroupnamed is 1 for a non-empty name and 0 otherwise; updateGroupThreadInfo treats
            // 0 as no title and blanks the name it read from the room.
            if (groupInfo.csGroupName.length() > 0) {
                jsonData.put("isgroupnamed", "1");
            } else {
                jsonData.put("isgroupnamed", "0");
            }

            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));

            if (multiUserChat != null) {
                // Fetching and submitting the configuration form are owner operations in
                // multi-user chat. For other members the server returns an error, the call throws,
                // and the catch stores the notice as failed.
                Form form = multiUserChat.getConfigurationForm();
                Form submitForm = form.createAnswerForm();
                submitForm.setAnswer(GROUP_FORM_NAME, groupInfo.csGroupName);
                submitForm.setAnswer(GROUP_FORM_DESC, jsonData.toString());
                multiUserChat.sendConfigurationForm(submitForm);
                // The notice was stored (re-reading the room) in createXMPPMessage, before this change.
                updateGroupThreadInfo(messageModuleParser.getWAMessageThreads(groupId), groupId);

                if (connection.isAuthenticated()) {

                    multiUserChat.sendMessage(msg);
                    isSent = true;
                } else {
                    if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {

                        multiUserChat.sendMessage(msg);
                        isSent = true;
                    }
                }
            }
            if(isSent){
                msg.setFrom(AppConstants.appContact.csEJabberedId);
                parseMessageSaveInDB(msg, AppMessage.AppMessageStatus.eSent, false, true);

                messageModuleParser.UpdateDeliveryStatusForAll(groupId, msg.getStanzaId(), DeliveryStatus.Status.eSent);
            }else {

                parseMessageSaveInDB(msg, AppMessage.AppMessageStatus.eFailed, false, true);
                messageModuleParser.UpdateDeliveryStatusForAll(groupId, msg.getStanzaId(), DeliveryStatus.Status.eFailed);
            }
            return isSent;

        } catch (Exception e) {
            Log.e("xmpp.sendGroupMessage()", "msg Not sent!" + e.getMessage());
            parseMessageSaveInDB(msg, AppMessage.AppMessageStatus.eFailed, false, true);

            messageModuleParser.UpdateDeliveryStatusForAll(groupId, msg.getStanzaId(), DeliveryStatus.Status.eFailed);
        }

        return isSent;
    }

    /**
     * Invites one user to a room and carries the thread snapshot from createStanzaJSON as the
     * invitation reason. The receiving side's RoomChatInvitationListener parses that reason back
     * with ParseJSONSaveInDB, and the sender stores the same snapshot locally. Exceptions are
     * logged and return false without a database update.
     */
    public boolean sendXMPPJoinGroupMessage(AppMessage message, ArrayList<AppContact> users, GroupInfo groupInfo, String groupId, String userId) {

        boolean isSent = false;
        try {

            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
            if (multiUserChat != null) {
                JSONObject jsonObject = createStanzaJSON(message, users, groupInfo, groupId);

                if (connection.isAuthenticated()) {

                    // createEntityBareJID needs a full local@domain string here, so userId must be
                    // a bare JID rather than a plain user id; a string that fails to parse gives
                    // null.
                    multiUserChat.invite(createEntityBareJID(userId), jsonObject.toString());
                    isSent = true;
                } else {
                    if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {

                        multiUserChat.invite(createEntityBareJID(userId), jsonObject.toString());
                        isSent = true;
                    }
                }

                if (isSent) {

                    ParseJSONSaveInDB(jsonObject, AppMessage.AppMessageStatus.eSent);

                    messageModuleParser.UpdateDeliveryStatusForAll(groupId, message.csMessageID, DeliveryStatus.Status.eSent);
                } else {

                    ParseJSONSaveInDB(jsonObject, AppMessage.AppMessageStatus.eFailed);

                    messageModuleParser.UpdateDeliveryStatusForAll(groupId, message.csMessageID, DeliveryStatus.Status.eFailed);
                }
            }
            return isSent;

        } catch (Exception e) {
            Log.e("xmpp.sendGroupMessage()", "msg Not sent!" + e.getMessage());
        }

        return isSent;
    }

    /**
     * Kicks by room nickname, taken from userId, and passes the thread snapshot JSON as the
     * reason; the participant status listener's kicked callback parses that reason into the local
     * database. Nothing is stored locally by this method, which returns whether the kick call
     * completed.
     */
    public boolean sendXMPPKickGroupMessage(AppMessage message, ArrayList<AppContact> users, GroupInfo groupInfo, String groupId, String userId) {

        try {
            boolean isSent = false;

            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
            if (multiUserChat != null) {
                JSONObject jsonObject = createStanzaJSON(message, users, groupInfo, groupId);

                if (connection.isAuthenticated()) {

                    multiUserChat.kickParticipant(Resourcepart.from(userId), jsonObject.toString());
                    isSent = true;
                } else {
                    if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {

                        multiUserChat.kickParticipant(Resourcepart.from(userId), jsonObject.toString());
                        isSent = true;
                    }
                }


            }
            return isSent;

        } catch (Exception e) {
            Log.e("xmpp.sendGroupMessage()", "msg Not sent!" + e.getMessage());
        }

        return false;
    }

    /**
     * Leaves the room through the room object, logging in first when needed; returns true once
     * leave completes and false on any exception.
     */
    public boolean sendXMPPLeaveGroupMessage(String groupId) {

        try {
            boolean isSent = false;

            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
            if (multiUserChat != null) {
                if (connection.isAuthenticated()) {

                    multiUserChat.leave();
                    isSent = true;
                } else {
                    if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {

                        multiUserChat.leave();
                        isSent = true;
                    }
                }
            }
            return isSent;

        } catch (Exception e) {
            Log.e("xmpp.sendGroupMessage()", "msg Not sent!" + e.getMessage());
        }

        return false;
    }

    /**
     * Joins the room with the own user id as nickname when it is not joined yet. No chat-state
     * stanza is built here. isSent becomes true only when the connection was unauthenticated and
     * Login succeeded, so a call on an authenticated connection returns false.
     */
    public boolean sendGroupChatState(String threadId, String groupId, ChatStateManager chatStateManager) {
        MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
        boolean isSent = false;

        if (multiUserChat != null) {
            try {
                if (!multiUserChat.isJoined()) {
                    JoinTheRoom(multiUserChat, AppConstants.appContact.csUserID);
                }
                if (!connection.isAuthenticated()) {
                    if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {

                        isSent = true;
                    }
                }
            } catch (Exception e) {
                Log.e("SendMessage()-Exception", "msg Not sent!" + e.getMessage());
            }
        }


        return isSent;
    }

    /**
     * Routes a marker or report message. With showComplain true it goes through the room path,
     * which also runs the database save and status updates; with false it is sent one-to-one. The
     * calls from sendNormalMessage in this class pass false.
     */
    public void sendMsgReport(Message message, EntityBareJid jid, String groupId, boolean showComplain) {

        if (showComplain) {

            sendXMPPGroupMessage(message, groupId);
        } else {

            sendXMPPMessage(message, jid);
        }
    }


    /**
     * Sends through the chat2 ChatManager, whose chatWith returns the chat object for that bare
     * JID. A not-connected error and other exceptions are logged and return false; nothing is
     * written to the database here.
     */
    public boolean sendXMPPMessage(Message message, EntityBareJid to) {
        Chat chat = ChatManager.getInstanceFor(connection).chatWith(to);
        boolean isSent = false;
        try {
            if (connection.isAuthenticated()) {
                chat.send(message);
                isSent = true;
            } else {
                // Login returns eLoggedIn only when it authenticates during this call, so a
                // disconnected client fails the send while reconnection starts in the background.
                if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {
                    chat.send(message);
                    isSent = true;

                }
            }
        } catch (SmackException.NotConnectedException e) {
            Log.e("xmpp.SendMessage()", "msg Not sent!-Not Connected!");
        } catch (Exception e) {
            Log.e("SendMessage()-Exception", "msg Not sent!" + e.getMessage());
        }

        return isSent;
    }

    /**
     * Sends a typing-state notification with a fresh stanza id and the thread id. Group states go
     * through sendXMPPGroupMessage with the room JID string as key, so they also pass through its
     * database save and status steps; one-to-one states are sent without touching the database.
     */
    public boolean sendChatState(String threadId, EntityBareJid to, ChatState state, Message.Type type) {
        if(workAppApplication.getConnectionStatus()!= CommonEnum.ConnectionStatus.eLoggedIn){
            return false;
        }

        Message message = new Message();
        message.setTo(to);
        message.setType(type);
        message.setFrom(AppConstants.appContact.csEJabberedId);
        message.setThread(threadId);
        message.setStanzaId(StanzaIdUtil.newStanzaId());

        ChatStateExtension chatStateExtension = new ChatStateExtension(state);
        message.addExtension(chatStateExtension);
        if (type == Message.Type.groupchat) {
            return sendXMPPGroupMessage(message, to.toString());
        } else {
            return sendXMPPMessage(message, to);
        }
    }

    /**
     * Builds the outgoing stanza and, as a side effect, stores it in the local database as
     * eSending before returning, so callers receive a message that is already saved unless saving
     * failed. The stanza id is the app message id, which is how later status updates, receipts and
     * markers find that row.
     */
    public Message createXMPPMessage(AppMessage appMessage, EntityBareJid to, List<AppContact> appContacts, String groupId, boolean isGroup) {

        Message message = new Message();
        message.setFrom(AppConstants.appContact.csEJabberedId);
        message.setBody(appMessage.csMessageText);
        message.setStanzaId(appMessage.csMessageID);
        message.setThread(groupId);
        // For groups, a to JID lacking the conference suffix gets @conference. plus the
        // release-mode domain appended, and the type becomes groupchat; otherwise the type is
        // chat.
        if (isGroup) {
            if(!to.toString().contains("@conference."+WorkAppApplication.RELEASE_MODE.getXMPPDomainURL())){
                to = createEntityBareJID(to.toString()+"@conference."+WorkAppApplication.RELEASE_MODE.getXMPPDomainURL());
            }
            message.setType(Message.Type.groupchat);
        } else {
            message.setType(Message.Type.chat);
        }
        message.setTo(to);
        // Custom children, in order: the store hint, the message type string from getMessageType,
        // the send time in seconds, the item id and the item type. Receivers read them back by
        // name in addUpdateMessages, where sentdate and msgType are required.
        message.addExtension(getStoreExt());
        message.addExtension(getMessageTypeExt(getMessageType(appMessage.eAppMessageType)));
        message.addExtension(getSendDateExt(String.valueOf(appMessage.nMessageDateTime)));
        message.addExtension(getItemIdExt(appMessage.csItemID));
        // A missing listing type is written as an empty item type element rather than left out.
        if (appMessage.listingType == null) {

            message.addExtension(getItemTypeExt(""));
        } else {

            message.addExtension(getItemTypeExt(appMessage.listingType.csOptionID));
        }

        // Media messages that have their media details get a data child with url, type and
        // duration; text and system messages, and media without details, get none. The extension
        // is built twice, once for the test and once to add it.
        if (getAttachmentExt(appMessage) != null) {

            message.addExtension(getAttachmentExt(appMessage));
        }

        // The participant list travels in a jsondata child as JSON text; receivers parse its Users
        // array in parseMessageSaveInDB to refresh participants and contacts.
        StandardExtensionElement.Builder builder = StandardExtensionElement.builder(MARKER_JSON_DATA, "jabber:client");
        JSONObject appContactsJSONObject = getJSONObject(appContacts);
        builder.setText(appContactsJSONObject.toString());
        message.addExtension(builder.build());
        // The markable chat marker invites the recipient to answer with received or displayed
        // markers, which come back as normal-type messages.
        ChatMarker_File_XMPP_SERVER chatMarker_file_xmpp_server = new ChatMarker_File_XMPP_SERVER("markable", "urn:xmpp:chat-markers:0", false);
        message.addExtension(chatMarker_file_xmpp_server);
        // Saved with iFromMe true, so the thread and contact ids are derived from the recipient
        // and the own JID, and the delivery status for all participants is set to eSending.
        parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eSending, false, true);
        messageModuleParser.UpdateDeliveryStatusForAll(groupId, appMessage.csMessageID, DeliveryStatus.Status.eSending);
        return message;
    }


    /**
     * Builds the thread snapshot JSON used as the reason of invitations and kicks. Its keys are
     * the ones ParseJSONSaveInDB reads: MessageThreadId, ThreadCreatedByUserId, thread_type,
     * threadcreatedate, lastupdatedate, GroupInfo with WAGroupId, WAGroupName and group_image,
     * Users, and messages. A JSONException part way through is logged and the partly filled object
     * is returned.
     */
    public JSONObject createStanzaJSON(AppMessage appMessage, ArrayList<AppContact> users, GroupInfo groupInfo, String groupId) {
        JSONObject messageObject = null;
        try {
            Conversation conversation = messageModuleParser.getConversationFromDB(groupId);
            messageObject = new JSONObject();
            messageObject.put("MessageThreadId", groupId);

            // A stored conversation supplies the creator and the dates; without one, the snapshot
            // describes a new thread created now by the own user.
            if (conversation != null) {
                messageObject.put("thread_type", Conversation.ChatThreadType.toString(conversation.eChatType));
                messageObject.put("NewMessages", 0);
                messageObject.put("ThreadCreatedByUserId", conversation.csConversationCreatedBy);
                messageObject.put("threadcreatedate", conversation.createdDate);
                messageObject.put("lastupdatedate", conversation.updateDate);
            } else {
                // Milliseconds become whole seconds: 1700000000123 ms gives 1700000000.
                long currentTime = System.currentTimeMillis() / 1000;
                messageObject.put("NewMessages", 1);
                messageObject.put("ThreadCreatedByUserId", AppConstants.appContact.csUserID);
                messageObject.put("threadcreatedate", currentTime);
                messageObject.put("lastupdatedate", currentTime);
            }

            JSONObject groupInfoObject = new JSONObject();
            // The thread_type taken from the conversation is overwritten here: a group with a
            // non-empty name becomes eGroup, one without a name becomes eMulti, and a null
            // groupInfo gives eSingle with an empty GroupInfo object. WAGroupId is written only
            // for groups, which is how ParseJSONSaveInDB tells them apart.
            if (groupInfo != null) {
                messageObject.put("isGroupMessage", 1);
                if (groupInfo.csGroupName != null && groupInfo.csGroupName.length() > 0) {
                    messageObject.put("thread_type", Conversation.ChatThreadType.toString(Conversation.ChatThreadType.eGroup));
                    groupInfoObject.put("WAGroupName", groupInfo.csGroupName);


                } else {
                    messageObject.put("thread_type", Conversation.ChatThreadType.toString(Conversation.ChatThreadType.eMulti));
                    groupInfoObject.put("WAGroupName", "");
                }

                // group_image is an array with one entry when media info exists and is empty
                // otherwise; ParseJSONSaveInDB takes image_full from its first entry.
                JSONArray group_image = new JSONArray();
                if (groupInfo.mediaInfo != null) {
                    JSONObject imageObject = new JSONObject();
                    imageObject.put("image_thumb", groupInfo.mediaInfo.csMediaThumb);
                    imageObject.put("image_medium", groupInfo.mediaInfo.csMediumPath);
                    imageObject.put("image_full", groupInfo.mediaInfo.csMediaFull);
                    group_image.put(imageObject);
                }
                groupInfoObject.put("WAGroupId", groupInfo.csGroupID);
                groupInfoObject.put("group_image", group_image);
            } else {
                messageObject.put("thread_type", Conversation.ChatThreadType.toString(Conversation.ChatThreadType.eSingle));
                messageObject.put("isGroupMessage", 0);
            }


            messageObject.put("GroupInfo", groupInfoObject);

            JSONArray userArray = new JSONArray();
            // users must not be null, and each contact needs a JID, because only JSONException is
            // caught. has_left is written as the number 1 or 0.
            for (AppContact appContact : users) {
                JSONObject contact = new JSONObject();
                contact.put("firstname", appContact.csFirstName);
                contact.put("lastname", appContact.csLastName);
                contact.put("MessParticipantUserId", appContact.csUserID);
                contact.put("user_jabberid", appContact.csEJabberedId.toString());
                contact.put("has_left", appContact.has_left ? 1 : 0);
                contact.put("user_name", appContact.csUserName);
                contact.put("user_modified", appContact.nModifiedDate);

                JSONObject userAvatar = new JSONObject();
                if (appContact.mediaInfo != null) {
                    userAvatar.put("medium", appContact.mediaInfo.csMediumPath);
                } else {
                    userAvatar.put("medium", "");
                }

                contact.put("user_avatar", userAvatar);
                userArray.put(contact);
            }

            messageObject.put("Users", userArray);


            // The messages array holds a single entry describing this message.
            JSONArray messagesArray = new JSONArray();
            JSONObject msgObj = new JSONObject();
            JSONArray attachmentsArray = new JSONArray();


            msgObj.put("MessageText", appMessage.csMessageText);
            msgObj.put("RecAddDate", appMessage.nMessageDateTime);
            if (appMessage.listingType != null) {
                msgObj.put("ShareSourceItemType", appMessage.listingType.csOptionID);
            } else {
                msgObj.put("ShareSourceItemType", "");
            }

            msgObj.put("ShareSourceItemId", appMessage.csItemID);

            // messageType and an attachment are written only when the type matches and its media
            // details exist, so an image without mediaInfo leaves messageType out and images
            // empty. Text and system messages add no attachment.
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eText) {
                msgObj.put("messageType", AppMessage.MESSAGE_TEXT);
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eSystem) {
                msgObj.put("messageType", AppMessage.MESSAGE_SYSTEM);
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage && appMessage.mediaInfo != null) {
                msgObj.put("messageType", AppMessage.MESSAGE_IMAGE);
                JSONObject docObject = new JSONObject();
                docObject.put("url", appMessage.mediaInfo.csMediaFull);
                docObject.put("title", appMessage.mediaInfo.csMediaTitle);
                docObject.put("type", "image");
                docObject.put("duration", "");
                attachmentsArray.put(docObject);
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio && appMessage.documentInfo != null) {
                msgObj.put("messageType", AppMessage.MESSAGE_AUDIO);
                JSONObject docObject = new JSONObject();
                docObject.put("url", appMessage.documentInfo.csDocumentURL);
                docObject.put("title", appMessage.documentInfo.csDocumentName);
                docObject.put("type", "audio");
                docObject.put("duration", String.valueOf(appMessage.documentInfo.nDuration));
                attachmentsArray.put(docObject);
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo && appMessage.documentInfo != null) {
                msgObj.put("messageType", AppMessage.MESSAGE_VIDEO);
                JSONObject docObject = new JSONObject();
                docObject.put("url", appMessage.documentInfo.csDocumentURL);
                docObject.put("title", appMessage.documentInfo.csDocumentName);
                docObject.put("type", "video");
                docObject.put("duration", String.valueOf(appMessage.documentInfo.nDuration));
                attachmentsArray.put(docObject);
            }
            msgObj.put("images", attachmentsArray);
            messagesArray.put(msgObj);

            messageObject.put("messages", messagesArray);

        } catch (JSONException e) {
            Logger.errorLog("Stanza JSON Exception = " + e.getMessage());
        }
        return messageObject;
    }

    /**
     * Maps the message type enum to its wire string; any other value, including eText and null,
     * gives MESSAGE_TEXT. Unlike createStanzaJSON, the result does not depend on media details
     * being present.
     */
    public String getMessageType(AppMessage.AppMessageType eMessaageType) {
        String messageType = AppMessage.MESSAGE_TEXT;
        if (eMessaageType == AppMessage.AppMessageType.eSystem) {
            messageType = AppMessage.MESSAGE_SYSTEM;

        } else if (eMessaageType == AppMessage.AppMessageType.eImage) {
            messageType = AppMessage.MESSAGE_IMAGE;

        } else if (eMessaageType == AppMessage.AppMessageType.eAudio) {
            messageType = AppMessage.MESSAGE_AUDIO;

        } else if (eMessaageType == AppMessage.AppMessageType.eVideo) {
            messageType = AppMessage.MESSAGE_VIDEO;
        }

        return messageType;
    }

    /**
     * Builds the data child for media messages. An image uses mediaInfo.csMediaFull and an empty
     * duration; audio and video use the document URL and String.valueOf(nDuration), so a duration
     * of 12 is written as "12". Any other type, missing details, or a failure while building
     * returns null.
     */
    public StandardExtensionElement getAttachmentExt(AppMessage appMessage) {
        StandardExtensionElement.Builder builder = StandardExtensionElement.builder(MARKER_DATA, "jabber:client");

        StandardExtensionElement extension = null;
        try {
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage && appMessage.mediaInfo != null) {
                builder.addAttribute("url", appMessage.mediaInfo.csMediaFull);
                builder.addAttribute("type", "image");
                builder.addAttribute("duration", "");
                extension = builder.build();
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio && appMessage.documentInfo != null) {
                builder.addAttribute("url", appMessage.documentInfo.csDocumentURL);
                builder.addAttribute("type", "audio");
                builder.addAttribute("duration", String.valueOf(appMessage.documentInfo.nDuration));
                extension = builder.build();
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo && appMessage.documentInfo != null) {
                builder.addAttribute("url", appMessage.documentInfo.csDocumentURL);
                builder.addAttribute("type", "video");
                builder.addAttribute("duration", String.valueOf(appMessage.documentInfo.nDuration));
                extension = builder.build();
            }
        } catch (Exception e) {
            Logger.errorLog("Attachment JSON Exception  = " + e.getMessage());
        }


        return extension;
    }

    /**
     * Wraps the participants as {"Users":[...]} with the same per-contact keys as
     * createStanzaJSON; an empty list gives an empty array. has_left goes out as the number 1 or
     * 0, and updateDBWithParticipants reads it with getString, which Android's org.json coerces to
     * "1" or "0".
     */
    public JSONObject getJSONObject(List<AppContact> appContacts) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            for (AppContact appContact : appContacts) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("firstname", appContact.csFirstName);
                jsonObject1.put("lastname", appContact.csLastName);
                jsonObject1.put("MessParticipantUserId", appContact.csUserID);
                jsonObject1.put("user_jabberid", appContact.csEJabberedId.toString());
                jsonObject1.put("has_left", appContact.has_left ? 1 : 0);
                jsonObject1.put("user_name", appContact.csUserName);
                jsonObject1.put("user_modified", appContact.nModifiedDate);

                JSONObject userAvatar = new JSONObject();

                if (appContact.mediaInfo != null) {
                    userAvatar.put("medium", appContact.mediaInfo.csMediumPath);
                } else {
                    userAvatar.put("medium", "");
                }
                jsonObject1.put("user_avatar", userAvatar);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("Users", jsonArray);
        } catch (JSONException e) {
            Logger.errorLog("Attachment JSON Exception  = " + e.getMessage());
        }
        return jsonObject;
    }


    /**
     * Shows a notification only while the app is in the background. The second argument, which
     * parseMessageSaveInDB fills with the sender's user id, is the contact lookup key, and that
     * contact's first name titles the notification.
     */
    public void fireNotification(Message message, String message_image) {

        if (!WorkAppApplication.isAppInBackground) {
            return;
        }
        AppContact appContact = messageModuleParser.getContactFromDB(message_image, false);

        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message.getBody());
        bigTextStyle.setBigContentTitle("WorkApp");

        Intent intent1 = new Intent(context, ChatActivity.class);
        intent1.putExtra("chat_id", message.getThread());
        // Request code 0 with FLAG_UPDATE_CURRENT, together with notification id 1, means each new
        // notification replaces the previous one and updates the chat_id extra of the single
        // pending intent, so tapping it opens the latest thread.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "WorkApp_001")
                        .setContentTitle(appContact.csFirstName + ":")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setStyle(bigTextStyle);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContentText(message.getBody());


        mBuilder.setAutoCancel(true);
        // This later setSmallIcon replaces the icon given in the builder chain.
        mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        mBuilder.setColor(CommonMethods.getAppColor(android.R.color.transparent, context));

        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Classifies a rebuilt incoming message stanza and routes it to the database or to a
     * broadcast. The thread and contact ids come from getThreadId and getThreadUserId with iFromMe
     * false; a stanza from which no thread id can be derived is dropped.
     */
    public void parseAndUserMessageObject(Message message) {
        String groupId = getThreadId(message, false);
        String contactId = getThreadUserId(message, false);
        if (groupId == null || groupId.length() <= 0) {
            return;
        }
        // Extensions are looked up by name in jabber:client because getMessageFromXML rebuilds the
        // result and sent markers in that namespace, whatever namespace they had on the wire.
        StandardExtensionElement resultExtension = (StandardExtensionElement) message.getExtension(MARKER_RESULT, "jabber:client");

        StandardExtensionElement sentExtension = (StandardExtensionElement) message.getExtension(MARKER_SENT, "jabber:client");

        AppMessage.AppMessageStatus status = AppMessage.AppMessageStatus.eReceived;
        // A sent element, which message carbons use for copies of messages sent from another
        // client, gives eSent when the sender also starts with the own JID; other messages default
        // to eReceived.
        if (sentExtension != null) {
            if (message.getFrom().toString().startsWith(AppConstants.appContact.csEJabberedId.toString())) {
                status = AppMessage.AppMessageStatus.eSent;
            }
        }
        boolean hasRead = false;
        // A result element marks an archived message. It is stored as displayed and read, so it
        // raises no notification and is skipped if a row already exists.
        if (resultExtension != null) {

            status = AppMessage.AppMessageStatus.eDisplayed;
            hasRead = true;
        }


        // One-to-one: a chat state is broadcast and nothing is stored. Otherwise the message is
        // saved, and a message whose sender equals the own bare JID exactly is saved as
        // eDisplayed.
        if (message.getType() == Message.Type.chat) {
            ChatStateExtension chatStateExtension = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
            Logger.errorLog("******** SINGLE CHAT MEssage ****************\n\n");
            if (chatStateExtension != null) {

                updateChatState(groupId, contactId, chatStateExtension.getElementName());
            } else {
                if (!(message.getFrom().toString().equalsIgnoreCase(AppConstants.appContact.csEJabberedId.toString()))) {
                    parseMessageSaveInDB(message, status, hasRead, false);
                } else {
                    parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eDisplayed, hasRead, false);
                }
            }

        } else if (message.getType() == Message.Type.groupchat) {
            // Room messages need a sender nickname after the slash; without one the stanza is
            // ignored.
            if (contactId == null || contactId.length() <= 0) {
                return;
            }

            ChatStateExtension chatStateExtension = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
            ChatMarker_File_XMPP_SERVER chat_receivedMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_RECEIVED,
                    "urn:xmpp:chat-markers:0");
            ChatMarker_File_XMPP_SERVER chat_seenMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_DISPLAYED,
                    "urn:xmpp:chat-markers:0");

            Logger.errorLog("MultiChatMessageListener", "CSThread ID = " + groupId);
            Logger.errorLog("MultiChatMessageListener", "csUserID = " + contactId);

            // A marker from a room member adds that member's delivery row for the referenced
            // message id; the message then takes the combined status that getOverAllStatus
            // computes across members.
            if (chat_receivedMarker != null) {
                String messageId = chat_receivedMarker.getIdValue();
                DeliveryStatus deliveryStatus = new DeliveryStatus(messageId, contactId,
                        DeliveryStatus.Status.eDelivered.getValue());
                messageModuleParser.addDeliveryStatusInDB(deliveryStatus);
                updateMessageInfoInLocalDB(messageId, groupId, messageModuleParser.getOverAllStatus(messageId));
            } else if (chat_seenMarker != null) {

                String messageId = chat_seenMarker.getIdValue();
                DeliveryStatus deliveryStatus = new DeliveryStatus(messageId, contactId,
                        DeliveryStatus.Status.eDisplayed.getValue());
                messageModuleParser.addDeliveryStatusInDB(deliveryStatus);
                updateMessageInfoInLocalDB(messageId, groupId, messageModuleParser.getOverAllStatus(messageId));
            } else if ((chatStateExtension != null) && (!(contactId.equalsIgnoreCase(AppConstants.appContact.csUserID)))) {
                Logger.errorLog("MultiChatMessageListener", "chatStateExtension = " + chatStateExtension.getElementName());
                updateChatState(groupId, contactId, chatStateExtension.getElementName());
            } else if ((contactId != null) && (contactId.equalsIgnoreCase(AppConstants.appContact.csUserID))) {

                parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eSent, hasRead, false);
            } else if ((contactId != null)) {
                parseMessageSaveInDB(message, status, hasRead, false);
            }
        } else if (message.getType() == Message.Type.normal) {
            Logger.errorLog("******** normal CHAT MEssage ****************\n\n");
            ChatMarker_File_XMPP_SERVER chat_receivedMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_RECEIVED,
                    "urn:xmpp:chat-markers:0");
            ChatMarker_File_XMPP_SERVER chat_seenMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_DISPLAYED,
                    "urn:xmpp:chat-markers:0");
            ChatStateExtension chatStateExtension = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
            if (chat_receivedMarker != null) {
                String messageId = chat_receivedMarker.getIdValue();

                updateMessageInfoInLocalDB(messageId, groupId, AppMessage.AppMessageStatus.eDelivered);
                DeliveryStatus deliveryStatus = new DeliveryStatus(messageId, contactId,
                        DeliveryStatus.Status.eDelivered.getValue());
                messageModuleParser.addDeliveryStatusInDB(deliveryStatus);
            } else if (chat_seenMarker != null) {
                String messageId = chat_seenMarker.getIdValue();
                updateMessageInfoInLocalDB(messageId, groupId, AppMessage.AppMessageStatus.eDisplayed);
                DeliveryStatus deliveryStatus = new DeliveryStatus(messageId, contactId, DeliveryStatus.Status.eDisplayed.getValue());

                messageModuleParser.addDeliveryStatusInDB(deliveryStatus);
            } else {
                try {
                    // The jsondata text is extracted from the re-serialised stanza by
                    // getJSONDataFromXml; an empty result skips saving.
                    String json = getJSONDataFromXml(message.toXML().toString());
                    if (json != null && json.length() > 0) {
                        WorkAppApplication.getInstance().newMyXMPP.ParseJSONSaveInDB(new JSONObject(json), AppMessage.AppMessageStatus.eDisplayed);
                    }
                } catch (org.json.JSONException e) {
                    Logger.errorLog("JSONException Save Msg DB = " + e.getMessage());
                } catch (Exception e) {
                    Logger.errorLog("Exception Save Msg DB = " + e.getMessage());
                }
            }
        }

    }

    /**
     * Rebuilds a Message from its XML with the extension objects that later code casts to:
     * StandardExtensionElement for the custom children and ChatMarker_File_XMPP_SERVER for chat
     * markers. A pull parser walks the events, and chatState remembers the last start tag so the
     * next text event can be assigned to it. Parse errors are printed and the partly built message
     * is returned.
     */
    public static Message getMessageFromXML(String xmlMessage) {
        Message message = new Message();
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlMessage));
            int eventType = xmlPullParser.getEventType();
            String chatState = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    // Every start tag overwrites chatState, and each text event clears it after
                    // use, so only text directly following a known start tag is captured. An empty
                    // element produces no text event and adds no extension.
                    String startTag = xmlPullParser.getName();
                    chatState = startTag;
                    // Each message start tag sets again the attributes it carries, so for a
                    // message forwarded inside carbons or archive results, the innermost message's
                    // to, from, id and type are the ones kept.
                    if (startTag.equalsIgnoreCase("message")) {
                        String to = xmlPullParser.getAttributeValue(null, "to");
                        if (to != null && to.length() > 0) {
                            message.setTo(createJID(to));
                        }
                        String from = xmlPullParser.getAttributeValue(null, "from");
                        if (from != null && from.length() > 0) {
                            // A from containing a slash becomes a full JID, otherwise a bare one;
                            // a value that fails to parse becomes null.
                            if (!(from.contains("/"))) {
                                message.setFrom(createJID(from));

                            } else {
                                message.setFrom(createEntityFullJID(from));
                            }
                        }
                        String stanzaId = xmlPullParser.getAttributeValue(null, "id");
                        if (stanzaId != null && stanzaId.length() > 0) {

                            message.setStanzaId(stanzaId);
                        }
                        // Type values other than chat and groupchat, and a missing type, map to
                        // normal.
                        String type = xmlPullParser.getAttributeValue(null, "type");
                        if (type != null && type.length() > 0) {
                            if (type.equalsIgnoreCase("chat")) {
                                message.setType(Message.Type.chat);
                            } else if (type.equalsIgnoreCase("groupchat")) {
                                message.setType(Message.Type.groupchat);
                            } else {
                                message.setType(Message.Type.normal);
                            }
                        } else {
                            message.setType(Message.Type.normal);
                        }
                    } else if (startTag.equalsIgnoreCase("paused")) {
                        ChatStateExtension chatStateExtension = new ChatStateExtension(ChatState.paused);
                        message.addExtension(chatStateExtension);
                    } else if (startTag.equalsIgnoreCase("composing")) {
                        ChatStateExtension chatStateExtension = new ChatStateExtension(ChatState.composing);
                        message.addExtension(chatStateExtension);
                    } else if (startTag.equalsIgnoreCase("displayed")) {
                        String stanzaId = xmlPullParser.getAttributeValue(null, "id");
                        if (stanzaId != null && stanzaId.length() > 0) {

                            message.setStanzaId(stanzaId);
                        }
                        ChatMarker_File_XMPP_SERVER chat_file_xmpp_server = new ChatMarker_File_XMPP_SERVER("displayed", "urn:xmpp:chat-markers:0", true);
                        chat_file_xmpp_server.setIdValue(message.getStanzaId());
                        message.addExtension(chat_file_xmpp_server);
                    } else if (startTag.equalsIgnoreCase("received")) {
                        String stanzaId = xmlPullParser.getAttributeValue(null, "id");
                        if (stanzaId != null && stanzaId.length() > 0) {

                            message.setStanzaId(stanzaId);
                        }
                        ChatMarker_File_XMPP_SERVER chat_file_xmpp_server = new ChatMarker_File_XMPP_SERVER("received", "urn:xmpp:chat-markers:0", true);
                        chat_file_xmpp_server.setIdValue(message.getStanzaId());
                        message.addExtension(chat_file_xmpp_server);

                    } else if (startTag.equalsIgnoreCase("invite")) {
                        // An invite child forces the groupchat type.
                        message.setType(Message.Type.groupchat);

                    } else if (startTag.equalsIgnoreCase(MARKER_DATA)) {
                        // The data child keeps its url, type and duration attributes so
                        // addUpdateMessages can read the media path and duration.
                        String urlVal = xmlPullParser.getAttributeValue(null, "url");
                        String type = xmlPullParser.getAttributeValue(null, "type");
                        String duration = xmlPullParser.getAttributeValue(null, "duration");
                        StandardExtensionElement.Builder builder = StandardExtensionElement.builder(MARKER_DATA, "jabber:client");
                        builder.addAttribute("url", urlVal);
                        builder.addAttribute("type", type);
                        builder.addAttribute("duration", duration);
                        message.addExtension(builder.build());

                    } else if (startTag.equalsIgnoreCase(MARKER_RESULT)) {
                        // result and sent are rebuilt as empty elements; downstream code uses only
                        // their presence.
                        StandardExtensionElement.Builder builder = StandardExtensionElement.builder(MARKER_RESULT, "jabber:client");
                        message.addExtension(builder.build());

                    } else if (startTag.equalsIgnoreCase(MARKER_SENT)) {
                        String xmlns = xmlPullParser.getAttributeValue(null, "xmlns");
                        StandardExtensionElement.Builder builder = StandardExtensionElement.builder(MARKER_SENT, "jabber:client");
                        message.addExtension(builder.build());
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    // The jsondata text is kept as it is, and a markable marker is added with it.
                    if (chatState.equalsIgnoreCase(MARKER_JSON_DATA)) {
                        String json = xmlPullParser.getText();
                        StandardExtensionElement.Builder builder = StandardExtensionElement.builder(MARKER_JSON_DATA, "jabber:client");
                        builder.setText(xmlPullParser.getText());
                        message.addExtension(builder.build());
                        ChatMarker_File_XMPP_SERVER chatMarker_file_xmpp_server = new ChatMarker_File_XMPP_SERVER("markable", "urn:xmpp:chat-markers:0", false);
                        message.addExtension(chatMarker_file_xmpp_server);
                    } else if (chatState.equalsIgnoreCase(MARKER_ITEM_ID)) {
                        message.addExtension(getItemIdExt(xmlPullParser.getText()));
                    } else if (chatState.equalsIgnoreCase(MARKER_ITEM_TYPE)) {
                        message.addExtension(getItemTypeExt(xmlPullParser.getText()));
                    } else if (chatState.equalsIgnoreCase(MARKER_MESSAGE_TYPE)) {
                        message.addExtension(getMessageTypeExt(xmlPullParser.getText()));
                    } else if (chatState.equalsIgnoreCase(MARKER_SEND_DATE)) {
                        message.addExtension(getSendDateExt(xmlPullParser.getText()));
                    } else if (chatState.equalsIgnoreCase(MARKER_DATA)) {
                        message.addExtension(getDataExt(xmlPullParser.getText()));
                    } else if (chatState.equalsIgnoreCase("body")) {
                        message.setBody(xmlPullParser.getText());
                    } else if (chatState.equalsIgnoreCase("Thread")) {
                        message.setThread(xmlPullParser.getText());
                    }
                    chatState = "";
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Empty store element in urn:xmpp:hints, the hint asking the server to store the message.
     */
    public static StandardExtensionElement getStoreExt() {
        StandardExtensionElement.Builder storeBuilder = StandardExtensionElement.builder(MARKER_STORE, "urn:xmpp:hints");
        return storeBuilder.build();
    }

    /**
     * This helper and the ones below wrap one string as the text of a jabber:client element with
     * the matching marker name; they are used both when sending and when rebuilding parsed
     * stanzas.
     */
    public static StandardExtensionElement getMessageTypeExt(String msgTypeStr) {
        StandardExtensionElement.Builder msgTypeBuilder = StandardExtensionElement.builder(MARKER_MESSAGE_TYPE, "jabber:client");
        msgTypeBuilder.setText(msgTypeStr);
        return msgTypeBuilder.build();
    }

    public static StandardExtensionElement getItemTypeExt(String itemtypeStr) {
        StandardExtensionElement.Builder itemTypeBuilder = StandardExtensionElement.builder(MARKER_ITEM_TYPE, "jabber:client");
        itemTypeBuilder.setText(itemtypeStr);
        return itemTypeBuilder.build();
    }

    public static StandardExtensionElement getItemIdExt(String itemIDStr) {
        StandardExtensionElement.Builder itemIdBuilder = StandardExtensionElement.builder(MARKER_ITEM_ID, "jabber:client");
        itemIdBuilder.setText(itemIDStr);
        return itemIdBuilder.build();
    }

    public static StandardExtensionElement getSendDateExt(String sendDateStr) {
        StandardExtensionElement.Builder sendDateBuilder = StandardExtensionElement.builder(MARKER_SEND_DATE, "jabber:client");
        sendDateBuilder.setText(sendDateStr);
        return sendDateBuilder.build();
    }

    public static StandardExtensionElement getDataExt(String data) {
        StandardExtensionElement.Builder dataBuilder = StandardExtensionElement.builder(MARKER_DATA, "jabber:client");
        dataBuilder.setText(data);
        return dataBuilder.build();
    }

    public String getThreadId(Message message, boolean iFromMe) {
        String groupId = "";
        try {

            String externalUserJabberId = message.getFrom().toString().equalsIgnoreCase(AppConstants.appContact.csEJabberedId.toString()) ?
                    message.getTo().toString() : message.getFrom().toString();
            if (iFromMe) {
                externalUserJabberId = message.getTo().toString();
            }
            if (message.getType() == Message.Type.groupchat) {
                groupId = externalUserJabberId.split("/")[0];
            } else {
                groupId = message.getThread();
                if (groupId == null || groupId.length() <= 0) {
                    groupId = getSingleChatId(externalUserJabberId);
                }
            }
        } catch (Exception e) {

        }

        return groupId;
    }

    public String getThreadUserId(Message message, boolean iFromMe) {
        String contactId;
        String fromJid = message.getFrom().toString();
        if (message.getType() == Message.Type.groupchat) {
            String from = message.getFrom().toString();

            String[] arr = from.split("/");
            contactId = iFromMe ? from.split("@")[0] : arr.length >= 2 ? arr[1].split("@")[0] : "";
        } else {
            contactId = fromJid.split("@")[0];
        }
        return contactId;
    }

    /**
     * Tells the chat screen about a typing state through a broadcast carrying the thread, the user
     * and the chat-state element name, such as composing; nothing is stored.
     */
    public void updateChatState(String groupId, String contactId, String chatStateExtension) {
        Intent chatScreenIntent = new Intent();
        chatScreenIntent.setAction("com.ixsavel.workapp.CHAT");
        chatScreenIntent.putExtra("thread_id", groupId);
        chatScreenIntent.putExtra("user_id", contactId);
        chatScreenIntent.putExtra("Message_id", "");
        chatScreenIntent.putExtra("new_message_id", "");
        chatScreenIntent.putExtra("isAsc", true);
        chatScreenIntent.putExtra("ChatState", chatStateExtension);
        context.sendBroadcast(chatScreenIntent);
    }

    /**
     * Sets the stored message's status and broadcasts a refresh for it whether or not a row
     * matched; exceptions are logged.
     */
    public void updateMessageInfoInLocalDB(String messageId, String threadId, AppMessage.AppMessageStatus status) {
        int updateCount = 0;
        try {
            updateCount = messageModuleParser.updateMessageStatus(messageId, threadId, status);

            Intent chatScreenIntent = new Intent();
            chatScreenIntent.setAction("com.ixsavel.workapp.CHAT");
            chatScreenIntent.putExtra("thread_id", threadId);
            chatScreenIntent.putExtra("Message_id", messageId);
            chatScreenIntent.putExtra("new_message_id", "");
            chatScreenIntent.putExtra("isAsc", true);
            context.sendBroadcast(chatScreenIntent);

        } catch (Exception e) {
            Logger.errorLog("Add Message In DB EXCEPTION = " + e.getMessage());
        }
    }

    /**
     * Stores a message in the local database. Steps: derive the contact and thread ids, create the
     * thread row if the thread is new, refresh participants from jsondata, insert or update the
     * message row, then notify for a received unread message. Only JSONException is caught here;
     * other exceptions reach the caller.
     */
    public void parseMessageSaveInDB(Message message, AppMessage.AppMessageStatus receievdStatus, boolean hasRead, boolean iFromMe) {
        try {
            String contactId = getThreadUserId(message, iFromMe);
            String threadId = getThreadId(message, iFromMe);
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) message.getExtension(MARKER_JSON_DATA, "jabber:client");
            StandardExtensionElement msgExtensionElement = (StandardExtensionElement) message.getExtension(MARKER_MESSAGE_TYPE, "jabber:client");
            long updatedTime = 0;
            Conversation conversation = messageModuleParser.getConversationFromDB(threadId);
            if (conversation == null) {
                StandardExtensionElement sendDate = (StandardExtensionElement) message.getExtension(MARKER_SEND_DATE, "jabber:client");
                // A new thread's dates come from the sentdate text in seconds, or from the current
                // time in seconds when it is absent; non-numeric text throws NumberFormatException
                // to the caller.
                updatedTime = sendDate != null ? Long.valueOf(sendDate.getText()) : System.currentTimeMillis() / 1000;
                WA_MessageThreads w_messageThreads = new WA_MessageThreads();
                // Thread rows are keyed as thread id, colon, own user id: thread 5_9 for own user
                // 9 gives 5_9:9.
                w_messageThreads.setID(threadId + ":" + AppConstants.appContact.csUserID);
                w_messageThreads.setThreadID(threadId);
                w_messageThreads.setAppUserID(AppConstants.appContact.csUserID);
                w_messageThreads.setCreatedDate(updatedTime);
                w_messageThreads.setUpdateDate(updatedTime);
                w_messageThreads.setUserId(contactId);
                w_messageThreads.setIsAllOldMessagesReceived(false);
                // Enquiry threads are recognised by the _enquiry suffix on the thread id or on the
                // room's local part.
                if (threadId.contains("_enquiry@conference") || threadId.endsWith("_enquiry")) {
                    w_messageThreads.setThreadMode(Conversation.ConversationMode.getConversationModeIdByState(Conversation.ConversationMode.ENQUIRY));
                }
                // For a new thread, only chat-type messages create a single thread. Groupchat and
                // normal ones create a group row filled from the room's info, and if reading the
                // room fails the message is not stored.
                if (message.getType() == Message.Type.chat) {
                    w_messageThreads.setThreadType(Conversation.ChatThreadType.toString(Conversation.ChatThreadType.eSingle));
                    messageModuleParser.addUpdateWAMessageThread(w_messageThreads);
                } else {
                    w_messageThreads.setGroupID(threadId);
                    w_messageThreads.setThreadType(Conversation.ChatThreadType.toString(Conversation.ChatThreadType.eGroup));
                    boolean success = updateGroupThreadInfo(w_messageThreads, threadId);
                    if (success == false) {
                        return;
                    }
                }
            }
            JSONObject jsonObject;
            // jsondata must contain a Users array; if it is missing, the JSONException ends the
            // method and the message itself is not stored.
            if (standardExtensionElement != null) {
                jsonObject = new JSONObject(standardExtensionElement.getText());
                JSONArray jsonArray = jsonObject.getJSONArray("Users");
                updateDBWithParticipants(jsonArray, threadId);
            }
            addUpdateMessages(message, threadId, contactId, receievdStatus, hasRead);
            if ((receievdStatus == AppMessage.AppMessageStatus.eReceived) && !hasRead) {
                fireNotification(message, contactId);
            }


        } catch (org.json.JSONException e) {
            Logger.errorLog("ParseJSONSaveInDB = " + e.getMessage());
        }

    }

    /**
     * Fills a thread row from the room's name and JSON description, then saves the group info and
     * the thread. The description supplies the avatar, creator, creation and last-update times and
     * the isgroupnamed flag. Returns false on any failure, such as a missing JSON key or an
     * unreachable room, without saving.
     */
    public boolean updateGroupThreadInfo(WA_MessageThreads w_messageThreads, String groupID) {
        boolean isSuccess = false;
        try {

            // The room's disco#info, which every member may read (its configuration form is for
            // owners only), gives the title and the description.
            RoomInfo roomInfo = multiUserChatManager.getRoomInfo(createEntityBareJID(groupID));
            String groupName = roomInfo.getName() == null ? "" : roomInfo.getName();
            String groupImageUrl = "";
            // An empty description leaves the dates and creator as they are and stores only the
            // name, with an empty avatar.
            if (roomInfo.getDescription() != null && roomInfo.getDescription().length() > 0) {
                String data = roomInfo.getDescription();
                JSONObject jsonData = new JSONObject(data);
                groupImageUrl = jsonData.getString("group_avatar");
                String createdBy =
                        jsonData.getString("ThreadCreatedByUserId");
                long createdTime = jsonData.getLong("threadcreatedate");
                long updatedTime = jsonData.getLong("lastupdatedate");
                String groupNamed = "";
                // An isgroupnamed value of 0 clears the title, which is how rooms created without
                // a name are shown.
                if (jsonData.has("isgroupnamed")) {
                    groupNamed = jsonData.getString("isgroupnamed");
                    if (groupNamed != null && groupNamed.length() > 0 && groupNamed.equalsIgnoreCase("0")) {
                        groupName = "";
                    }
                }
                // The update date only moves forward: a stored 1000 with a room value of 900 stays
                // 1000, while in this branch the creation date and creator are overwritten
                // unconditionally.
                if (w_messageThreads.getUpdateDate() < updatedTime) {
                    w_messageThreads.setUpdateDate(updatedTime);
                }
                w_messageThreads.setCreatedDate(createdTime);
                w_messageThreads.setUserId(createdBy);
            }

            messageModuleParser.addUpdateGroupInfoInDB(groupID, groupName, groupImageUrl);
            messageModuleParser.addUpdateWAMessageThread(w_messageThreads);
            isSuccess = true;
        } catch (Exception e) {
            Logger.errorLog("Update Group Thread Info = " + e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Creates or updates a thread from a snapshot built by createStanzaJSON, such as an invitation
     * or kick reason. The five top-level keys are required; a missing one throws JSONException
     * before anything is written, and the error is only logged.
     */
    public void ParseJSONSaveInDB(JSONObject data, AppMessage.AppMessageStatus status) {
        try {

            String threadId = "";
            String userID = "";
            String threadType = "";
            long threadCreateDate = 0;
            long threadUpdateDate = 0;
            threadId = data.getString("MessageThreadId");
            userID = data.getString("ThreadCreatedByUserId");
            threadType = data.getString("thread_type");
            threadCreateDate = data.getLong("threadcreatedate");
            threadUpdateDate = data.getLong("lastupdatedate");

            WA_MessageThreads w_messageThreads = new WA_MessageThreads();
            w_messageThreads.setID(threadId + ":" + AppConstants.appContact.csUserID);
            w_messageThreads.setThreadID(threadId);
            w_messageThreads.setAppUserID(AppConstants.appContact.csUserID);
            w_messageThreads.setThreadType(threadType);
            w_messageThreads.setCreatedDate(threadCreateDate);
            w_messageThreads.setUpdateDate(threadUpdateDate);
            w_messageThreads.setUserId(userID);
            w_messageThreads.setIsAllOldMessagesReceived(false);
            // Here only the _enquiry suffix marks an enquiry thread.
            if (threadId.endsWith("_enquiry")) {
                w_messageThreads.setThreadMode(Conversation.ConversationMode.getConversationModeIdByState(Conversation.ConversationMode.ENQUIRY));
            }
            JSONObject groupInfo = data.getJSONObject("GroupInfo");


            String groupId = "";
            // A WAGroupId key means a group: its name and the image_full of the first group_image
            // entry are stored as group info. Without that key the thread gets an empty group id.
            if (groupInfo.has("WAGroupId")) {
                groupId = groupInfo.getString("WAGroupId");
                String groupName = groupInfo.getString("WAGroupName");

                JSONArray jsonArray1 = groupInfo.getJSONArray("group_image");
                String full = "";
                if (jsonArray1.length() > 0) {
                    JSONObject dataJson = jsonArray1.getJSONObject(0);

                    String thumb = dataJson.getString("image_thumb");
                    String medium = dataJson.getString("image_medium");
                    full = dataJson.getString("image_full");
                }
                messageModuleParser.addUpdateGroupInfoInDB(groupId, groupName, full);
            }
            w_messageThreads.setGroupID(groupId);
            messageModuleParser.addUpdateWAMessageThread(w_messageThreads);
            // Participants are refreshed when Users is present.
            if (data.has("Users")) {
                JSONArray jsonArray = data.getJSONArray("Users");
                updateDBWithParticipants(jsonArray, threadId);
            }
            if (data.has("messages")) {
                JSONArray jsonArray = data.getJSONArray("messages");
            }


        } catch (org.json.JSONException e) {
            Logger.errorLog("ParseJSONSaveInDB = " + e.getMessage());
        }
    }

    /**
     * Upserts each participant into the thread membership and into the contact table. Each entry
     * has its own try, so a malformed entry is logged and skipped while the rest are still stored.
     */
    public void updateDBWithParticipants(JSONArray jsonArray, String threadId) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = (JSONObject) jsonArray.get(i);
                String userId = object.getString("MessParticipantUserId");
                String jabberId = object.getString("user_jabberid");
                String userName = object.getString("user_name");
                String firstName = object.getString("firstname");
                String lastName = object.getString("lastname");
                String hasLeftStr = "0";
                // has_left is optional and counts as left only when it reads "1"; a missing value
                // means not left.
                if (object.has("has_left")) {
                    hasLeftStr = object.getString("has_left");
                }
                long modifiedDate = object.getLong("user_modified");
                boolean hasLeft = hasLeftStr.equalsIgnoreCase("1") ? true : false;
                // user_avatar is required; its medium path, when present, is passed for all three
                // path arguments of MediaInfo.
                JSONObject avatarJsonObject = object.getJSONObject("user_avatar");
                MediaInfo mediaInfo = null;
                if (avatarJsonObject.has("medium")) {
                    String profilePic = avatarJsonObject.getString("medium");
                    mediaInfo = new MediaInfo(-1, "", profilePic, profilePic, profilePic);
                }
                AppContact appContact = new AppContact();
                appContact.csUserID = userId;
                appContact.csEJabberedId = createEntityBareJID(jabberId);
                appContact.csUserName = userName;
                appContact.csFirstName = firstName;
                appContact.csLastName = lastName;
                appContact.nModifiedDate = modifiedDate;
                appContact.mediaInfo = mediaInfo;
                messageModuleParser.addUpdateThreadUserInDB(threadId, userId, hasLeft);
                messageModuleParser.addUpdateContactInDB(appContact, false);

            } catch (org.json.JSONException ex) {
                Logger.errorLog("ADD CONTACT EXCP = " + ex.getMessage());
            }
        }
    }


    /**
     * Inserts or updates one message row and broadcasts a refresh. For already-read messages, such
     * as archive results, an existing row ends the call. Otherwise an existing row only gets its
     * status updated, which is how send outcomes reach rows first stored as sending; only a
     * message with no row is built from its extensions and inserted.
     */
    public void addUpdateMessages(Message message, String groupTHreadId, String contactId, AppMessage.AppMessageStatus status, boolean hasRead) {
        try {
            String msgId = message.getStanzaId();
            if (hasRead) {
                AppMessage appMessage = messageModuleParser.getMessageFromID(message.getStanzaId(), message.getThread());
                if (appMessage != null) {
                    return;
                }
            }
            // This lookup passes the stanza id and the raw thread element, not groupTHreadId.
            int updateCount = messageModuleParser.updateMessageStatus(message.getStanzaId(), message.getThread(), status);
            if (updateCount > 0) {
                Intent chatScreenIntent = new Intent();
                chatScreenIntent.setAction("com.ixsavel.workapp.CHAT");
                chatScreenIntent.putExtra("thread_id", groupTHreadId);
                chatScreenIntent.putExtra("Message_id", msgId);
                chatScreenIntent.putExtra("new_message_id", "");
                chatScreenIntent.putExtra("isAsc", true);
                context.sendBroadcast(chatScreenIntent);
                return;
            }
            msgId = message.getStanzaId();


            StandardExtensionElement sendDate = (StandardExtensionElement) message.getExtension(MARKER_SEND_DATE, "jabber:client");
            StandardExtensionElement msgType = (StandardExtensionElement) message.getExtension(MARKER_MESSAGE_TYPE, "jabber:client");
            StandardExtensionElement itemType = (StandardExtensionElement) message.getExtension(MARKER_ITEM_TYPE, "jabber:client");
            StandardExtensionElement itemId = (StandardExtensionElement) message.getExtension(MARKER_ITEM_ID, "jabber:client");
            StandardExtensionElement dataElement = (StandardExtensionElement) message.getExtension(MARKER_DATA, "jabber:client");
            boolean hasReadLocal = false;

            // Messages the own user sent count as read; others count as read only when the caller
            // says so.
            if (hasRead) {

                hasReadLocal = true;
            } else {
                hasReadLocal = contactId.equalsIgnoreCase(AppConstants.appContact.csUserID);
            }
            String body = message.getBody();

            // sentdate and msgType are required: a missing one throws, and the catch logs it
            // without storing anything.
            String sendDateStr = sendDate.getText();
            String messageTypeStr = msgType.getText();
            String itemTypeStr = "";
            if (itemType != null) {
                itemTypeStr = itemType.getText();
            }
            String itemIdStr = "";
            if (itemId != null) {
                itemIdStr = itemId.getText();

            }

            // Long.decode reads the seconds; it also accepts hex and treats a leading zero as
            // octal, so "010" would give 8.
            long sentTime = Long.decode(sendDateStr);
            AppMessage.AppMessageType appMessageType = AppMessage.AppMessageType.eText;
            String downloadPath = "";
            String duration = "";
            boolean isSystem = false;
            if (messageTypeStr.equalsIgnoreCase(AppMessage.MESSAGE_IMAGE)) {
                appMessageType = AppMessage.AppMessageType.eImage;

            } else if (messageTypeStr.equalsIgnoreCase(AppMessage.MESSAGE_AUDIO)) {
                appMessageType = AppMessage.AppMessageType.eAudio;

            } else if (messageTypeStr.equalsIgnoreCase(AppMessage.MESSAGE_VIDEO)) {
                appMessageType = AppMessage.AppMessageType.eVideo;

            } else if (messageTypeStr.equalsIgnoreCase(AppMessage.MESSAGE_SYSTEM)) {
                appMessageType = AppMessage.AppMessageType.eSystem;
                isSystem = true;
                // A system message in a room refreshes the stored group info from the room before
                // the row is written.
                if (message.getType() == Message.Type.groupchat) {
                    WA_MessageThreads w_messageThreads = messageModuleParser.getWAMessageThreads(groupTHreadId);
                    updateGroupThreadInfo(w_messageThreads, groupTHreadId);
                }
            }
            // The media path and duration come from the data child's attributes, and only for
            // image, audio and video.
            if (dataElement != null) {


                if (appMessageType == AppMessage.AppMessageType.eImage) {
                    downloadPath = dataElement.getAttributeValue("url");


                } else if (appMessageType == AppMessage.AppMessageType.eAudio || appMessageType == AppMessage.AppMessageType.eVideo) {
                    downloadPath = dataElement.getAttributeValue("url");

                    duration = dataElement.getAttributeValue("duration");


                }
            }


            // Message rows are keyed as thread id, colon, message id.
            WA_Messages w_messages = new WA_Messages();
            w_messages.setId(groupTHreadId + ":" + msgId);
            w_messages.setThreadId(groupTHreadId);
            w_messages.setMessageId(msgId);
            w_messages.setSenderId(contactId);
            w_messages.setSendDate(sentTime);
            w_messages.setMessageText(body);
            w_messages.setMessageType(messageTypeStr);
            w_messages.setRatingId("");
            w_messages.setSourceItemId(itemIdStr);
            w_messages.setSourceItemType(itemTypeStr);
            w_messages.setMediaPath(downloadPath);
            w_messages.setMediaDuration(duration);
            w_messages.setHasRead(hasReadLocal);
            w_messages.setSystemMessage(isSystem);
            w_messages.setMessageStatus(status.getValue());
            messageModuleParser.addWAMessageInDB(w_messages);
            // Messages from others are acknowledged with a received marker. In one-to-one chat the
            // marker goes back to the sender; in rooms the sender's JID is looked up among the
            // stored conversation's participants by user id. Both go through sendNormalMessage
            // with isGroup false.
            if (groupTHreadId != null
                    && !(message.getFrom().toString().startsWith(AppConstants.appContact.csEJabberedId.toString()))) {
                if (message.getType() == Message.Type.chat) {
                    sendNormalMessage(createEntityBareJID(message.getTo().toString()), createEntityBareJID(message.getFrom().toString()), message.getStanzaId(), groupTHreadId, MARKER_RECEIVED, false);

                } else {
                    Conversation conversation = messageModuleParser.getConversationFromDB(groupTHreadId);
                    AppContact appContact = CommonMethods.getContact(conversation.appContactList, contactId);
                    sendNormalMessage(createEntityBareJID(message.getTo().toString()), appContact.csEJabberedId, message.getStanzaId(), groupTHreadId, MARKER_RECEIVED, false);

                }

            }
            Intent chatScreenIntent = new Intent();
            chatScreenIntent.setAction("com.ixsavel.workapp.CHAT");
            chatScreenIntent.putExtra("thread_id", groupTHreadId);
            chatScreenIntent.putExtra("Message_id", msgId);
            chatScreenIntent.putExtra("new_message_id", "");
            chatScreenIntent.putExtra("isAsc", true);
            context.sendBroadcast(chatScreenIntent);


        } catch (Exception ex) {
            Logger.errorLog("ADD MESG EXCP = " + ex.getMessage());
        }

    }

    /**
     * Builds a normal-type message whose stanza id is the referenced message id, with a chat
     * marker carrying the same id, then sends it one-to-one or to a room through sendMsgReport.
     * Because of the cast, the to JID must be a bare entity JID.
     */
    public void sendNormalMessage(Jid from, Jid to, String messageId, String threadId, String markerReceived, boolean isGroup) {
        Message message = new Message();
        message.setTo(to);
        message.setFrom(from);
        message.setThread(threadId);
        message.setStanzaId(messageId);
        message.setType(Message.Type.normal);
        ChatMarker_File_XMPP_SERVER chatMarker_file_xmpp_server = new ChatMarker_File_XMPP_SERVER(markerReceived, "urn:xmpp:chat-markers:0", true);

        chatMarker_file_xmpp_server.setIdValue(message.getStanzaId());
        message.addExtension(chatMarker_file_xmpp_server);
        sendMsgReport(message, (EntityBareJid) message.getTo(), threadId, isGroup);
    }


    public void addReceiptManager(XMPPConnection connection) {
        deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(connection);

        // Automatically send delivery receipts for all incoming message stanzas
        deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

        // Adds a receipt request to outgoing messages sent on this connection after the call.
        deliveryReceiptManager.autoAddDeliveryReceiptRequests();

        // Triggered when a receipt arrives for a message that requested one
        deliveryReceiptManager.addReceiptReceivedListener(new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(Jid fromJid, Jid toJid, String receiptId, Stanza receipt) {
                Logger.errorLog("fromJid = " + fromJid);
                Logger.errorLog("toJid = " + toJid);
                Logger.errorLog("receiptId = " + receiptId);
                Logger.errorLog("receipt = " + receipt.getStanzaId());
            }
        });
    }

    /**
     * Creates a room and sends its first message. If the connection is not authenticated, Login is
     * tried, and on success the whole method runs again. The setup runs only when createOrJoin
     * reports a new room; for an existing room it returns null, the block is skipped and the
     * result is false.
     */
    public boolean createChat(AppMessage appMessage, ArrayList<AppContact> users, GroupInfo groupInfo, String groupId, String userId) {

        try {
            if (connection.isAuthenticated()) {

                String groupImageUrl = "";
                if (groupInfo.mediaInfo != null &&
                        groupInfo.mediaInfo.csMediaFull != null) {
                    groupImageUrl = groupInfo.mediaInfo.csMediaFull;
                }
                // The description JSON takes the creator, avatar and both dates from this call;
                // the message time serves as both the creation and the update time.
                JSONObject jsonData = new JSONObject();
                jsonData.put("ThreadCreatedByUserId", userId);
                jsonData.put("group_avatar", groupImageUrl);
                jsonData.put("threadcreatedate", appMessage.nMessageDateTime);
                jsonData.put("lastupdatedate", appMessage.nMessageDateTime);

                if (groupInfo.csGroupName.length() > 0) {
                    jsonData.put("isgroupnamed", "1");
                } else {
                    jsonData.put("isgroupnamed", "0");
                }

                MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));

                Resourcepart resource = Resourcepart.from(AppConstants.appContact.csUserID);
                // The own user id is the nickname, which matches the user-id nicknames that
                // sendXMPPKickGroupMessage kicks by.
                if (multiUserChat.createOrJoin(resource) != null) {

                    multiUserChat.addParticipantStatusListener(mChatParticipantStatusListener);
                    multiUserChat.addParticipantListener(MCPresenceListener);
                    multiUserChat.addPresenceInterceptor(MCPresenceListener);


                    Logger.errorLog("BEFORE AFFLIATION ==========");
                    // For each user, addAffiliation makes the creator owner and the others
                    // members, then addSubscription subscribes the user to the room; failures
                    // inside these calls are logged and the loop continues.
                    for (int i = 0; i < users.size(); i++) {
                        addAffiliation(multiUserChat, users.get(i).csEJabberedId.toString(), userId);
                        addSubscription(multiUserChat, users.get(i).csEJabberedId.toString(), users.get(i).csUserID, users.get(i).csUserName);
                    }
                    Logger.errorLog("AFTER AFFLIATION ==========");

                    // The room is configured after the affiliations: name, JSON description,
                    // persistent, allow_subscription and mam are all set.
                    Form form = multiUserChat.getConfigurationForm();
                    Form submitForm = form.createAnswerForm();
                    submitForm.setAnswer(GROUP_FORM_NAME, groupInfo.csGroupName);
                    submitForm.setAnswer(GROUP_FORM_DESC, jsonData.toString());
                    submitForm.setAnswer(GROUP_FORM_PERS, true);
                    submitForm.setAnswer(GROUP_FORM_ALLOW_SUB, true);
                    submitForm.setAnswer(GROUP_FORM_MAM, true);

                    multiUserChat.sendConfigurationForm(submitForm);

                    // The room JID string serves as both the destination and the thread id. The
                    // message is stored as sending and then sent, and the method returns true
                    // whatever sendXMPPGroupMessage reports.
                    Message msg = createXMPPMessage(appMessage, multiUserChat.getRoom(), users, multiUserChat.getRoom().toString(), true);
                    Logger.errorLog("AFTER CREATE MSG ==========");
                    sendXMPPGroupMessage(msg, multiUserChat.getRoom().toString());
                    Logger.errorLog("AFTER SEND GROUP MSG ==========");
                    return true;

                }
            } else {
                if (Login() == CommonEnum.ConnectionStatus.eLoggedIn) {
                    return createChat(appMessage, users, groupInfo, groupId, userId);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.errorLog("Group Crate Exception Message = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Sends a disco#info query to the room and waits up to the reply timeout for the result;
     * errors and timeouts are printed and logged.
     */
    public void requestForRoomInfo(String groupId) {
        // The id is the own user id plus seconds, for example 9_1700000000, so two requests made
        // in the same second share an id.
        String packetId = AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() / 1000;
        try {


            IQ iq = new IQ("query") {
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.toString();
                    xml.xmlnsAttribute("http://jabber.org/protocol/disco#info");
                    xml.rightAngleBracket();
                    return xml;
                }
            };
            iq.setFrom(AppConstants.appContact.csEJabberedId);
            iq.setTo(createEntityBareJID(groupId));
            iq.setStanzaId(packetId);
            iq.setType(IQ.Type.get);

            IQ muc_iq = connection.createStanzaCollectorAndSend(iq).nextResultOrThrow();

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.errorLog("Group Crate Exception Message = " + ex.getMessage());
        }
    }

    /**
     * Removes a user from a room and bumps the room's last-update time. With kick false, this
     * client sends an unavailable presence to the room; with true, the user is kicked through
     * XMPPKickUser. The subscription is then removed and the configuration form is submitted again
     * with the same name and description but lastupdatedate set to nDateTime. Returns true only
     * when that form was sent.
     */
    public boolean ExitUserFromGroup(String groupId, String jabberId, String userId, String userName, long nDateTime, boolean kick) {

        boolean returnValue = false;
        try {
            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
            if (multiUserChat == null) {
                return returnValue;
            }
            if (kick == false) {
                Presence presence = new Presence(multiUserChat.getRoom(), Presence.Type.unavailable);
                connection.sendStanza(presence);
            } else {
                kickUser(multiUserChat, jabberId, userId, userName, kick);
            }

            removeSubscription(multiUserChat, jabberId, userId, userName, kick);

            // The form is fetched twice, once to read the current values and once for the answer
            // form; both fetches need owner rights.
            Form form = multiUserChat.getConfigurationForm();
            Form submitForm = multiUserChat.getConfigurationForm().createAnswerForm();

            FormField descField = form.getField(GROUP_FORM_DESC);
            FormField titleField = form.getField(GROUP_FORM_NAME);
            // Both the description and the title must already have a value; otherwise nothing is
            // submitted and false is returned.
            if (descField.getValues().size() > 0 && titleField.getValues().size() > 0) {
                String data = descField.getValues().get(0).toString();
                JSONObject jsonData = new JSONObject(data);
                jsonData.put("lastupdatedate", nDateTime);
                submitForm.setAnswer(GROUP_FORM_DESC, jsonData.toString());
                submitForm.setAnswer(GROUP_FORM_NAME, titleField.getValues().get(0).toString());
                multiUserChat.sendConfigurationForm(submitForm);
                returnValue = true;
            }
        } catch (Exception ex) {
            Logger.errorLog("addUserInGroup = " + ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Adds a user to a room: affiliation through addAffiliation, where userID names the creator,
     * then room subscription, then the configuration form submitted again with lastupdatedate set
     * to nDateTime. An empty title stays empty; a missing description skips the submit and returns
     * false.
     */
    public boolean addUserInGroup(String groupId, String jabberId, String userId, String userName, long nDateTime, String userID) {
        boolean returnValue = false;
        try {
            MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(createEntityBareJID(groupId));
            if (multiUserChat == null) {
                return returnValue;
            }

            addAffiliation(multiUserChat, jabberId, userID);
            addSubscription(multiUserChat, jabberId, userId, userName);


            Form form = multiUserChat.getConfigurationForm();
            Form submitForm = multiUserChat.getConfigurationForm().createAnswerForm();

            FormField descField = form.getField(GROUP_FORM_DESC);
            FormField titleField = form.getField(GROUP_FORM_NAME);
            String grouptitle = "";
            if (titleField.getValues().size() > 0) {
                grouptitle = titleField.getValues().get(0).toString();
            }
            if (descField.getValues().size() > 0) {
                String data = descField.getValues().get(0).toString();
                JSONObject jsonData = new JSONObject(data);
                jsonData.put("lastupdatedate", nDateTime);
                submitForm.setAnswer(GROUP_FORM_DESC, jsonData.toString());
                submitForm.setAnswer(GROUP_FORM_NAME, grouptitle);
                multiUserChat.sendConfigurationForm(submitForm);
                returnValue = true;
            }
        } catch (Exception ex) {
            Logger.errorLog("addUserInGroup = " + ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Sends one affiliation change to the room as a MUC admin IQ and waits for the reply. The user
     * becomes owner when the local part of jabberId equals creatorId, for example 7@host with
     * creator 7, and member otherwise. Every exception inside is caught and logged, so callers
     * continue with the next step even when the server refuses the change.
     */
    public void addAffiliation(MultiUserChat multiUserChat, String jabberId, String creatorId) throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException {
        String packetId = AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() / 1000;
        try {
            MUCAdmin mucAdmin = new MUCAdmin();
            mucAdmin.setTo(multiUserChat.getRoom());
            mucAdmin.setType(IQ.Type.set);

            MUCItem item = null;
            if (jabberId.split("@")[0].equalsIgnoreCase(creatorId)) {
                item = new MUCItem(MUCAffiliation.owner, createEntityBareJID(jabberId));
                Log.d("mLogs", "addAffiliation: owner id1 = " + jabberId + " coming owner id = "+creatorId);
            } else {
                item = new MUCItem(MUCAffiliation.member, createEntityBareJID(jabberId));
                Log.d("mLogs", "addAffiliation: member id = " + jabberId + " ande owner id = "+creatorId);
            }
            mucAdmin.addItem(item);
            String str = mucAdmin.toString();
            String eml = mucAdmin.getChildElementXML().toString();
            Logger.errorLog("Afflication Stanza = " + str);
            Logger.errorLog("csElementXML Stanza = " + eml);
            Stanza stanza = connection.createStanzaCollectorAndSend(mucAdmin).nextResultOrThrow();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.errorLog("Group Crate Exception Message = " + ex.getMessage());
        }
    }

    /**
     * Subscribes the user to the room through XMPPSubscribe; the result listener is empty, so the
     * outcome is not reported back.
     */
    public void addSubscription(MultiUserChat multiUserChat, String jabberId, String userId, String userName) {
        XMPPSubscribe xmppSubscribe = new XMPPSubscribe(context);
        xmppSubscribe.setListener(new XMPPSubscribe.XMPPSubscribeListener() {
            @Override
            public void onSubscribeResult(boolean isSubscribed, boolean isBlock, String jabberId, String userId, String userName) {
              }
        });
        xmppSubscribe.addSubscription(multiUserChat.getRoom(), jabberId, userId, userName);
    }

    /**
     * Removes the user's room subscription through XMPPSubscribe; isBlock is passed on unchanged.
     */
    public void removeSubscription(MultiUserChat multiUserChat, String jabberId, String userId, String userName, boolean isBlock) {
        XMPPSubscribe xmppSubscribe = new XMPPSubscribe(context);
        xmppSubscribe.setListener(new XMPPSubscribe.XMPPSubscribeListener() {
            @Override
            public void onSubscribeResult(boolean isSubscribed, boolean isBlock, String jabberId, String userId, String userName) {
             }
        });
        xmppSubscribe.removeSubscription(multiUserChat, jabberId, userId, userName, isBlock);
    }

    /**
     * Kicks through XMPPKickUser, a different path from sendXMPPKickGroupMessage; the result
     * listener is empty.
     */
    public void kickUser(MultiUserChat multiUserChat, String jabberId, String userId, String userName, boolean isBlock) {
        XMPPKickUser xmppKickUser = new XMPPKickUser(context);
        xmppKickUser.setListener(new XMPPKickUser.XMPListener() {
            @Override
            public void onResult(boolean isKickUser, boolean isBlock, String jabberId, String userId, String userName) {
             }
        });
        xmppKickUser.kickUser(multiUserChat, jabberId, userId, userName, isBlock);
    }


    /**
     * Returns the Unix time in seconds of a contact's last activity, or -1 when not logged in or
     * on a request error. The server answers with seconds since the last activity, and 0 is
     * returned as 0 rather than converted. Example: with the current time at 1700000100 and 100
     * seconds idle, the result is 1700000000.
     */
    public long getLastSeen(Jid jid) {
        long seconds = -1;
        if (workAppApplication.getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
            return seconds;
        }

        try {
            long secondsSinceLastActivity = LastActivityManager.getInstanceFor(connection).getLastActivity(jid).lastActivity;
            if(secondsSinceLastActivity==0){
                return secondsSinceLastActivity;
            }

            seconds = System.currentTimeMillis() / 1000 - secondsSinceLastActivity;
            return seconds;
        } catch (XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NoResponseException | InterruptedException e) {
            Logger.errorLog("Last Seen Exception = " + e.getMessage());
        }
        return seconds;
    }

    public void createRoaster() {
        try {
            // The roster is stored in the static field, which addJabberIdAsRoaster needs to be
            // set.
            roster = Roster.getInstanceFor(connection);
            Collection<RosterEntry> entries = roster.getEntries();
            for (RosterEntry entry : entries) {

                // Only entries without a JID or pointing to the own account are removed
                if (entry.getJid() == null
                        || entry.getJid().toString().equalsIgnoreCase(AppConstants.appContact.csEJabberedId.toString())) {

                    roster.removeEntry(entry);
                    Logger.errorLog("Here: " + entry);
                }

            }
        } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
            Logger.errorLog("Roaster Exception = " + e.getMessage());
        } catch (Exception e) {
            Logger.errorLog("Roaster Exception = " + e.getMessage());
        }
    }

    /**
     * Makes sure a contact is in the roster with mutual subscription. The default subscription
     * mode is set to accept_all, a static Smack setting. An existing entry of type none gets a
     * subscribe request, and one of type from or to gets a subscribed presence. A missing entry is
     * created with the JID as its name and no groups, and this method then runs again so the loop
     * can handle the new entry.
     */
    public void addJabberIdAsRoaster(BareJid jid) {


        // Add User
        if (jid == null || (jid.toString().length() <= 0) || roster == null) {
            return;
        }
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
        try {


            Collection<RosterEntry> entries = roster.getEntries();
            boolean isRoasterAdded = false;
            for (RosterEntry entry : entries) {
                System.out.println(entry);
                if (entry.getJid().equals(jid)) {
                    isRoasterAdded = true;
                    if (entry.getType() == RosterPacket.ItemType.none) {
                        Presence subscribed = new Presence(Presence.Type.subscribe);
                        subscribed.setTo(jid);
                        subscribed.setFrom(AppConstants.appContact.csEJabberedId);

                        connection.sendStanza(subscribed);
                    }
                    if (entry.getType() == RosterPacket.ItemType.from) {
                        Presence subscribed = new Presence(Presence.Type.subscribed);
                        subscribed.setTo(jid);
                        subscribed.setFrom(AppConstants.appContact.csEJabberedId);
                        connection.sendStanza(subscribed);
                    }
                    if (entry.getType() == RosterPacket.ItemType.to) {
                        Presence subscribed = new Presence(Presence.Type.subscribed);
                        subscribed.setTo(jid);
                        subscribed.setFrom(AppConstants.appContact.csEJabberedId);
                        connection.sendStanza(subscribed);
                    }
                }
            }
            if (!isRoasterAdded) {
                if (jid != null && jid.toString().length() > 0) {
                    roster.createEntry(jid, jid.toString(), null);
                    addJabberIdAsRoaster(jid);
                }
            }

        } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException e) {
            Logger.errorLog("XMPPRoaster exception" + e.getMessage());
        } catch (SmackException.NotLoggedInException e) {
            Logger.errorLog("XMPPRoaster exception" + e.getMessage());
        } catch (Exception e) {
            Logger.errorLog("XMPPRoaster Exception" + e.getMessage());
        }
    }

    /**
     * Parses a JID string as a bare entity JID and returns it as the general Jid type; a string
     * that fails string preparation is logged and gives null, which the setters then receive.
     */
    public static Jid createJID(String userJabberID) {
        EntityBareJid jid = null;
        try {
            jid = JidCreate.entityBareFrom(userJabberID);
        } catch (XmppStringprepException e) {
            Logger.errorLog("StringPrepParseException = " + e.getMessage());
        }

        return jid;
    }
    public static EntityBareJid createEntityBareJID(String userJabberID) {
        EntityBareJid jid = null;
        try {
            jid = JidCreate.entityBareFrom(userJabberID);
        } catch (XmppStringprepException e) {
            Logger.errorLog("StringPrepParseException = " + e.getMessage());
        }

        return jid;
    }

    /**
     * Parses a JID with a resource, as used for full from addresses; a failure is logged and gives
     * null.
     */
    public static EntityFullJid createEntityFullJID(String userJabberID) {
        EntityFullJid jid = null;
        try {
            jid = JidCreate.entityFullFrom(userJabberID);
        } catch (XmppStringprepException e) {
            Logger.errorLog("StringPrepParseException = " + e.getMessage());
        }

        return jid;
    }

    /**
     * Linear, case-insensitive search of blockList; an empty list gives false.
     */
    public static boolean isUserBlocked(String userID) {
        boolean isBlocked = false;

        for (String userIDBlocked : blockList) {
            if (userIDBlocked.equalsIgnoreCase(userID)) {
                isBlocked = true;
                break;
            }
        }
        return isBlocked;
    }

    /**
     * Joins with the given string as nickname: sendGroupChatState passes the user id, and the
     * invitation listener passes the own bare JID string. Join errors are printed and give false.
     */
    public boolean JoinTheRoom(MultiUserChat multiUserChat, String csUserID) {
        boolean result = false;
        try {
            multiUserChat.join(Resourcepart.from(csUserID));
            result = true;
        } catch (SmackException.NotConnectedException | XmppStringprepException | InterruptedException | SmackException.NoResponseException | MultiUserChatException.NotAMucServiceException | XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Builds the one-to-one thread id from two numeric user ids, smaller first: own 9 with peer
     * 5@host gives 5_9, and own 5 with peer 9@host also gives 5_9, so both sides agree. A
     * non-numeric id, or one that overflows int, throws before assignment and returns an empty
     * string.
     */
    public static String getSingleChatId(String userJabberId) {
        String groupId = "";
        try {
            String userIdFrom = userJabberId.split("@")[0];
            int usersIdFrom = Integer.valueOf(userIdFrom);
            int usersIdTo = Integer.valueOf(AppConstants.appContact.csUserID);
            groupId = userIdFrom + "_" + AppConstants.appContact.csUserID;
            if (usersIdFrom > usersIdTo) {
                groupId = AppConstants.appContact.csUserID + "_" + userIdFrom;
            }
        } catch (Exception e) {
            return groupId;
        }
        return groupId;
    }


    /**
     * Returns the text of the first jsondata element, or an empty string when there is none or
     * parsing fails; the loop stops at the first match.
     */
    public static String getJSONDataFromXml(String xmlMessage) {
        String jsonData = "";
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlMessage));
            int eventType = xmlPullParser.getEventType();
            String chatState = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    chatState = xmlPullParser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    if (chatState.equalsIgnoreCase(MARKER_JSON_DATA)) {
                        jsonData = xmlPullParser.getText();
                        break;
                    }


                    chatState = "";
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonData;
    }


    /**
     * Asks the server to enable message carbons with an enable IQ of type set. The reply is
     * handled asynchronously and only logged, and a not-connected or interrupted send is logged
     * too.
     */
    public void enableCarbonMessages(Jid csUserJabberID) {

        try {


            My_IQ = new IQ("enable") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.attribute("xmlns", "urn:xmpp:carbons:2");
                    xml.rightAngleBracket();
                    return xml;
                }
            };
            My_IQ.setFrom(csUserJabberID);
            My_IQ.setStanzaId(StanzaIdUtil.newStanzaId());
            My_IQ.setType(IQ.Type.set);
            Logger.errorLog("IQ Carbon String = " + My_IQ.toXML().toString());
            connection.sendIqWithResponseCallback(My_IQ, new StanzaListener() {

                           public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                             String xml = packet.toXML().toString();
                            IQ iq = (IQ) packet;
                            String str = iq.toXML().toString();
                            Logger.errorLog("Carbon IQ Response=" + str);
                            if (iq.getType() == IQ.Type.error) {
                                Logger.errorLog("Carbon IQ Error " + iq.getError().toString());
                            } else if (iq.getType() == IQ.Type.result) {
                                Log.e("Dev Log process ", iq.toXML().toString());
                            }
                        }
                    },
                    new ExceptionCallback() {
                        public void processException(Exception exception) {
                            Logger.errorLog("Carbon Exception = " + exception.getMessage());
                        }
                    });

        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Logger.errorLog("Carbon Exception = " + e.getMessage());
        }
    }





        /**
         * Queries the server's message archive. With needToFetchOldMessage, it asks for up to 30
         * messages ending at nDateTime, using an empty before element and an end filter; otherwise
         * a start filter asks for messages from nDateTime on. One-to-one queries filter by the
         * contact's JID and go to the own archive; room queries have no with filter and are
         * addressed to the room. Archived messages arrive as message stanzas handled by the
         * message stanza listener.
         */
        public void getArchiveMessages(Jid csUserJabberID, String groupId, long nDateTime,
                                   boolean isMuplitChat, boolean needToFetchOldMessage) {

        // Does nothing unless logged in.
        if (workAppApplication.getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {

            return;
        }

        try {

        My_IQ = new IQ("query") {
        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // The timestamp is computed inside the builder, so it is produced each time the IQ is
            // serialised, including by the log call before sending.
            String lastSeen = getArchiveDateTimeInString(nDateTime);

            xml.attribute("xmlns", "urn:xmpp:mam:1");
            xml.attribute("queryid", "f27");
            xml.rightAngleBracket();
            xml.halfOpenElement("set");
            xml.attribute("xmlns", "http://jabber.org/protocol/rsm");
            xml.rightAngleBracket();


            if (needToFetchOldMessage) {
                xml.openElement("max");
                xml.escape("30");
                xml.closeElement("max");
                xml.openElement("before");
                xml.closeElement("before");
                xml.openElement("reversed");
                xml.closeElement("reversed");
            }
            xml.closeElement("set");

            xml.halfOpenElement("x");
            xml.attribute("xmlns", "jabber:x:data");
            xml.attribute("type", "submit");
            xml.rightAngleBracket();
            xml.halfOpenElement("field");
            xml.attribute("var", "FORM_TYPE");
            xml.attribute("type", "hidden");
            xml.rightAngleBracket();
            xml.openElement("value");
            xml.escape("urn:xmpp:mam:1");
            xml.closeElement("value");
            xml.closeElement("field");
            // Only one-to-one queries add the with field.
            if (isMuplitChat == false) {
                xml.halfOpenElement("field");
                xml.attribute("var", "with");
                xml.rightAngleBracket();
                xml.openElement("value");
                xml.escape(csUserJabberID);
                xml.closeElement("value");
                xml.closeElement("field");
            }


            if (needToFetchOldMessage) {
                xml.halfOpenElement("field");
                xml.attribute("var", "end");
            } else {
                xml.halfOpenElement("field");
                xml.attribute("var", "start");
            }

            xml.rightAngleBracket();
            xml.openElement("value");
            xml.escape(lastSeen);
            xml.closeElement("value");
            xml.closeElement("field");
            xml.closeElement("x");
            Logger.errorLog("csXML String = " + xml.toString());
            return xml;
        }
    };
            My_IQ.setStanzaId(StanzaIdUtil.newStanzaId());
            My_IQ.setType(IQ.Type.set);
            // Without a to address the query goes to the own account's archive; a room archive
            // needs the room JID as destination.
            if (isMuplitChat) {
                My_IQ.setTo(csUserJabberID);
            }

            Logger.errorLog("IQ Send String = " + My_IQ.toXML().toString());
            connection.sendIqWithResponseCallback(My_IQ, new StanzaListener() {

                           public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                            String xml = packet.toXML().toString();
                            IQ iq = (IQ) packet;

                            String str = iq.toXML().toString();
                            Logger.errorLog("ARchive IQ Response Log process =" + str);
                            if (iq.getType() == IQ.Type.error) {
                                Logger.errorLog("Stanza IQ Error " + iq.getError().toString());

                            } else if (iq.getType() == IQ.Type.result) {
                                Log.e("Dev Log process ", iq.toXML().toString());
                            }
                        }
                    },
                    new ExceptionCallback() {
                        public void processException(Exception exception) {

                            Logger.errorLog("Archive Exception = " + exception.getMessage());

                        }
                    });

        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Logger.errorLog("Archive Exception = " + e.getMessage());
        }
    }


    /**
     * Converts Unix seconds into a UTC timestamp for the archive filters. The seconds are
     * multiplied by 1000 for Date, so an input of 3600 gives the time 01:00:00 followed by Z. The
     * first format, with a 12-hour clock in the default zone, is only logged.
     */
    public String getArchiveDateTimeInString(long nDateTime) {
        String utc = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'Z'");


        Calendar cal = Calendar.getInstance();
        Date date = new Date(nDateTime * 1000);
        String localTime = null;
        localTime = sdf.format(date);
        Log.e("ERROR", localTime);
        // 24-hour clock, as required by the ISO 8601 timestamps of the archive query
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // GMT matches the literal Z suffix in the pattern.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        utc = sdf.format(date);
        Log.e("Error", utc);
        return utc;
    }

    public class XMPPConnectionListener implements ConnectionListener {
        /**
         * On connect: set eConnected, attach the presence and message stanza listeners to this
         * connection, then log in unless the status already reads logged in, and prune the roster
         * after a successful login.
         */
        @Override
        public void connected(final XMPPConnection connection) {
            Log.e("xmpp", "Connected!");
            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eConnected);

            StanzaTypeFilter stanzaTypeFilter = new StanzaTypeFilter(Presence.class);
            StanzaTypeFilter q = new StanzaTypeFilter(IQ.class);
            StanzaTypeFilter f = new StanzaTypeFilter(Message.class);


            connection.addAsyncStanzaListener(xmppStanzaPresenceListener, stanzaTypeFilter);
              connection.addAsyncStanzaListener(xmppStanzaMessageListener, f);
            // This is where Login normally runs after Connect, because the status now reads
            // eConnected.
            if (workAppApplication.getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
                if(Login() == CommonEnum.ConnectionStatus.eLoggedIn){
                    createRoaster();
                }
            }
        }

        @Override
        public void connectionClosed() {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            Log.d("xmpp", "ConnectionCLosed!");
            // A closed connection resets the status so that Connect may start again.
            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eDisconnect);
        }

        @Override
        public void connectionClosedOnError(Exception arg0) {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eDisconnect);
        }

        @Override
        public void reconnectingIn(int arg0) {

            Log.d("xmpp", "Reconnectingin " + arg0);
            // During automatic reconnection the status reads eConnecting, which stops Connect from
            // starting a second connection; the argument is the number of seconds until the next
            // attempt.
            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eConnecting);

        }

        @Override
        public void reconnectionFailed(Exception arg0) {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
            Log.d("xmpp", "ReconnectionFailed!");
            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eDisconnect);
        }

        @Override
        public void reconnectionSuccessful() {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
            Log.d("xmpp", "ReconnectionSuccessful");
            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eConnected);
        }


        /**
         * Marks the session as logged in, then runs TaskAfterAuthentication on the callback's
         * thread.
         */
        @Override
        public void authenticated(final XMPPConnection arg0, boolean resumed) {
            Log.d("xmpp", "Authenticated!");
            workAppApplication.updateConnectionStatus(CommonEnum.ConnectionStatus.eLoggedIn);
            TaskAfterAuthentication();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

        }


    }


    /**
     * Handler for the chat2 incoming-message callback. The thread id is derived only from the
     * sender's bare JID with getSingleChatId, and the contact id from its local part. Chat states
     * are broadcast, chat messages from others are stored as received, and normal-type markers
     * update the referenced message's status.
     */
    private class IncomingMessageListener implements IncomingChatMessageListener {

        public IncomingMessageListener(Context context) {

        }

        @Override
        public void newIncomingMessage(EntityBareJid entityBareJID, Message message, Chat chat) {

            Logger.errorLog("IncomingMessageListener", "Xmpp message received: '" + message.toXML().toString());


            String chatThreadId = getSingleChatId(entityBareJID.toString());
            String contactId = entityBareJID.toString().split("@")[0];
            if (chatThreadId != null && chatThreadId.length() > 0) {

                if (message.getType() == Message.Type.chat) {
                    ChatStateExtension chatStateExtension = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
                    if (chatStateExtension != null) {
                        updateChatState(chatThreadId, contactId, chatStateExtension.getElementName());
                    } else {
                        if (!(message.getFrom().toString().equalsIgnoreCase(AppConstants.appContact.csEJabberedId.toString()))) {
                            parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eReceived, false, false);
                        }
                    }
                } else if (message.getType() == Message.Type.normal) {
                    ChatMarker_File_XMPP_SERVER chat_receivedMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_RECEIVED,
                            "urn:xmpp:chat-markers:0");
                    ChatMarker_File_XMPP_SERVER chat_seenMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_DISPLAYED,
                            "urn:xmpp:chat-markers:0");
                    ChatStateExtension chatStateExtension = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
                    if (chat_receivedMarker != null) {
                        String messageId = chat_receivedMarker.getIdValue();
                        updateMessageInfoInLocalDB(messageId, chatThreadId, AppMessage.AppMessageStatus.eDelivered);
                    } else if (chat_seenMarker != null) {
                        String messageId = chat_seenMarker.getIdValue();
                        updateMessageInfoInLocalDB(messageId, chatThreadId, AppMessage.AppMessageStatus.eDisplayed);
                    }


                }
            }
        }

    }


    /**
     * Callbacks of the older chat and chat-state interfaces; they do no more than log.
     */
    private class ChatManagerListenerImpl implements ChatManagerListener, ChatStateListener {
        @Override
        public void stateChanged(org.jivesoftware.smack.chat.Chat chat, ChatState state, Message message) {

            if (ChatState.composing.equals(state))
                Log.d("Chat State", chat.getParticipant() + " is typing..");
            else if (ChatState.gone.equals(state))
                Log.d("Chat State", chat.getParticipant() + " has left the conversation.");
            else
                Log.d("Chat State", chat.getParticipant() + ": " + state.name());

        }

        @Override
        public void processMessage(org.jivesoftware.smack.chat.Chat chat, Message message) {
            Log.i("MyXMPP_MESSAGE_LISTENER",
                    "Xmpp message received: '" + message);

        }

        @Override
        public void chatCreated(org.jivesoftware.smack.chat.Chat chat, final boolean createdLocally) {


        }
    }


    /**
     * Handles presence from others and ignores the own account's presences. A subscribe request
     * adds the sender to the roster through addJabberIdAsRoaster, which also answers it;
     * unavailable is broadcast with the sender's JID and the type. Other types are only logged.
     */
    private class XMPPStanzaPresenceListener implements StanzaListener {

        public XMPPStanzaPresenceListener(Context context) {

        }

        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException {
            final Presence presence = (Presence) packet;
            if (!(presence.getFrom().toString().startsWith(AppConstants.appContact.csEJabberedId.toString()))) {

                if (presence.getType() == Presence.Type.subscribe) {
                    addJabberIdAsRoaster(createEntityBareJID(presence.getFrom().toString()));
                } else if (presence.getType() == Presence.Type.unavailable) {
                    Intent chatScreenIntent = new Intent();
                    chatScreenIntent.setAction("com.ixsavel.workapp.CHAT_PRESENCE");
                    chatScreenIntent.putExtra("jabber_id", presence.getFrom().toString());
                    chatScreenIntent.putExtra("presence_type", presence.getType().toString());
                    context.sendBroadcast(chatScreenIntent);

                }


            }
            Logger.errorLog("Stanza Listner Process Packet " + packet.getFrom());
        }
    }


    /**
     * Logs IQ stanzas and their errors; nothing is stored.
     */
    private class XMPPStanzaIQListener implements StanzaListener {

        public XMPPStanzaIQListener(Context context) {

        }

        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException {
            IQ iq = (IQ) packet;
            Logger.errorLog("IQ = " + iq.toXML().toString());
            if (iq.getType() == IQ.Type.result) {
                List<ExtensionElement> extensionElements = iq.getExtensions();
                Logger.errorLog("Stanza Listner Process Packet " + iq.getType().name());
                Logger.errorLog("iq.getChildElementName() Packet " + iq.getChildElementName());
                iq.getExtension("fin", "urn:xmpp:mam:1");

                Logger.errorLog("finExtension = " + extensionElements.toString());
            }
            if (iq.getError() != null) {
                Logger.errorLog("Stanza IQ Error " + iq.getError().toString());
            }
        }
    }


    /**
     * Receives each message stanza on the connection once registered. The work moves to a new
     * thread per stanza, so stanzas may be handled in a different order from the one they arrived
     * in. Each stanza is serialised and rebuilt with getMessageFromXML before classification.
     */
    private class XMPPStanzaMessageListener implements StanzaListener {

        public XMPPStanzaMessageListener(Context context) {

        }

        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException {
            new Thread(new Runnable() {
                public void run() {
                    Logger.errorLog("Message Stanza Listener = " + packet.toXML().toString() + "\n");
                    Message message = getMessageFromXML(packet.toXML().toString());
                    Logger.errorLog("AFter Message Stanza Listener = " + message.toXML().toString() + "\n");
                    parseAndUserMessageObject(message);
                }
            }).start();
        }
    }



    /**
     * Room message listener. The sender must have a resource, because split("/")[1] throws for a
     * bare room JID. Room messages with a body from others are stored as received; normal-type
     * received markers update the status, and displayed markers store the message as displayed.
     */
    private class MultiChatMessageListener implements MessageListener {
        public MultiChatMessageListener(Context context) {

        }

        @Override
        public void processMessage(Message message) {

            Logger.errorLog("MultiChatMessageListener", "Xmpp message received: '" + message.toXML().toString());
            String groupId = message.getFrom().toString();
            String i = groupId.split("/")[0]; //i here is the roomID
            String contactId = message.getFrom().toString().split("/")[1].split("@")[0];


            if (message.getType() == Message.Type.groupchat) {


                ChatStateExtension chatStateExtension = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
                Logger.errorLog("MultiChatMessageListener", "CSThread ID = " + i);
                Logger.errorLog("MultiChatMessageListener", "csUserID = " + contactId);

                if ((chatStateExtension != null) && (!(contactId.equalsIgnoreCase(AppConstants.appContact.csUserID)))) {
                    Logger.errorLog("MultiChatMessageListener", "chatStateExtension = " + chatStateExtension.getElementName());
                    updateChatState(i, contactId, chatStateExtension.getElementName());
                } else if (!(message.getFrom().equals(AppConstants.appContact.csEJabberedId))) {

                    if (message.getBody() != null && message.getBody().length() > 0) {
                        parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eReceived, false, false);
                    }

                }
            } else if (message.getType() == Message.Type.normal) {
                ChatMarker_File_XMPP_SERVER chat_receivedMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_RECEIVED,
                        "urn:xmpp:chat-markers:0");
                ChatMarker_File_XMPP_SERVER chat_seenMarker = (ChatMarker_File_XMPP_SERVER) message.getExtension(MARKER_DISPLAYED,
                        "urn:xmpp:chat-markers:0");
                if (chat_receivedMarker != null) {
                    String messageId = chat_receivedMarker.getIdValue();
                    updateMessageInfoInLocalDB(messageId, i, AppMessage.AppMessageStatus.eDelivered);
                } else if (chat_seenMarker != null) {
                    String messageId = chat_seenMarker.getIdValue();
                    parseMessageSaveInDB(message, AppMessage.AppMessageStatus.eDisplayed, false, false);
                }
            }
        }
    }

    private class MultiChatParticipantStatusListener implements ParticipantStatusListener {

        public MultiChatParticipantStatusListener(Context context) {

        }

        @Override
        public void joined(EntityFullJid participant) {

        }


        @Override
        public void left(EntityFullJid participant) {

        }


        /**
         * The kick reason is taken as a thread snapshot JSON from createStanzaJSON and parsed into
         * the local database; a reason that is not JSON is printed and ignored. The other
         * callbacks do nothing.
         */
        @Override
        public void kicked(EntityFullJid participant, Jid actor, String reason) {
            try {
                JSONObject jsonData = new JSONObject(reason);
                ParseJSONSaveInDB(jsonData, AppMessage.AppMessageStatus.eReceived);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void voiceGranted(EntityFullJid participant) {

        }

        @Override
        public void voiceRevoked(EntityFullJid participant) {

        }

        @Override
        public void banned(EntityFullJid participant, Jid actor, String reason) {

        }

        @Override
        public void membershipGranted(EntityFullJid participant) {

        }

        @Override
        public void membershipRevoked(EntityFullJid participant) {

        }

        @Override
        public void moderatorGranted(EntityFullJid participant) {

        }

        @Override
        public void moderatorRevoked(EntityFullJid participant) {

        }

        @Override
        public void ownershipGranted(EntityFullJid participant) {

        }

        @Override
        public void ownershipRevoked(EntityFullJid participant) {

        }

        @Override
        public void adminGranted(EntityFullJid participant) {

        }

        @Override
        public void adminRevoked(EntityFullJid participant) {

        }

        @Override
        public void nicknameChanged(EntityFullJid participant, Resourcepart newNickname) {

        }
    }

    /**
     * Registered both as participant listener and as presence interceptor; it takes no action.
     */
    private class MultiChatPresenceListener implements PresenceListener {
        public MultiChatPresenceListener(Context context) {

        }

        @Override
        public void processPresence(Presence presence) {

            if (presence.getType() == Presence.Type.available || presence.getType() == Presence.Type.unavailable) {
            }
        }
    }

    /**
     * On a room invitation, joins the room, attaches the shared listeners and stores the thread
     * from the reason JSON. A failed join returns false but the remaining steps still run; a
     * reason that is not JSON is printed and nothing is stored.
     */
    private class RoomChatInvitationListener implements InvitationListener {
        @Override
        public void invitationReceived(XMPPConnection arg0, MultiUserChat multiUserChat, EntityJid arg2, String reason, String arg4, Message arg5, MUCUser.Invite arg6) {
            try {
                Logger.errorLog("\n\n***********  ROOM INVITATION RECEIVED **********************\n");
                JoinTheRoom(multiUserChat, AppConstants.appContact.csEJabberedId.toString());
                multiUserChat.addParticipantStatusListener(mChatParticipantStatusListener);
                multiUserChat.addParticipantListener(MCPresenceListener);
                multiUserChat.addPresenceInterceptor(MCPresenceListener);
                JSONObject jsonData = new JSONObject(reason);
                ParseJSONSaveInDB(jsonData, AppMessage.AppMessageStatus.eReceived);


                String groupID = multiUserChat.getRoom().toString();
                String i2[] = groupID.split("@");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
