package com.ixsavel.dropbox;

import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Stores a single instance of the Dropbox SDK client in the app.
 */
public class DropboxClientFactory
{
    private static DbxClientV2 sDbxClient;

    /**
     * Initialize the Dropbox SDK client to make authenticated API calls using an access token.
     */
    public static void init(String accessToken)
    {
        // Only the first init takes effect. Later tokens are ignored for the life of the process.
        if (sDbxClient == null)
        {
            sDbxClient = new DbxClientV2(DbxRequestConfigFactory.getRequestConfig(), accessToken);
        }
    }

    public static void init(DbxCredential credential)
    {
        // Keeps the access token, refresh token and app key, and replaces the expiry with -1.
        DbxCredential dbxCredential = new DbxCredential(credential.getAccessToken(), -1L, credential.getRefreshToken(), credential.getAppKey());

        if (sDbxClient == null)
        {
            sDbxClient = new DbxClientV2(DbxRequestConfigFactory.getRequestConfig(), dbxCredential);
        }
    }

    /**
     * Get the Dropbox client.
     */
    public static DbxClientV2 getClient()
    {

        // One of the init methods must run before this.
        if (sDbxClient == null)
        {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
