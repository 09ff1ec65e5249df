package com.ixsavel.workapp_v2.tus.java.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * tus client for uploads read from a file on disk. Each uploader opens the file afresh, so an
 * attempt retried by TusExecutor starts from a new stream at the offset the server holds.
 */
public class TusFile {

    /**
     * An upload whose bytes are read from the file at path.
     */
    public static class TusFileUpload extends TusUpload {
        private final String path;

        protected TusFileUpload(String path) {
            this.path = path;
        }

        @Override
        TusInputStream openInput() throws IOException {
            return new TusInputStream(new FileInputStream(path));
        }
    }

    /**
     * File upload whose size and display name come from the provider's openable columns of a
     * content Uri (first row only); the fingerprint is "uri-size", as in TusAndroidUpload.
     */
    public static class TusFileAndroidUpload extends TusFileUpload {

        public TusFileAndroidUpload(Uri uri, String path, Context context) throws FileNotFoundException {
            super(path);
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    OpenableColumns.SIZE,
                    OpenableColumns.DISPLAY_NAME
            }, null, null, null);

            // A provider that returns no cursor is treated the same as a missing file.
            if (cursor == null) throw new FileNotFoundException();

            if (!cursor.moveToFirst()) {
                cursor.close();
                throw new FileNotFoundException();
            }
            long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            cursor.close();

            this.setSize(size);
            this.setFingerprint(String.format("%s-%d", uri.toString(), size));
            Map<String, String> metadata = new HashMap<>();
            metadata.put("filename", name);
            this.setMetadata(metadata);
        }
    }

    /**
     * Uploader over a freshly opened stream of the file.
     */
    public static class TusFileUploader extends TusUploader {

        TusFileUploader(TusFileUpload upload, URL uploadURL, long offset) throws IOException {
            super(upload, uploadURL, offset);
        }
    }

    /**
     * Starts or resumes uploads: HEAD on an upload URL gives the offset to resume from, and a
     * POST with Upload-Length to the creation URL makes a new upload when the URL is gone.
     */
    public static class TusFileClient {
        private URL uploadCreationURL;
        private TusURLStore urlStore;

        public void setUploadCreationURL(URL uploadCreationURL) {
            this.uploadCreationURL = uploadCreationURL;
        }

        /**
         * Each upload URL begun or resumed is then kept in the store under the upload's
         * fingerprint.
         */
        public void enableResuming(TusURLStore urlStore) {
            this.urlStore = urlStore;
        }

        /**
         * Resumes at uploadURL from the offset the server reports; if the server no longer knows
         * the URL (404, 410 or 403) a new upload is created instead.
         */
        public TusFileUploader beginOrResumeUploadFromURL(TusFileUpload upload, URL uploadURL) throws ProtocolException, IOException {
            HttpURLConnection connection = (HttpURLConnection) uploadURL.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setRequestProperty("Tus-Resumable", TusUploader.TUS_VERSION);
            int responseCode = connection.getResponseCode();

            if (responseCode == 404 || responseCode == 410 || responseCode == 403) {
                return createUpload(upload);
            }
            if (responseCode < 200 || responseCode > 299) {
                throw new ProtocolException("unexpected status code (" + responseCode + ") while resuming upload", connection);
            }
            String offset = connection.getHeaderField("Upload-Offset");
            if (offset == null) {
                throw new ProtocolException("missing upload offset in response for resuming upload", connection);
            }
            connection.disconnect();

            storeURL(upload, uploadURL);
            return new TusFileUploader(upload, uploadURL, Long.parseLong(offset));
        }

        private TusFileUploader createUpload(TusFileUpload upload) throws ProtocolException, IOException {
            HttpURLConnection connection = (HttpURLConnection) uploadCreationURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Tus-Resumable", TusUploader.TUS_VERSION);
            connection.setRequestProperty("Upload-Length", Long.toString(upload.getSize()));
            String metadata = upload.getEncodedMetadata();
            if (metadata.length() > 0) {
                connection.setRequestProperty("Upload-Metadata", metadata);
            }
            // The creation request has no body.
            connection.setFixedLengthStreamingMode(0);
            connection.setDoOutput(true);
            connection.getOutputStream().close();

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new ProtocolException("unexpected status code (" + responseCode + ") while creating upload", connection);
            }
            String location = connection.getHeaderField("Location");
            if (location == null || location.length() == 0) {
                throw new ProtocolException("missing upload URL in response for creating upload", connection);
            }
            connection.disconnect();

            // Location may be relative to the creation URL.
            URL uploadURL = new URL(uploadCreationURL, location);
            storeURL(upload, uploadURL);
            return new TusFileUploader(upload, uploadURL, 0);
        }

        private void storeURL(TusFileUpload upload, URL uploadURL) {
            if (urlStore != null) {
                urlStore.set(upload.getFingerprint(), uploadURL);
            }
        }
    }
}
