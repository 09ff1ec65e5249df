/*
 * Stand-in for the Microsoft account auth library (com.microsoft.services.msa), which no registry
 * serves: keeps the client id and scopes it is given and reports sign-in as not available here through
 * the listener's onAuthError.
 */
package com.microsoft.services.msa;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class LiveAuthClient {

    private final String clientId;
    private final List<String> scopes;

    public LiveAuthClient(Context context, String clientId, List<String> scopes) {
        this.clientId = clientId;
        this.scopes = scopes;
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        listener.onAuthError(new LiveAuthException("Microsoft account sign-in is not available in this build (client "
                + clientId + ")"), null);
    }
}
