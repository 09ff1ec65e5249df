/*
 * Handles incoming OneSignal pushes before they are shown. remoteNotificationReceived stores the
 * context, passes the push's additional data and body to getMessage, and then completes the event
 * with the unchanged notification. getMessage starts MessageService for a chat push or broadcasts
 * the request count for a contact-request push. It then broadcasts a popup with the body unless
 * that chat is already open.
 */
package com.ixsavel.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.ixsavel.utils.CommonMethods;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkAppNotificationExtenderService implements OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Set on each received push and reused by getMessage and DisplayToast, so those rely on a push
     * having arrived first.
     */
    Context mContext = null;

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        mContext = context;

        OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "OSRemoteNotificationReceivedHandler fired! with OSNotificationReceived: " + notificationReceivedEvent.toString());

        OSNotification notification = notificationReceivedEvent.getNotification();
        JSONObject data = notification.getAdditionalData();
        String message = notification.getBody();

        getMessage(data, message, true);
        // Hands the notification back for display; without it OneSignal waits 25 s before showing it.
        notificationReceivedEvent.complete(notification);
    }

    public void getMessage(JSONObject data, String message, boolean showToast) {
        try {
            // Stays empty for non-chat pushes, so the popup check below compares an empty id with
            // the open chat.
            String threadId = "";
            if (data != null && data.has("push_type")) {
                String pushType = data.getString("push_type");
                if (pushType.equalsIgnoreCase("chat")) {
                    threadId = data.getString("thread_id");
                    Intent intent = new Intent(mContext, MessageService.class);
                    intent.putExtra("thread_id", threadId);
                    mContext.startService(intent);
                } else if (pushType.equalsIgnoreCase("contact_request")) {
                    String requestCount = data.getString("request_count");
                    // An empty count sends nothing; the count is broadcast as an ACTION_MAIN
                    // intent limited to this package.
                    if (requestCount.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_MAIN).putExtra("request_count", requestCount);
                        i.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(i);
                    }
                }
            }

            // With showToast false, only the push routing above runs.
            if (!showToast)
                return;

            String currentActivity = CommonMethods.getCurrentActivity(mContext);
            if (Looper.myLooper() != null) {
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonMethods.dpToPx(70, mContext));
            }
            // The popup is sent unless ChatActivity is in front and its chat id matches
            // this push's thread.
            if (!currentActivity.equalsIgnoreCase("com.ixsavel.workapp_v2.message.ChatActivity")
                    || !threadId.equalsIgnoreCase(CommonMethods.csCurrentChatId)) {
                Intent intent = new Intent();
                intent.setAction("com.ixsavel.PopupMessage");
                intent.putExtra("text", message);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            // A push missing thread_id or request_count throws here and skips the popup; the
            // exception does not reach the caller, so complete is still called.
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void ShowToast(String message) {
        // Posts to the main looper, so the toast can be requested from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DisplayToast(message));
    }

    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast toast = Toast.makeText(mContext, mText, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonMethods.dpToPx(70, mContext));
            toast.show();
        }
    }
}
