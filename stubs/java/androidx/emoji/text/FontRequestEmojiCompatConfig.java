/*
 * Stand-in for androidx.emoji:emoji (FontRequestEmojiCompatConfig), which no registry serves: it wraps
 * the served androidx.emoji2.text.FontRequestEmojiCompatConfig, which loads the downloadable emoji font.
 */
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        super(new androidx.emoji2.text.FontRequestEmojiCompatConfig(context, request));
    }
}
