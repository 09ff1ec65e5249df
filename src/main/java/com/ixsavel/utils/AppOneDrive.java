/*
 * Lists a OneDrive folder and downloads files from it into the app cache directory.
 * getAllFilesFromOneDrive asks the lazily built OneDrive service for an item with its children and
 * their thumbnails expanded. The callback reads the raw JSON body, parseJson turns the children
 * into FileInfo entries (folders plus pdf, doc and docx files), and the result goes to the
 * OneDriveListener. downloadFile runs an AsyncTask that fetches a download URL into the cache and
 * reports the stored path or a failure, so the listener must be set through setOneDriveListener
 * before either call.
 */
package com.ixsavel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.onedriveaccess.IOneDriveService;
import com.microsoft.onedriveaccess.ODConnection;
import com.microsoft.onedriveaccess.model.Item;
import com.microsoft.services.msa.LiveConnectSession;
import com.ixsavel.classes.FileInfo;
import com.ixsavel.workapp.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppOneDrive {

    Context myContext;
    LiveConnectSession mAuthSession;
    private IOneDriveService mODConnection;

    /**
     * Expand value that makes one item request also return its children, each with thumbnails,
     * plus the item's own thumbnails.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS =
            "children(expand=thumbnails),thumbnails";
    private static final String EXPAND_QUERY_OPTION_NAME =
            "expand";


    /**
     * Query options sent with every item request; filled once in the constructor.
     */
    private final Map<String, String> mQueryOptions;

    public AppOneDrive(Context context, LiveConnectSession liveConnectSession) {
        mQueryOptions = new HashMap<String,String>();
        this.myContext = context;
        this.mAuthSession = liveConnectSession;
        mQueryOptions.put(EXPAND_QUERY_OPTION_NAME, EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS);

    }

    /**
     * Starts an asynchronous fetch of itemId with the expand options, and results arrive in the
     * callback from getItemCallback. Throws RuntimeException at once if there is no auth session.
     */
    public void getAllFilesFromOneDrive(String itemId){
        IOneDriveService oDrive = getOneDriveService();
        Callback<Item> itemCallback = getItemCallback();
        oDrive.getItemId(itemId,mQueryOptions, itemCallback);
    }

    private Callback<Item> getItemCallback() {
        return new DefaultCallback<Item>(myContext) {
            @Override
            public void success(Item item, Response response) {
                // The typed Item is ignored, and fields are read from the raw JSON body. On any
                // exception a log line is written and failure is reported to the listener.
                try {
                    final StringBuilder sb = new StringBuilder();
                    // The body is read line by line and joined without line breaks, which JSON
                    // parsing tolerates.
                    InputStreamReader reader = new InputStreamReader(response.getBody().in());
                    BufferedReader br = new BufferedReader(reader);
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    JSONObject json = new JSONObject(sb.toString());
                    ArrayList<FileInfo> fileInfoList = parseJson(json);
                    oneDriveListener.onGetOneDriveFileList(fileInfoList);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Unable to parse the response body to json");
                    oneDriveListener.onGetOneDriveFileListFailed(e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                oneDriveListener.onGetOneDriveFileListFailed(error.getMessage());

            }
        };
    }

    /**
     * Builds one FileInfo for each kept child of the "children" array. A child with a "file" facet
     * is a file whose type is the text after the last dot, kept only when it is pdf, doc or docx
     * in any letter case. A child without that facet is treated as a folder of type "Folder". On a
     * JSONException the listener gets a failure, and the entries parsed so far are still returned.
     */
    private ArrayList<FileInfo> parseJson(JSONObject json) {
        ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
        // get the json array
        try {
            JSONArray arr = json.getJSONArray("children");

            for (int i = 0; i < arr.length(); i++) {
                //first get the json obj at i from the json arr
                JSONObject obj = arr.getJSONObject(i);

                //second, from json obj, get the item properties
                String id = obj.getString("id");
                String name = obj.getString("name");
                long size = obj.getLong("size");
                String type; Date lastModified;
                int childCount = 0;
                boolean isFolder = true;
                JSONObject objFile = obj.optJSONObject("file");
                if (objFile != null){
                    // Example: "notes.v2.DOCX" gives "DOCX", which passes the case-insensitive
                    // check. A name with no dot gives lastIndexOf -1, so substring(0) makes the
                    // whole name the type, and the child is skipped unless the name is itself pdf,
                    // doc or docx.
                    type = name.substring(name.lastIndexOf(".")+1);
                    if (!type.equalsIgnoreCase("pdf") && !type.equalsIgnoreCase("doc") && !type.equalsIgnoreCase("docx")){
                        continue;
                    }
                    isFolder = false;
                }else{
                    type = "Folder";
                }

              // optString yields an empty string when the child has no download URL.
              String csDownloadURL = obj.optString("@content.downloadUrl");

                JSONArray jsonArrayThumbs = obj.optJSONArray("thumbnails");
                if (jsonArrayThumbs != null && jsonArrayThumbs.length()>0) {
                    JSONObject  firstElement = jsonArrayThumbs.getJSONObject(0);
                    JSONObject  jsonObjectMedium = firstElement.getJSONObject("medium");
                    String url = jsonObjectMedium.getString("url");
                }

                // Reads the leading date and time as UTC. SimpleDateFormat.parse stops after the
                // pattern, so trailing fractional seconds or a zone suffix are ignored. If parsing
                // fails the current time is kept, and a missing value gives null.
                String csModified = obj.optString("lastModifiedDateTime");
                if (csModified != null && !csModified.isEmpty()){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    lastModified = new Date();
                    try {
                        lastModified = sdf.parse(csModified);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    lastModified = null;
                }


                JSONObject objFolder = obj.optJSONObject("folder");
                if (objFolder != null){
                    // getString also accepts a numeric childCount and returns its text, which
                    // parseInt then converts.
                    String sChildCount = objFolder.getString("childCount");
                    childCount = Integer.parseInt(sChildCount);

                }

                FileInfo fileInfo = new FileInfo(name, csDownloadURL,type,id,lastModified, size, isFolder,childCount);
                fileInfoArrayList.add(fileInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            oneDriveListener.onGetOneDriveFileListFailed(e.getMessage());
        }

        return fileInfoArrayList;
    }

    /**
     * Synchronized so concurrent callers share one service, built from the session on first use
     * and reused afterwards.
     */
    synchronized IOneDriveService getOneDriveService() {
        if (mAuthSession == null) {
            throw new RuntimeException("Not authenticated yet!");
        }
        if (mODConnection == null) {
            final ODConnection connection = new ODConnection(mAuthSession);
            connection.setVerboseLogcatOutput(true);
            mODConnection = connection.getService();
        }

        return mODConnection;
    }

    /**
     * Base Retrofit callback: success must be overridden, and failure logs the status and shows a
     * toast only for HTTP 401. getItemCallback overrides failure without calling this one, so list
     * failures go to the listener without the toast.
     */
    public class DefaultCallback<T> implements Callback<T> {
        public static final String SUCCESS_MUST_BE_IMPLEMENTED =
                "Success must be implemented";

        public DefaultCallback(Context context) {
            mContext = context;
        }

        @Override
        public void success(T t, Response response) {
            throw new RuntimeException(SUCCESS_MUST_BE_IMPLEMENTED);
        }

        @Override
        public void failure(RetrofitError error) {
            if( error != null && error.getResponse() != null ) {
                Log.e(getClass().getSimpleName(),
                        error.getResponse().getStatus() + " " + error.getMessage());

                int status = error.getResponse().getStatus();

                switch(status) {
                    case AUTHENTICATION_FAILURE:
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        // not handled
                }
            }
        }

        private final Context mContext;

        // Error Codes
        private static final int AUTHENTICATION_FAILURE = 401;
    }


    public static interface OneDriveListener {
        void onGetOneDriveFileList(ArrayList<FileInfo> mFileList);
        void onGetOneDriveFileListFailed(String csMsg);
        void onFileDownloadFromOneDrive(String csFilePath,String csFileExtension);
        void onFileDownloadFromOneDriveFailed(String csMsg);

    }


    OneDriveListener oneDriveListener;

    /**
     * Canonical-path containment check: the file must resolve strictly below the folder, so "../x"
     * or the folder itself fails.
     */
    private static boolean isInsideFolder(java.io.File folder, java.io.File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + java.io.File.separator);
    }

    /**
     * Closes c if it is non-null and ignores close errors; closing a stream that is already closed
     * has no effect.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Downloads the URL csFilePath into the cache as fileName on a background thread. Call it on
     * the UI thread, since AsyncTask runs onPreExecute and onPostExecute there.
     */
    public void downloadFile(String csFilePath,String fileName,String csFileExtension){
        new DownloadFileFromURL(csFilePath,fileName,csFileExtension).execute();
    }

    /**
     * The result string is the stored file path, or empty on any failure, and onPostExecute turns
     * it into the listener call.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        String csFilePath;
        String fileName;
        String csFileExtension;

        public DownloadFileFromURL(String csFilePath,String fileName,String csFileExtension){
            this.csFilePath = csFilePath;
            this.fileName = fileName;
            this.csFileExtension = csFileExtension;
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(myContext);
            progressDialog.setMessage(myContext.getResources().getString(R.string.id_loading));
            progressDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            String filePath = "";
            InputStream input = null;
            OutputStream output = null;
            try {
                java.io.File cacheDir = myContext.getCacheDir();
                String targetPath = cacheDir.getAbsolutePath()+"/"+fileName;
                // Rejects file names that resolve outside the cache before any network access.
                if (!isInsideFolder(cacheDir, new java.io.File(targetPath))) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                URL url = new URL(csFilePath);
                URLConnection conection = url.openConnection();
                conection.connect();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                filePath = targetPath;
                output = new FileOutputStream(filePath);

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, including the name check, empties the path, so onPostExecute
                // reports failure with an empty message.
                filePath = "";
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            } finally {
                // Runs on both paths, so the streams are closed even when an exception stops the
                // copy partway.
                closeQuietly(output);
                closeQuietly(input);
            }

            return filePath;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String csFilePath) {
            // dismiss the dialog after the file was downloaded
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (csFilePath.length() > 0){
                oneDriveListener.onFileDownloadFromOneDrive(csFilePath,csFileExtension);
            }
            else{
                oneDriveListener.onFileDownloadFromOneDriveFailed("");
            }


        }

    }

    /**
     * Set before listing or downloading, because the result paths call the listener without a null
     * check.
     */
    public void setOneDriveListener(OneDriveListener listener){
        oneDriveListener = listener;
    }
}
