/*
 * Deletes chat messages or whole threads on the server. deleteMessages shows a blocking progress
 * dialog, sends a JSON PUT request on a new thread, and posts the outcome to a Handler. The
 * Handler dismisses the dialog and then either tells the registered listener of success or shows
 * an error box. The Handler runs on the thread that built this object, so build it on a thread
 * with a Looper, usually the main thread, so the dialog and callbacks run there.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteMessages {

    /**
     * This chooses between the "groupchat" and "chat" request types; eMulti, like eSingle, sends
     * "chat".
     */
    Conversation.ChatThreadType eChatType = Conversation.ChatThreadType.eSingle;

    String csThreadId = "";

    ProgressDialog progressDialog;

    Context myContext;

    MessageModuleParser messageModuleParser;

    public interface DeleteMessagesListener extends EventListener {
        /**
         * This class calls it only with true, because failures go to a message box instead.
         */
        void OnMessageRemoved(boolean isSuccess);
    }

    DeleteMessagesListener deleteMessagesListener;

    /**
     * Only one listener is held, and a new one replaces any earlier one. It must be set before
     * deleteMessages, since a success result calls it without a null check.
     */
    public void addListener(DeleteMessagesListener listener) {
        deleteMessagesListener = listener;
    }

    public DeleteMessages(Context context, Conversation.ChatThreadType chatType, String threadId) {
        myContext = context;
        messageModuleParser = new MessageModuleParser(context);
        eChatType = chatType;
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * object, so results posted from the worker thread run there.
     */
    Handler deleteMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed for every result code.
            progressDialog.dismiss();
            if (msg.what == 1) {
                deleteMessagesListener.OnMessageRemoved(true);
            } else if (msg.what == 0) {
                // For failures sent with obtainMessage, msg.obj holds the localized network
                // failure text.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    public void deleteMessages(final ArrayList<String> csMessageIDs, final boolean isConversation) {
        // The back button and an outside touch cannot cancel the dialog, so it stays until the
        // handler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject innerJsonObject1 = new JSONObject();
                    JSONObject innerJsonObject2 = new JSONObject();
                    JSONObject innerJsonObject3 = new JSONObject();
                    JSONArray jsonArray = new JSONArray();

                    // IDs are sent in list order, and an empty list still sends an empty ids
                    // array.
                    for (String csMessageID : csMessageIDs) {
                        jsonArray.put(csMessageID);
                    }

                    if (eChatType == Conversation.ChatThreadType.eGroup) {
                        innerJsonObject1.put("type", "groupchat");
                    } else {
                        innerJsonObject1.put("type", "chat");
                    }

                    if (isConversation) {
                        innerJsonObject1.put("mode", "threads");
                    } else {
                        innerJsonObject1.put("mode", "messages");
                    }
                    innerJsonObject1.put("ids", jsonArray);

                    // The body has the shape {"data":{"type":...,"mode":"threads" or
                    // "messages","ids":[...]},"lang":...}, where mode follows isConversation.
                    innerJsonObject2.put("data", innerJsonObject1);
                    innerJsonObject2.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "AppMessage Delete Param = " + innerJsonObject2.toString());

                    String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deletexmppmessage";

                    // This is a blocking PUT to the deletexmppmessage path under the release-mode
                    // base URL. It runs here because this code is off the UI thread.
                    AppResponse appResponse = httpAppRequest.putJSONData(csURL, innerJsonObject2.toString(), true);

                    // Only HTTP 200 whose result.status equals "success" (ignoring case) counts as
                    // deleted. A missing or different status sends 0, and any other HTTP code
                    // sends 0 with the localized network failure text.
                    if (appResponse.getStatusCode() == 200) {
                        String csContent = appResponse.getContentData();
                        Log.e(AppConstants.TAG, csContent);
                        JSONObject mainJsonObject = new JSONObject(csContent);
                        // getJSONObject throws when "result" is missing or not an object, and the
                        // catch below then reports the network failure text.
                        JSONObject resultJsonObject = mainJsonObject.getJSONObject("result");
                        if (resultJsonObject.has("status")) {
                            String status = resultJsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                deleteMessageHandler.sendEmptyMessage(1);
                            } else {
                                deleteMessageHandler.sendEmptyMessage(0);
                            }
                        } else {
                            deleteMessageHandler.sendEmptyMessage(0);
                        }
                    } else {
                        deleteMessageHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    // Any failure while building, sending or parsing, such as a JSON error, ends
                    // as result 0 with the network failure text, so the dialog is still dismissed.
                    e.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteMessageHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }
}
