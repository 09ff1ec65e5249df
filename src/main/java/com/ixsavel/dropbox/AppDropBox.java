/*
 * Connects the app to a Dropbox account. It restores or obtains an OAuth credential and sets up
 * the shared client in DropboxClientFactory. It can then list a folder, keeping only folders and
 * PDF or Word files, and download a chosen file revision into the cache directory. getCredentials
 * must succeed before listing or downloading, because DropboxClientFactory.getClient throws until
 * then. Results and failures are reported through the DropBoxListener passed to setListener, which
 * has to be set before either call completes.
 */
package com.ixsavel.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.ixsavel.classes.FileInfo;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.List;

public class AppDropBox
{
    Context myContext;
    ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    /**
     * Persists the serialized credential between launches.
     */
    MyPreferences myPreferences = null;
    /**
     * Receives every list and download result; it must be set through setListener before the first
     * result arrives.
     */
    private DropBoxListener dropBoxListener = null;

    public AppDropBox(Context context)
    {
        myContext = context;
        myPreferences = new MyPreferences(myContext);
    }

    /**
     * Opens the PKCE sign-in flow only when no credential is stored or returned yet. Once that
     * flow comes back, getCredentials has to be called again to pick up and store the new
     * credential.
     */
    public void startOAuth2Authentication(Context c, String appKey, List<String> scopes)
    {
        if(!getCredentials())
        {
            Auth.startOAuth2PKCE(c, appKey, DbxRequestConfigFactory.getRequestConfig(), scopes);
        }
    }

    /**
     * Returns true once the client is initialised. A stored credential takes priority; otherwise
     * the one returned by the last sign-in flow is saved and used. If the stored string fails to
     * parse, it is cleared and false is returned, so a second call falls through to the sign-in
     * result.
     */
    public boolean getCredentials()
    {
        String dropBoxSessionKey = myPreferences.getDropBoxCredentials();

        if (dropBoxSessionKey != null && dropBoxSessionKey.length() > 0)
        {
            try
            {
                DbxCredential credential = DbxCredential.Reader.readFully(dropBoxSessionKey);
                initAndLoadData(credential);
                return true;
            }
            catch (JsonReadException e)
            {
                myPreferences.setDropBoxCredentials("");
            }
        }
        else
        {
            DbxCredential credential = Auth.getDbxCredential();

            if (credential != null)
            {
                // Saved in its string form, which the branch above parses back with
                // DbxCredential.Reader.
                myPreferences.setDropBoxCredentials(credential.toString());
                initAndLoadData(credential);
                return true;
            }
        }

        return false;
    }

    private void initAndLoadData(DbxCredential credential)
    {
        // DropboxClientFactory keeps the first client it creates, so a later credential does not
        // replace it.
        DropboxClientFactory.init(credential);
    }

    /**
     * Requires getCredentials to have succeeded, since getClient throws otherwise. On error the
     * dialog closes and the listener's failure callback is called.
     */
    public void getListFromDropBox(final DropboxAPI<?> api, String path)
    {
        // The dialog covers the whole listing and is closed on both success and error.
        final ProgressDialog mDialog = new ProgressDialog(myContext);
        mDialog.setMessage(myContext.getResources().getString(R.string.id_loading));
        mDialog.show();

        new ListFolderTask(DropboxClientFactory.getClient(), new ListFolderTask.Callback()
        {
            @Override
            public void onDataLoaded(ListFolderResult result)
            {
                mDialog.dismiss();
                populateFileList(result.getEntries());
            }

            @Override
            public void onError(Exception e)
            {
                mDialog.dismiss();
                dropBoxListener.onGetDropBoxFileListFailed(e.getMessage());
            }
        }).execute(path);
    }

    /**
     * Folders are always kept. Files are kept only when their MIME type is PDF or Word or, failing
     * that, when the extension is pdf or docx. Kept files are labelled "PDF" or "DOC", and that
     * label travels with a later download. The listener gets a single call with fileInfoList after
     * the loop.
     */
    private void populateFileList(List<Metadata> metaData)
    {
        for (int i = 0; i < metaData.size(); i++)
        {
            Metadata md = metaData.get(i);
            FileInfo fInfo = new FileInfo();

            if (md instanceof FileMetadata)
            {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // For "a.b.pdf" this yields "pdf"; a name with no dot gives lastIndexOf -1, so the
                // whole name becomes the extension.
                String extension = md.getName().substring(md.getName().lastIndexOf(".") + 1);
                String type = mime.getMimeTypeFromExtension(extension);

                fInfo.csFileName = md.getName();
                fInfo.fileDate = ((FileMetadata) md).getClientModified();
                fInfo.nFileSize = ((FileMetadata) md).getSize();
                // The lower-cased path plus the revision identify the exact file version that
                // DownloadDropBox fetches.
                fInfo.csFilePath = ((FileMetadata) md).getPathLower();
                fInfo.csVersoin = ((FileMetadata) md).getRev();
                fInfo.isDir = false;

                if (type != null
                        && (type.equalsIgnoreCase("application/pdf")
                        || type.equalsIgnoreCase("application/msword")))
                {
                    fInfo.csFileExtension = type.equalsIgnoreCase("application/pdf") ? "PDF" : "DOC";
                    fileInfoList.add(fInfo);
                }
                else if (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("docx"))
                {
                    fInfo.csFileExtension = extension.equalsIgnoreCase("pdf") ? "PDF" : "DOC";
                    fileInfoList.add(fInfo);
                }
            }
            else if (md instanceof FolderMetadata)
            {
                fInfo.csFileName = md.getName();
                // Folder entries get an id and a path but no date, size or revision.
                fInfo.csFolderID = ((FolderMetadata) md).getId();
                fInfo.csFilePath = ((FolderMetadata) md).getPathLower();
                fInfo.isDir = true;

                fileInfoList.add(fInfo);
            }
        }

        dropBoxListener.onGetDropBoxFileList(fileInfoList);
    }

    /**
     * Parses a weekday, day, month, year, time and zone string using the device's default locale
     * for day and month names. On a parse failure it logs the error and returns null.
     */
    public Date GetDateFromString(String inputDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzzz");
        Date formattedDate = null;
        try
        {
            formattedDate = sdf.parse(inputDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Downloads one file into the app cache and reports its local path. The dialog is shown from
     * the constructor, so the task must be created on the UI thread, and the user cannot dismiss
     * it.
     */
    public class DownloadDropBox extends AsyncTask<Void, Long, Boolean>
    {
        private DbxClientV2 mDbxClient;
        private Context mContext;
        private final ProgressDialog mDialog;
        private String mErrorMsg;
        private boolean mCanceled;
        private Long mFileLen;
        private FileOutputStream mFos;
        private String cachePath;

        private FileInfo fileInfo;

        public DownloadDropBox(Context context, FileInfo fInfo)
        {
            // The application context serves the background cache lookup, while the dialog needs
            // the caller's context.
            mContext = context.getApplicationContext();
            mDbxClient = DropboxClientFactory.getClient();
            fileInfo = fInfo;

            mDialog = new ProgressDialog(context);
            mDialog.setMessage(mContext.getResources().getString(R.string.id_loading));
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // The cache file is named by the Dropbox name alone, so a later download of a
                // same-named file replaces the earlier one.
                cachePath = mContext.getCacheDir().getAbsolutePath() + "/" + fileInfo.csFileName;

                // try-with-resources closes the file even when the download throws. Dropbox and
                // I/O errors both become false, with their message kept for onPostExecute.
                try (OutputStream outputStream = new FileOutputStream(new File(cachePath)))
                {
                    mDbxClient.files().download(fileInfo.csFilePath, fileInfo.csVersoin).download(outputStream);
                }

                return true;
            }
            catch (DbxException e)
            {
                mErrorMsg = e.getMessage();
                return false;
            }
            catch (IOException e)
            {
                mErrorMsg = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Long... progress)
        {
            long percentage = (int) ((progress[0] / (float) mFileLen) * 100);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mDialog.dismiss();

            if (result)
            {
                // The path points into the cache directory; the extension is the "PDF" or "DOC"
                // label set in populateFileList.
                dropBoxListener.onFileDownloadFromDropBox(cachePath, fileInfo.csFileExtension);
            }
            else
            {
                // A failure is reported only when a non-empty message was recorded.
                if (mErrorMsg.length() > 0)
                    dropBoxListener.onFileDownloadFromDropBoxFailed(mErrorMsg);
            }
        }
    }

    public void downloadFile(FileInfo fInfo)
    {
        // Creating the task shows its dialog at once; execute then runs the download in the
        // background.
        DownloadDropBox dp = new DownloadDropBox(myContext, fInfo);
        dp.execute();
    }

    private void showToast(String msgStr)
    {
        Toast.makeText(myContext, msgStr, Toast.LENGTH_LONG).show();
    }

    /**
     * Each callback fires after the related progress dialog has been dismissed.
     */
    public interface DropBoxListener extends EventListener
    {
        void onGetDropBoxFileList(ArrayList<FileInfo> fileInfoList);

        void onGetDropBoxFileListFailed(String error);

        void onFileDownloadFromDropBox(String fileName, String fileExtension);

        void onFileDownloadFromDropBoxFailed(String error);
    }

    public void setListener(DropBoxListener listener)
    {
        dropBoxListener = listener;
    }
}
