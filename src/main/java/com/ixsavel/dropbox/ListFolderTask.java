/*
 * Takes the folder path as the first argument of execute, lists it through the Dropbox v2 files
 * API on a worker thread, and hands the outcome to the one Callback given at construction. Each
 * call reaches exactly one of onDataLoaded or onError.
 */
package com.ixsavel.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Lists one Dropbox folder in the background. The result or the error reaches the callback on
 * the main thread.
 */
public class ListFolderTask extends AsyncTask<String, Void, ListFolderResult>
{
    public interface Callback
    {
        void onDataLoaded(ListFolderResult result);
        void onError(Exception e);
    }

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public ListFolderTask(DbxClientV2 dbxClient, Callback callback)
    {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected ListFolderResult doInBackground(String... params)
    {
        try
        {
            // params[0] is the folder path, so execute needs at least one argument.
            return mDbxClient.files().listFolder(params[0]);
        }
        catch (DbxException e)
        {
            // Only DbxException is caught; a failed listing is kept here and null is returned.
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult result)
    {
        super.onPostExecute(result);

        // The choice rests on the stored exception, not on a null result.
        if (mException != null)
        {
            mCallback.onError(mException);
        }
        else
        {
            mCallback.onDataLoaded(result);
        }
    }
}
