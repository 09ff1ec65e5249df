/*
 * A video view that mutes and unmutes through the MediaPlayer captured when playback is prepared.
 * Taps are consumed without any default handling.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

public class MutableVideoView extends VideoView implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private float volume = 50.0f;
    private MediaPlayer mediaPlayer;

    public MutableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);

    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Storing the prepared player here means mute and unmute only work after preparation,
        // because setVolume uses this field.
        mediaPlayer = mp;
    }

    public void mute() {
        this.setVolume(0);
    }

    public void unmute() {
        this.setVolume(100);
    }

    // Maps a 0-100 level onto a logarithmic volume scale
    private void setVolume(int level) {
        final int max = 100;
        final double numerator = max - level > 0 ? Math.log(max - level) : 0;
        final float volume = (float) (1 - (numerator / Math.log(max)));
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Reads the device music-stream volume from AudioManager, which is separate from the
     * per-player level set by mute and unmute.
     */
    public int getMediaPlayerVolume(Context _context) {
        AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        return streamVolume;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling super, so every touch is consumed and VideoView's own touch
        // handling is skipped.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
