/*
 * Stand-in for the Microsoft account auth library's LiveConnectSession (com.microsoft.services.msa), which
 * no registry serves: the session a login hands to onAuthComplete, kept by the app and passed to
 * ODConnection. Sign-in is not available here, so no session is ever made.
 */
package com.microsoft.services.msa;

public class LiveConnectSession {
}
