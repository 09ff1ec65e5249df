package com.ixsavel.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixsavel.workapp.WorkAppApplication;

/**
 * Started with a plain Intent right before a chat action goes through the application's MyXMPP
 * instance (group create, update, add or remove member, send). It asks the application to bring the
 * XMPP connection up when it is down; the connection itself is made asynchronously by MyXMPP, so
 * the caller does not wait for it. The service is never bound and stops once the request is made.
 */
public class XMPPMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ConnectXMPP returns at once unless the connection is down and a network is available.
        WorkAppApplication.getInstance().ConnectXMPP();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
