/*
 * Shows the broadcast's "text" extra as a long toast centred horizontally near the top, 70 dp
 * down. A null or empty text shows nothing, and any exception is logged rather than thrown out of
 * onReceive.
 */
package com.ixsavel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

public class PopupMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("text");
            if (null != message && message.length() > 0) {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, CommonMethods.dpToPx(70, context));
                toast.show();
            }
        } catch (Exception e) {
            Logger.errorLog("Toast Exception = " + e.getMessage());
        }
    }
}
