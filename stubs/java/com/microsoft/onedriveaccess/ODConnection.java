/*
 * Stand-in for the OneDrive SDK's ODConnection (com.microsoft.onedriveaccess), which no registry serves:
 * keeps the session it is given; its service answers every item request with an HTTP 401 failure through
 * the served Retrofit 1.9 callback, since OneDrive sign-in is not available here.
 */
package com.microsoft.onedriveaccess;

import android.util.Log;

import com.microsoft.onedriveaccess.model.Item;
import com.microsoft.services.msa.LiveConnectSession;

import java.util.Collections;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class ODConnection {

    private static final int AUTHENTICATION_FAILURE = 401;

    private final LiveConnectSession session;
    private boolean verboseLogcatOutput;

    public ODConnection(LiveConnectSession session) {
        this.session = session;
    }

    public void setVerboseLogcatOutput(boolean verboseLogcatOutput) {
        this.verboseLogcatOutput = verboseLogcatOutput;
    }

    public IOneDriveService getService() {
        return new IOneDriveService() {
            @Override
            public void getItemId(String itemId, Map<String, String> options, Callback<Item> callback) {
                String url = "/drive/items/" + itemId + "/";
                if (verboseLogcatOutput) {
                    Log.v("ODConnection", "GET " + url + " " + options);
                }
                Response response = new Response(url, AUTHENTICATION_FAILURE,
                        "OneDrive sign-in is not available in this build", Collections.<Header>emptyList(), null);
                callback.failure(RetrofitError.httpError(url, response, null, Item.class));
            }
        };
    }
}
