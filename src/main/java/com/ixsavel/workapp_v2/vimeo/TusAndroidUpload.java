/*
 * Builds a tus upload from an Android content URI. It reads the item's byte size and display name
 * through the ContentResolver, opens the content as the upload's input stream, and derives a
 * fingerprint and filename metadata from those values. The constructor either sets all four or
 * throws FileNotFoundException, which happens when the query yields no cursor or no row.
 */
package com.ixsavel.workapp_v2.vimeo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ixsavel.workapp_v2.tus.java.client.TusUpload;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class TusAndroidUpload extends TusUpload {

    public TusAndroidUpload(Uri uri, Context context) throws FileNotFoundException {
        Cursor cursor = context.getContentResolver().query(uri, new String[] {
                OpenableColumns.SIZE,
                OpenableColumns.DISPLAY_NAME
        }, null, null, null);

        if (cursor == null) throw new FileNotFoundException();

        try {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            // An empty result means the URI names nothing; moveToFirst also positions the cursor
            // on the single row read below.
            if (!cursor.moveToFirst()) throw new FileNotFoundException();

            long size = cursor.getLong(sizeIndex);
            String name = cursor.getString(nameIndex);

            this.setSize(size);
            this.setInputStream(context.getContentResolver().openInputStream(uri));
            // The fingerprint joins the URI string and the size, e.g. URI string U with 1048576
            // bytes gives "U-1048576", so the same URI with a changed size gets a new key.
            this.setFingerprint(String.format("%s-%d", uri.toString(), size));
            Map<String, String> metadata = new HashMap<>();
            metadata.put("filename", name);
            this.setMetadata(metadata);
        } finally {
            // Closing in finally releases the cursor even when moveToFirst fails or
            // openInputStream throws.
            cursor.close();
        }
    }
}
