/*
 * Stand-in for androidx.emoji:emoji (EmojiCompat), which no registry serves: the served
 * androidx.emoji2:emoji2 does the work, this class only hands its config on to emoji2's EmojiCompat.
 */
package androidx.emoji.text;

public final class EmojiCompat {

    private EmojiCompat() {
    }

    /**
     * Initialises emoji2's EmojiCompat with the emoji2 config this config wraps.
     */
    public static void init(Config config) {
        androidx.emoji2.text.EmojiCompat.init(config.emoji2Config);
    }

    /**
     * Wraps an emoji2 config; setters pass straight through to it.
     */
    public abstract static class Config {
        final androidx.emoji2.text.EmojiCompat.Config emoji2Config;

        Config(androidx.emoji2.text.EmojiCompat.Config emoji2Config) {
            this.emoji2Config = emoji2Config;
        }

        public Config setReplaceAll(boolean replaceAll) {
            emoji2Config.setReplaceAll(replaceAll);
            return this;
        }
    }
}
