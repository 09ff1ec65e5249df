/*
 * Stand-in for Google+ sharing (com.google.android.gms:play-services-plus), which no registry serves:
 * the builder makes a plain ACTION_SEND intent from the type, text and content URL given, so any app that
 * shares text can take it.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String text;
        private Uri contentUrl;

        public Builder(Context context) {
            // The Google+ app is gone, so the intent names no package and needs nothing from the context.
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        /**
         * The text and the URL go together in EXTRA_TEXT, the URL on its own line after the text.
         */
        public Intent getIntent() {
            String shareText = text != null ? text : "";
            if (contentUrl != null) {
                shareText = shareText.length() > 0 ? shareText + "\n" + contentUrl : contentUrl.toString();
            }
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            return intent;
        }
    }
}
