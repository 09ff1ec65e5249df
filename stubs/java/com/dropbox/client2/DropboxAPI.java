/*
 * Stand-in for the Dropbox v1 Android SDK's DropboxAPI, which no registry serves: the app names it only
 * as a parameter type (dropbox/AppDropBox.getListFromDropBox, always passed null), so it has no members;
 * the listing itself goes through the served v2 SDK (dropbox-core-sdk).
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
}
