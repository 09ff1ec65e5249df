/*
 * Stand-in for the Microsoft account auth library's LiveAuthListener (com.microsoft.services.msa), which
 * no registry serves: the outcome of LiveAuthClient.login.
 */
package com.microsoft.services.msa;

public interface LiveAuthListener {

    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
