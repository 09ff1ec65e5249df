/*
 * Holds a static Picasso reference that getPicasso returns; init takes a context and a Dropbox
 * client and leaves that field as it is.
 */
package com.ixsavel.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.Picasso;

public class PicassoClient
{
    private static Picasso sPicasso;

    public static void init(Context context, DbxClientV2 mDbxClient)
    {
    }

    /**
     * Get the Picasso singleton.
     */
    public static Picasso getPicasso()
    {
        return sPicasso;
    }
}
