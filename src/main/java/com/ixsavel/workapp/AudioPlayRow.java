package com.ixsavel.workapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp_v2.message.classes.AppMessage;

import java.io.File;
import java.io.IOException;

/**
 * Voice message in a row of the v1 chat list (ViewMessagesActivity.ConversationAdapter). It fills
 * the row's audio_layout with the play button, seek bar and duration of the audio cell and plays
 * the downloaded copy of the message. The MediaPlayer is created on the first tap and released
 * again when playback completes or the row leaves the window, as when the chat closes.
 */
public class AudioPlayRow {

    private final Context myContext;
    private final AppMessage appMessage;
    private final View messageView;

    ImageView imageAudioPlay;
    SeekBar audioSeekBar;
    TextView textDuration;

    MediaPlayer audioPlayer = null;
    String csChatID = "";

    private final Handler progressHandler = new Handler();

    public AudioPlayRow(Context context, AppMessage appMessage, View messageView) {
        myContext = context;
        this.appMessage = appMessage;
        this.messageView = messageView;
    }

    /**
     * Adds the audio cell to the row and wires its button. The chat ID locates the local copy of
     * the audio file, which the adapter has already asked to download.
     */
    public void initAudioPlayRow(String csChatID) {
        this.csChatID = csChatID;

        RelativeLayout audioLayout = (RelativeLayout) messageView.findViewById(R.id.audio_layout);
        View audioView = LayoutInflater.from(myContext).inflate(appMessage.isOwner ? R.layout.msg_my_audio_cell : R.layout.msg_other_audio_cell, audioLayout, false);
        audioLayout.addView(audioView);

        imageAudioPlay = (ImageView) audioView.findViewById(R.id.imageAudioPlay);
        audioSeekBar = (SeekBar) audioView.findViewById(R.id.audioSeekBar);
        textDuration = (TextView) audioView.findViewById(R.id.textDuration);

        showPlayIcon(true);
        // The stored length is shown until playback starts.
        updateDurationText(appMessage.documentInfo.nDuration);

        // One tap pauses a playing player, resumes a paused one, or starts a new one.
        imageAudioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    showPlayIcon(true);
                } else if (audioPlayer != null) {
                    audioPlayer.start();
                    showPlayIcon(false);
                    progressHandler.post(progressUpdater);
                } else {
                    playAudio();
                }
            }
        });

        // Seeking happens when the thumb is released; the bar's maximum is the duration in ms.
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioPlayer != null) {
                    audioPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        // A playing or paused player is let go with its row, so it neither plays on after the
        // chat closes nor stays held.
        messageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                releasePlayer();
            }
        });
    }

    /**
     * Stops the progress updates and lets the player go, if there is one; the next tap builds a
     * fresh player.
     */
    private void releasePlayer() {
        progressHandler.removeCallbacks(progressUpdater);
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Plays the local copy. While it is still downloading, the user is told so, as for videos.
     */
    private void playAudio() {
        File audioFile = new File(CommonMethods.getLocalFilePath(appMessage.documentInfo.csDocumentURL, csChatID, true));
        if (!audioFile.exists()) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_download_in_progress), myContext);
            return;
        }
        try {
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(audioFile.getAbsolutePath());
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                    audioSeekBar.setProgress(0);
                    updateDurationText(appMessage.documentInfo.nDuration);
                    showPlayIcon(true);
                }
            });
            audioPlayer.prepare();
            audioSeekBar.setMax(audioPlayer.getDuration());
            audioSeekBar.setProgress(0);
            audioPlayer.start();
            showPlayIcon(false);
            progressHandler.post(progressUpdater);
        } catch (IOException e) {
            Log.e(AppConstants.TAG, "prepare() failed");
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Moves the seek bar and the seconds shown every 100 ms while the player is playing.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
                updateDurationText(audioPlayer.getCurrentPosition() / 1000);
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Own messages use the white icons, others the gray ones.
     */
    private void showPlayIcon(boolean bPlay) {
        int drawableResId;
        if (appMessage.isOwner)
            drawableResId = bPlay ? R.drawable.play_audio_white : R.drawable.audio_pause_white;
        else
            drawableResId = bPlay ? R.drawable.play_audio_gray : R.drawable.audio_pause_grey;
        imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(drawableResId, myContext));
    }

    /**
     * Seconds as "MM:SS", e.g. 7 gives "00:07", 42 gives "00:42" and 75 gives "01:15".
     */
    private void updateDurationText(int nDurationInSec) {
        textDuration.setText(CommonMethods.getDurationText(nDurationInSec));
    }
}
