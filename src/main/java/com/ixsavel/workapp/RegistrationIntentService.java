package com.ixsavel.workapp;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.ixsavel.utils.Logger;

/**
 * Registers the app instance for push again after MyInstanceIDService reports a token refresh.
 * getToken runs the registration and caches the new token in InstanceID; the login and logout
 * requests read it from there as their device_id, so the server gets it with the next /lgn.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Same sender and scope as the login and logout requests use.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            Logger.errorLog("Push registration refreshed: " + (token != null && token.length() > 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
