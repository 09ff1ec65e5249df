package com.ixsavel.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

/**
 * Holds the one Dropbox request configuration of the app, used by the OAuth flow and by the
 * client. Requests go through OkHttp, which the app already uses.
 */
public class DbxRequestConfigFactory
{
    private static final String CLIENT_IDENTIFIER = "WorkApp";

    private static DbxRequestConfig sDbxRequestConfig;

    public static DbxRequestConfig getRequestConfig()
    {
        if (sDbxRequestConfig == null)
        {
            sDbxRequestConfig = DbxRequestConfig.newBuilder(CLIENT_IDENTIFIER)
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
        }
        return sDbxRequestConfig;
    }
}
