package com.ixsavel.workapp_v2.vimeo.videoStream;

/**
 * Vimeo Video Parser response listener
 */
public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    /**
     * Called instead of onSuccess when extraction fails, with the cause.
     */
    void onFailure(Throwable t);
}
