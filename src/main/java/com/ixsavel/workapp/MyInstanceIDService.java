/*
 * Starts RegistrationIntentService again whenever the instance ID token is refreshed, so
 * registration is redone.
 */
package com.ixsavel.workapp;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}

}
