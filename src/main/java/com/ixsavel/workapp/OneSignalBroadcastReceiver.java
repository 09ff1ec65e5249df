/*
 * Handles a broadcast whose "data" bundle carries push fields: alert, title, isActive and a
 * "custom" JSON string. When the app is flagged active, the alert text appears as a long toast
 * near the top of the screen, except for a chat push whose thread is already open in the chat
 * screen. When inactive, a chat push starts MessageService for that thread instead. The helpers
 * post toasts through a Handler, build a system notification and list the packages of foreground
 * processes. The context from the latest broadcast is kept in myContext, and the toast runnable
 * reads it.
 */
package com.ixsavel.workapp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixsavel.services.MessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class OneSignalBroadcastReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive, so a toast posted through ShowToast uses the context of the
     * most recent broadcast.
     */
    Context myContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "data" extra gives a null bundle; the first getString then throws, the catch
        // at the end logs it, and nothing else happens.
        Bundle bundle = intent.getBundleExtra("data");
        myContext = context;
        try {
            Log.e("OneSignalExample", "Notification content: " + bundle.getString("alert"));
            Log.e("OneSignalExample", "Notification title: " + bundle.getString("title"));
            Log.e("OneSignalExample", "Is Your App Active: " + bundle.getBoolean("isActive"));
            // Bundle.getBoolean returns false for an absent key, so a push without "isActive"
            // takes the inactive branch.
            boolean isAtive = bundle.getBoolean("isActive");
            if (isAtive) {

                JSONObject jsonData = null;

                String currentClass = CommonMethods.getCurrentActivity(myContext);

                // The toast is built before the payload is parsed but shown only on the branches
                // below, offset 70 dp from the top.
                Toast toast = Toast.makeText(context, bundle.getString("alert"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, CommonMethods.dpToPx(70, context));
                // A missing or malformed "custom" string throws here, so no toast appears even
                // though the app is active.
                jsonData = new JSONObject(bundle.getString("custom"));
                // Without an "a" object nothing is shown or logged, even in the active case.
                if (jsonData.has("a")) {
                    JSONObject jsonObject = jsonData.getJSONObject("a");
                    if (jsonObject.has("push_type")) {
                        String push_type = jsonObject.getString("push_type");
                        if (push_type.equalsIgnoreCase("chat")) {
                            // getString throws when "thread_id" is absent, which also suppresses
                            // the toast.
                            String thread_id = jsonObject.getString("thread_id");
                            // Skip the toast only when the user is already viewing this chat thread
                            if (!currentClass.equalsIgnoreCase("com.ixsavel.workapp_v2.message.ChatActivity"))
                                toast.show();
                            else {
                                // For example, with csCurrentChatId "42", a push for thread "42"
                                // shows no toast, while one for thread "43" does.
                                if (!thread_id.equalsIgnoreCase(CommonMethods.csCurrentChatId))
                                    toast.show();
                            }
                        } else
                            toast.show();
                    } else
                        toast.show();
                    Log.e("OneSignalExample", "Broadcast Receiver: " + jsonData.getJSONObject("a").toString());
                }
            } else {
                if (!isAtive) {
                    // In the inactive case only chat pushes with an "a" object and a thread id
                    // lead to any action; other push types are ignored.
                    JSONObject jsonData = new JSONObject(bundle.getString("custom"));
                    if (jsonData.has("a")) {
                        JSONObject jsonObject = jsonData.getJSONObject("a");
                        if (jsonObject.has("push_type")) {
                            String push_type = jsonObject.getString("push_type");
                            if (push_type.equalsIgnoreCase("chat")) {

                                String thread_id = jsonObject.getString("thread_id");

                                // The service receives the thread id and isAsc set to true.
                                Intent serviceIntent = new Intent(myContext, MessageService.class);
                                serviceIntent.putExtra("thread_id", thread_id);
                                serviceIntent.putExtra("isAsc", true);
                                myContext.startService(serviceIntent);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Every failure, including JSON and null errors, ends here with a stack trace and no
            // user-visible result.
            t.printStackTrace();
        }
    }


    public void ShowToast(String message) {
        // new Handler() binds to the looper of the calling thread, so this must run on a thread
        // that has one, such as the main thread inside onReceive.
        new Handler().post(new DisplayToast(message));
    }

    /**
     * The notification's title is taken from subText and its body from message. Calling it again
     * with the same id replaces the earlier notification.
     */
    private void generateNotification(Context context, String message, String subText, int id, String title) {

        int icon = R.drawable.ic_launcher;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent;

        // The content intent wraps an empty Intent with request code 0 and no flags.
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(subText)
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(icon)
                        .setLights(Color.YELLOW, 1, 2)
                        .setAutoCancel(true);

        Notification notification = mBuilder.build();
        notificationManager.notify(id, notification);
    }

    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast toast = Toast.makeText(myContext, mText, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, CommonMethods.dpToPx(70, myContext));
            toast.show();
        }
    }

    /**
     * Returns true only when the single hard-coded package name is among the packages of
     * foreground processes.
     */
    public boolean isMessageClassIsRunning(Context context) {
        String[] activePcks = getActivePackages(context);

        if (activePcks != null)
            for (String value : activePcks)
                if (value.equals("com.google.android.calendar"))
                    return true;

        return false;
    }


    String[] getActivePackagesCompat(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the most recent task; get(0) throws if the returned list is empty.
        final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        Log.e(AppConstants.TAG, "Class Name = " + componentName.getClassName());
        final String[] activePackages = new String[1];
        // The result always holds exactly one entry: the package of that task's top activity.
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }

    String[] getActivePackages(Context context) {
        // A set keeps each package once when several foreground processes list the same package;
        // the resulting array order is unspecified.
        final Set<String> activePackages = new HashSet<String>();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            // Only processes at IMPORTANCE_FOREGROUND contribute, and every package in their
            // pkgList is added.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }
}
