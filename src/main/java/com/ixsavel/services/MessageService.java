/*
 * Synchronises chat data from the server into the local database and ends the service when done.
 * With a thread_id extra, it runs the single-thread path and then broadcasts a CHAT intent for
 * that thread. Without one, it refreshes contacts and waits on a background thread until XMPP is
 * logged in. It then sends a mucsub subscriptions IQ, posts the returned jids to /getthreadslist
 * and saves each returned XML message through MyXMPP. Work runs on plain threads that outlive
 * onHandleIntent, and completion is signalled by sending message 0 to messageFromServerHandler,
 * which updates the unread badge and stops the service.
 */
package com.ixsavel.services;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.j256.ormlite.dao.Dao;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.DatabaseHelper;
import com.ixsavel.database.DatabaseManager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.database.WA_MessageThreads;
import com.ixsavel.database.WA_Messages;
import com.ixsavel.database.WA_Thread_Group_Info;
import com.ixsavel.database.WA_Thread_Users;
import com.ixsavel.database.WA_Users;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyContacts;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

public class MessageService extends IntentService {

   private static final String TAG = "MessageService";
   /**
    * Set in onHandleIntent; the worker threads and MessageFromServerHandler read it, so it must be
    * set before startMessageService runs.
    */
   MessageService myContext;
   DatabaseHelper databaseHelper;
   private Dao<WA_MessageThreads, Integer> waThreadDao;
   private Dao<WA_Thread_Group_Info, Integer> waThreadGroupDao;
   private Dao<WA_Thread_Users, Integer> waThreadUsersDao;
   private Dao<WA_Users, Integer> waUsersDao;
   private Dao<WA_Messages, Integer> waMessagesDao;
   /**
    * csThreadID, csMessageID and isAsc hold the current intent's extras; null ids are replaced
    * with "" in onHandleIntent.
    */
   String csThreadID = "";
   String csMessageID = "";
   boolean isAsc = false;
   /**
    * Read after the thread list is processed: when non-empty, getAllThreadsMessagesList is
    * scheduled; when empty, the service finishes at once.
    */
   private ArrayList<String> threadIDList = new ArrayList<String>();
   /**
    * The default Handler binds to the looper of the thread that constructs the service, so posted
    * toasts and the getAllThreadsMessagesList start run there and not on the worker threads.
    */
   private Handler handler = new Handler();
   /**
    * Every completion path of the shown flows ends with sendEmptyMessage(0) to this handler.
    */
   private Handler messageFromServerHandler = new MessageFromServerHandler(this);
   MessageModuleParser messageModuleParser;

   public MessageService() {
      super("MessageService");
   }

   @Override
   protected void onHandleIntent(final Intent workIntent) {
      // Gets data from the incoming Intent
      if (workIntent != null) {
         myContext = this;
         // myContext must be assigned first, because the parser is created with it.
         messageModuleParser = new MessageModuleParser(myContext);
         // The connection is started before any work so that getThreadsList's login wait can end.
         WorkAppApplication.getInstance().ConnectXMPP();
         csThreadID = workIntent.getStringExtra("thread_id");
         csMessageID = workIntent.getStringExtra("message_id");
         // If the extra is absent, isAsc defaults to true.
         isAsc = workIntent.getBooleanExtra("isAsc", true);
         if (csThreadID == null) {
            csThreadID = "";
         }
         if (csMessageID == null) {
            csMessageID = "";
         }
         startMessageService();
      }
   }

   public void startMessageService() {
      // Without a network the method returns before any database or network work, and
      // messageFromServerHandler is not signalled.
      if (!CommonMethods.isNetworkAvailable(myContext)) {
         return;
      }
      intDBHelper();
      // A non-empty thread id selects the single-thread fetch; an empty id (the default from
      // onHandleIntent) selects the full thread-list sync.
      if (csThreadID != null && csThreadID.length() > 0) {
         getSingleThreadsMessagesList();
      }
      else {
         MyContacts myContacts = new MyContacts(myContext);
         // The loading indicator is turned off for the contact fetch, since the service shows no
         // screen of its own.
         myContacts.setIsShowLoading(false);
         myContacts.getContactsList();
         getThreadsList();
      }
   }

   private void intDBHelper() {
      try {
         // The helper and DAOs are set up only once per service instance; if setup throws, the
         // exception is printed and the DAOs that were not reached stay null.
         if (databaseHelper == null) {
            DatabaseManager.init(this);
            databaseHelper = DatabaseManager.getInstance().getHelper();
            waThreadDao = databaseHelper.getThreadDao();
            waThreadGroupDao = databaseHelper.getWAThreadGroupDao();
            waThreadUsersDao = databaseHelper.getWAThreadUsersDao();
            waUsersDao = databaseHelper.getWAUsersDao();
            waMessagesDao = databaseHelper.getWAMessagesDao();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void geSubscriptionThread() {
      // The stanza id is the user id, "_" and the current time in whole seconds; for user "42" at
      // 5000 ms this gives "42_5".
      String id = AppConstants.appContact.csUserID + "_" + System.currentTimeMillis() / 1000;
      String subscriptionsNamespace = "urn:xmpp:mucsub:0";
      String ele_subscriptions = "subscriptions";
      try {
                 // Builds an IQ whose child is a subscriptions element in the mucsub namespace;
                 // the builder only closes the opening tag and adds no child content.
                 IQ iqSubscriptions = new IQ(ele_subscriptions, subscriptionsNamespace) {
                    @Override
                    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                       xml.rightAngleBracket();
                       return xml;
                    }
                 };

                 iqSubscriptions.setFrom(AppConstants.appContact.csEJabberedId);
                 iqSubscriptions.setStanzaId(id);
                 iqSubscriptions.setType(IQ.Type.get);
                 // Sent as a get request to the "conference." subdomain of the release mode's XMPP
                 // domain.
                 iqSubscriptions.setTo(JidCreate.domainBareFrom(
                         "conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL()));
                 Logger.errorLog("IQ Send String = " + iqSubscriptions.toXML().toString());
                 // Requires a logged-in connection, which getThreadsList waits for before calling.
                 // The reply is handled asynchronously: an error type is only logged and nothing
                 // follows it, while a result continues to getThreadsListNewCall.
                 WorkAppApplication.getInstance().newMyXMPP.connection.sendIqWithResponseCallback(iqSubscriptions, new StanzaListener() {
                    @Override
                    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
                       String res = stanza.toXML().toString();
                       IQ iq = (IQ) stanza;
                       Log.e("Kiran Log process ", res);
                       if (iq.getType() == IQ.Type.error) {
                          Logger.errorLog("Stanza IQ Error " + iq.getError().toString());
                       }
                       else if (iq.getType() == IQ.Type.result) {
                          Log.e("Kiran Log process ", XMLEntityParser((iq.toXML().toString())));
                          // The serialized IQ is unescaped with XMLEntityParser before the jid
                          // values are searched for.
                          JSONArray jsArray = getAllThreadIDFromResponse(XMLEntityParser(iq.toXML().toString()));
                          getThreadsListNewCall(jsArray);

                       }


                    }
                 }, new ExceptionCallback() {
                    @Override
                    public void processException(Exception exception) {
                       Logger.errorLog("Block Contact Exception = " + exception.getMessage());
                    }
                 });

      } catch (Exception e) {
         e.printStackTrace();
         Logger.errorLog("Group Crate Exception Message = " + e.getMessage());
      }
   }

   /**
    * Replaces the five predefined XML entities, starting with &amp;; for example "&lt;a&gt;"
    * becomes "<a>". None of the patterns contains regex metacharacters, so replaceAll matches them
    * literally.
    */
   String XMLEntityParser(String xmlStr) {
      String newXML = xmlStr;
      newXML = newXML.replaceAll("&amp;", "&");
      newXML = newXML.replaceAll("&lt;", "<");
      newXML = newXML.replaceAll("&gt;", ">");
      newXML = newXML.replaceAll("&quot;", "\"");
      newXML = newXML.replaceAll("&apos;", "'");
      return newXML;
   }

   // Collects every value written as jid='...'/> in the response
   JSONArray getAllThreadIDFromResponse(String xml) {
      Log.e("Kiran", "TEst");

      JSONArray jsonObjs = new JSONArray();
      String jid = "jid='";
      String endJid = "'/>";
      // Piece 0 is the text before the first jid, so the loop starts at 1. For "<s jid='a@x'/><s
      // jid='b@x'/>" the pieces after the first are "a@x'/><s " and "b@x'/>"; cutting each at
      // "'/>" yields a@x and b@x. A piece without "'/>" is taken whole.
      String[] stringArray = xml.split(jid);

      for (int i = 1; i < stringArray.length; i++) {
         String[] actualID = stringArray[i].split(endJid);
         jsonObjs.put(actualID[0]);
         Log.e("Kiran", "id " + actualID[0]);
      }
      return jsonObjs;

   }

   public void getThreadsList() {
      // Runs on its own thread because it sleeps in 2000 ms steps with no limit until the XMPP
      // status is eLoggedIn; an exception while waiting reports REQUEST_FAILURE, which ends the
      // service.
      Thread thread = new Thread(new Runnable() {
         public void run() {
            String responseStr = "";
            HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
            try {
               while (WorkAppApplication.getInstance().getConnectionStatus() !=
                      CommonEnum.ConnectionStatus.eLoggedIn) {
                  Thread.sleep(2000);
               }
               geSubscriptionThread();
               }
             catch (Exception e) {
               e.printStackTrace();
               responseStr = myContext.getResources().getString(R.string.id_network_response_failure);
               processMessagesResult(REQUEST_FAILURE, responseStr);
            }
         }
      });
      thread.start();
   }

   public void getThreadsListNewCall(final JSONArray Jids) {
      Thread thread = new Thread(new Runnable() {
         public void run() {
            String responseStr = "";
            HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
            try {

               // Request body shape: {"data":{"id":<user id>,"threads":[<jids>]},"lang":<language
               // code>}.
               JSONObject jsonObject = new JSONObject();
               JSONObject jsonObjectInner = new JSONObject();
               jsonObjectInner.put("id", AppConstants.appContact.csUserID);
               String lang = CommonMethods.getLangCode();
               jsonObjectInner.put("threads", Jids);
               jsonObject.put("data", jsonObjectInner);
               jsonObject.put("lang", lang);
               Log.e(AppConstants.TAG, "ThreadList new call Paraam  = " + jsonObject);
               AppResponse appResponse = httpAppRequest.putJSONData(
                       WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getthreadslist", jsonObject.toString(), true);
               // Only status 200 is parsed; any other status reports RESPONSE_FAILURE with null
               // data, and any exception (including a JSON parse error) reports REQUEST_FAILURE
               // with the localized failure string.
               if (appResponse.getStatusCode() == 200) {
                  responseStr = appResponse.getContentData();

                  Logger.errorLog(AppConstants.TAG,
                                  "getthreadslist =" + responseStr);
                  Log.e("Kiran Log", "getthreadslist =" + responseStr);
                  JSONObject parentObj = new JSONObject(responseStr);
                  processMessagesResult(RESPONSE_SUCCESS, parentObj);
               }
               else {
                  processMessagesResult(RESPONSE_FAILURE, null);
               }
            } catch (Exception e) {
               e.printStackTrace();
               responseStr = myContext.getResources().getString(R.string.id_network_response_failure);
               processMessagesResult(REQUEST_FAILURE, responseStr);
            }
         }
      });
      thread.start();
   }

   /**
    * Status codes passed to processMessagesResult, which treats only RESPONSE_SUCCESS as carrying
    * a JSONObject.
    */
   private static final int RESPONSE_SUCCESS = 1;
   private static final int RESPONSE_FAILURE = -1;
   private static final int REQUEST_FAILURE = 0;

   /**
    * On success, each string in result.data is parsed as an XMPP message and saved as displayed; a
    * response with a "code" instead shows its "Error" text as a toast. Whatever the status, and
    * even after a JSON error, the final step still either schedules per-thread loading or finishes
    * the service.
    */
   private void processMessagesResult(int responseStatus, Object responseData) {
      String error_code = "";
      String responseStr = "";
      try {
         if (responseStatus == RESPONSE_SUCCESS) {
            JSONObject jsonObject = (JSONObject) responseData;
            JSONObject resultObject = jsonObject.getJSONObject("result");
            if (resultObject.has("data")) {
               JSONArray getThreads = resultObject.getJSONArray("data");
               for (int i = 0; i < getThreads.length(); i++) {
                  Message message1 = MyXMPP.getMessageFromXML(getThreads.getString(i));
                  // For groupchat messages, to and from are swapped before parseMessageSaveInDB
                  // receives the message.
                  if (message1.getType() == Message.Type.groupchat) {
                     Jid jid1 = message1.getTo();
                     message1.setTo(message1.getFrom());
                     message1.setFrom(jid1);
                  }
                  WorkAppApplication.getInstance().newMyXMPP
                          .parseMessageSaveInDB(message1, AppMessage.AppMessageStatus.eDisplayed, true, false);
               }
            }
            else if (jsonObject.has("code")) {
               error_code = jsonObject.getString("code");
               final String csErrorReason = jsonObject.getString("Error");
               // The toast is posted to handler so it runs on the handler's thread and not on this
               // worker thread.
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     CommonMethods.showToast(csErrorReason, myContext);
                  }
               });
            }
         }
         else if (responseStatus == REQUEST_FAILURE) {
            responseStr = (String) responseData;
         }

      } catch (JSONException e) {
         e.printStackTrace();
      }
      if (threadIDList.size() > 0) {
         handler.post(new Runnable() {
            @Override
            public void run() {
               getAllThreadsMessagesList();
            }
         });
      }
      else {
         messageFromServerHandler.sendEmptyMessage(0);
      }
   }

   /**
    * Fetches archived messages for one jid on a new thread; failures are logged and not reported
    * to the caller.
    */
   public void getSingleThreadsXMPPMessages(final Jid jaberID, final long nMessageDateTime, final boolean isGroup) {
      Thread thread = new Thread(new Runnable() {
         public void run() {
            try {
               Logger.errorLog("jaberID = " + jaberID.toString());
               WorkAppApplication.getInstance().newMyXMPP
                       .getArchiveMessages(jaberID, "fsddsf", nMessageDateTime, isGroup, true);
            } catch (Exception e) {
               Logger.errorLog("Single Message ARchive exception = " + e.getMessage());
               e.printStackTrace();
            }
         }
      });
      thread.start();
   }

   public void getSingleThreadsMessagesList() {
      // The fields are copied into finals because the thread outlives onHandleIntent, and a later
      // intent may overwrite csThreadID and isAsc.
      final String threadID = csThreadID;
      final boolean asc = isAsc;
      Thread thread = new Thread(new Runnable() {
         public void run() {
            try {
               boolean isLastMessage = getMessagesForThread(threadID);
               // The thread row is marked as having all old messages only when loading older
               // messages (asc false) and the fetch reported no more messages.
               if (!asc) {
                  if (isLastMessage) {
                     List<WA_MessageThreads> list =
                             waThreadDao.queryForEq("thread_id", threadID);
                     if (list != null) {
                        WA_MessageThreads waThreads = list.get(0);
                        waThreads.setIsAllOldMessagesReceived(true);
                        waThreadDao.update(waThreads);
                     }
                  }
               }
            } catch (SQLException e) {
               e.printStackTrace();
            }
            // Broadcasts CHAT for this thread, with empty message ids and the order flag, then
            // signals completion, even after an SQLException.
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            intent.putExtra("thread_id", threadID);
            intent.putExtra("Message_id", "");
            intent.putExtra("new_message_id", "");
            intent.putExtra("isAsc", asc);
            myContext.sendBroadcast(intent);
            messageFromServerHandler.sendEmptyMessage(0);
         }
      });
      thread.start();
   }

   public void getAllThreadsMessagesList() {
      Thread thread = new Thread(new Runnable() {
         public void run() {
            // Threads are fetched one after another; an exception for one thread is printed and
            // the loop continues with the next.
            for (int i = 0; i < threadIDList.size(); i++) {
               String csThreadID = threadIDList.get(i);
               try {
                  getMessagesForThread(csThreadID);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            // An empty thread_id in the broadcast covers all threads rather than one.
            intent.putExtra("thread_id", "");
            myContext.sendBroadcast(intent);

            messageFromServerHandler.sendEmptyMessage(0);
         }
      });
      thread.start();
   }

   /**
    * Posts {"data":{"thread_id","message_id","order"},"lang"} to /getlatestmsgs, reads the whole
    * body and stores each entry of threads.messages. Returns true only for a 200 response with an
    * empty messages array; any exception returns false, and messages saved before it stay saved.
    */
   public boolean getMessagesForThread(String csThreadID, String MessageID, String order) {
      boolean isLastMessage = false;
      HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
      try {
         JSONObject jsonObject = new JSONObject();
         JSONObject jsonObjectInner = new JSONObject();
         jsonObjectInner.put("thread_id", csThreadID);
         jsonObjectInner.put("message_id", MessageID);
         jsonObjectInner.put("order", order);
         String lang = CommonMethods.getLangCode();
         jsonObject.put("data", jsonObjectInner);
         jsonObject.put("lang", lang);
         AppResponse appResponse = httpAppRequest.putJSONData(
                 WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getlatestmsgs", jsonObject.toString(), true);
         if (appResponse.getStatusCode() == 200) {
            InputStream is = appResponse.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer("");
            // Lines are rejoined with the platform separator; the extra whitespace does not affect
            // JSON parsing.
            String NEW_LINE = System.getProperty("line.separator");
            String line;
            try {
               while ((line = reader.readLine()) != null) {
                  response.append(line + NEW_LINE);
               }
            } finally {
               reader.close();
            }
            String responseStr = response.toString();
            JSONObject jsonDataObject = new JSONObject(responseStr);
            jsonDataObject = jsonDataObject.getJSONObject("threads");
            JSONArray messages = jsonDataObject.getJSONArray("messages");
            if (messages.length() <= 0) {
               isLastMessage = true;
            }
            for (int i = 0; i < messages.length(); i++) {
               // getString and getJSONObject throw when a key is missing, which ends the loop
               // through the outer catch.
               JSONObject entryObj = messages.getJSONObject(i);
               String messageID = entryObj.getString("MessageId");
               String messageText = entryObj.getString("MessageText");
               String is_sender = entryObj.getString("MessageSenderUserId");
               String messageTime = entryObj.getString("RecAddDate");
               String has_read_string = entryObj.getString("hasRead");

               String is_my_message_string = entryObj.getString("is_owner");
               String message_type = entryObj.getString("messageType");
               String rating_id = entryObj.getString("RatingsReminderId");
               String source_item_type = entryObj.getString("ShareSourceItemType");
               String source_item_id = entryObj.getString("ShareSourceItemId");
               String system_message = entryObj.getString("system_message");
               JSONObject imageObject = entryObj.getJSONObject("images");

               // Long.decode reads a plain decimal string such as "1700" as 1700; it also accepts
               // "0x" hex and a leading-zero octal form.
               long messageTimeLong = Long.decode(messageTime);
               AppMessage.AppMessageStatus messageStatus = AppMessage.AppMessageStatus.eNone;
               boolean is_my_message = false;
               // Each flag is true only for the string "1" (case ignored); any other value gives
               // false.
               if (is_my_message_string.equalsIgnoreCase("1")) {
                  is_my_message = true;
               }
               boolean has_read = false;
               if (has_read_string.equalsIgnoreCase("1")) {
                  has_read = true;
               }
               boolean isSystemMessage = false;
               if (system_message.equalsIgnoreCase("1")) {
                  isSystemMessage = true;
               }

               // Text is the default when messageType matches none of the image, audio or video
               // constants.
               AppMessage.AppMessageType appMessageType = AppMessage.AppMessageType.eText;
               if (message_type.equalsIgnoreCase(AppMessage.MESSAGE_IMAGE)) {
                  appMessageType = AppMessage.AppMessageType.eImage;
               }
               else if (message_type.equalsIgnoreCase(AppMessage.MESSAGE_AUDIO)) {
                  appMessageType = AppMessage.AppMessageType.eAudio;
               }
               else if (message_type.equalsIgnoreCase(AppMessage.MESSAGE_VIDEO)) {
                  appMessageType = AppMessage.AppMessageType.eVideo;
               }
               String image = "";
               String audioDuration = "", imageType = "";
               // Media fields are read only for media types: images need image_full, while audio
               // and video also need duration and image_type.
               if (appMessageType == AppMessage.AppMessageType.eImage) {
                  image = imageObject.getString("image_full");
               }
               else if (appMessageType == AppMessage.AppMessageType.eAudio ||
                        appMessageType == AppMessage.AppMessageType.eVideo) {
                  image = imageObject.getString("image_full");
                  audioDuration = imageObject.getString("duration");
                  imageType = imageObject.getString("image_type");
               }
               WA_Messages waMessages = new WA_Messages();
               // The row id joins the thread and message ids, for example "t7:m3", so
               // createOrUpdate replaces an existing copy instead of adding a duplicate.
               waMessages.setId(csThreadID + ":" + messageID);
               waMessages.setThreadId(csThreadID);
               waMessages.setMessageId(messageID);
               waMessages.setSenderId(is_sender);
               waMessages.setSendDate(messageTimeLong);
               waMessages.setMessageText(messageText);
               waMessages.setMessageType(message_type);
               waMessages.setRatingId(rating_id);
               waMessages.setSourceItemId(source_item_id);
               waMessages.setSourceItemType(source_item_type);

               waMessages.setMediaPath(image);
               waMessages.setMediaDuration(audioDuration);
               waMessages.setHasRead(has_read);
               waMessages.setSystemMessage(isSystemMessage);

               // 2: sent by this user, 4: received
               if (is_sender.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                  waMessages.setMessageStatus(2);
               }
               else {
                  waMessages.setMessageStatus(4);
               }
               waMessagesDao.createOrUpdate(waMessages);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return isLastMessage;
   }

   /**
    * Static, and holding the service only through a WeakReference, so queued messages do not keep
    * the service strongly reachable.
    */
   private static class MessageFromServerHandler extends Handler {
      private WeakReference<MessageService> messageServiceWeakReference;

      private MessageFromServerHandler(MessageService messageService) {
         messageServiceWeakReference = new WeakReference<>(messageService);
      }

      @Override
      public void handleMessage(android.os.Message msg) {
         MessageService messageService = messageServiceWeakReference.get();
         // Any message, whatever its what value, refreshes the unread badge and then stops the
         // service.
         BottomNavigationBar.get(messageService.myContext.getApplicationContext()).updateUnReadMessage();
         messageService.myContext.stopSelf();
      }
   }

   /**
    * Shows an alert in a themed dialog context; the OK listener is empty, so the button only
    * closes the dialog.
    */
   public void showMessageBox(String title, String message, Context context) {
      new AlertDialog.Builder(new ContextThemeWrapper(context,
                                                      android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(title)
          .setMessage(message)
          .setPositiveButton(android.R.string.ok,
                             new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                             })
          .setIcon(android.R.drawable.ic_dialog_alert)
          .show();
   }


   /**
    * Returns false without any request or database work; the single-thread and all-threads paths
    * call this overload, not the three-argument one.
    */
   public boolean getMessagesForThread(String csThreadID) throws SQLException {
      return false;
   }


}
