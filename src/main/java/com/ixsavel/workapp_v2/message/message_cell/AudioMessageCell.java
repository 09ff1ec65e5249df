/*
 * Builds the body of an audio chat message on top of the row from MessageBaseCell and plays the
 * clip when the button is tapped. The constructor builds the row. getAudioMessageCell inflates the
 * audio layout into containerLayout, starts a background download when no local copy exists, and
 * wires the play button. The first tap creates a MediaPlayer through playAudio, which prepares
 * asynchronously; onPrepared starts playback and startProgressBar, whose Timer posts to
 * updateUIHandler so the seek bar and time label follow playback. Later taps pause or resume the
 * same player until completion releases it and sets the field to null, so the next tap builds a
 * fresh player.
 */
package com.ixsavel.workapp_v2.message.message_cell;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.services.DownloadFileService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioMessageCell extends MessageBaseCell {

    private final Context myContext;
    private View containerView;
    private final ViewGroup viewGroup;
    private final AppMessage appMessage;

    ImageView imageAudioPlay;
    SeekBar audioSeekBar;
    TextView textDuration;

    View parentMessageCell = null;

    /**
     * Null until the first tap, and again after playback completes or setDataSource fails; the
     * click listener uses null to choose between creating a player and resuming one.
     */
    MediaPlayer audioPlayer = null;
    /**
     * Created by startProgressBar each time a player is prepared, and cancelled on completion.
     */
    Timer myTimer = null;

    /**
     * Clip length in milliseconds, as reported by MediaPlayer.getDuration in onPrepared; zero
     * until then.
     */
    long nDuration = 0;
    /**
     * Last playback position in milliseconds written to the seek bar.
     */
    int nProgressValue = 0;

    public AudioMessageCell(Context context, AppMessage appMessage, ViewGroup parent, Conversation.ChatThreadType chatThreadType, AppContact appContact, boolean isShowProfile, boolean isEditMode) {
        super(context, appMessage, parent, chatThreadType, appContact, isShowProfile, isEditMode);
        myContext = context;
        this.appMessage = appMessage;
        viewGroup = parent;
        // Builds the shared row now, which also assigns containerLayout for non-system messages;
        // getAudioMessageCell relies on that field.
        parentMessageCell = getMessageRow();
    }

    public View getAudioMessageCell() {
        // Compares the signed-in user ID with the sender ID, ignoring case, to pick the sent or
        // received layout.
        if(AppConstants.appContact.csUserID.equalsIgnoreCase(appMessage.csSenderID)) {
            containerView = LayoutInflater.from(myContext).inflate(R.layout.msg_my_audio_cell, viewGroup, false);
        } else {
            containerView = LayoutInflater.from(myContext).inflate(R.layout.msg_other_audio_cell, viewGroup, false);
        }

        imageAudioPlay = containerView.findViewById(R.id.imageAudioPlay);
        audioSeekBar = containerView.findViewById(R.id.audioSeekBar);
        textDuration = containerView.findViewById(R.id.textDuration);

        // The local path is derived from the document URL and the thread ID, with the contact-file
        // flag set. A missing file starts a download, but the cell is still built, and playback
        // then falls back to the URL.
        File file = new File(CommonMethods.getLocalFilePath(myContext,appMessage.documentInfo.csDocumentURL,appMessage.csThreadID,true));
        if (!file.exists()) {
            DownloadFileFromURL(appMessage.documentInfo.csDocumentURL, true);
        }

        initAudioPlayer();
        // Shows the stored duration before playback; during playback the handler replaces it with
        // the current position in seconds.
        updateDurationText(appMessage.documentInfo.nDuration);

        containerLayout.addView(containerView);
        containerLayout.setVisibility(View.VISIBLE);
        return parentMessageCell;
    }

    /**
     * Returns the absolute local path when the file is present. Otherwise it hands the download to
     * DownloadFileService and returns an empty string, so an empty result means the file is not
     * ready yet. Parent directories are created first so the service can write to the target path.
     */
    public String DownloadFileFromURL(String downloadUrl, boolean isContactFile) {

        File f = new File(CommonMethods.getLocalFilePath(myContext,downloadUrl,appMessage.csThreadID,isContactFile));

        if (!f.exists()) {

            f.getParentFile().mkdirs();

            //call download service
            Intent intent_service = new Intent(myContext, DownloadFileService.class);
            intent_service.putExtra("fileURL", downloadUrl);
            intent_service.putExtra("downloadPath", f.getAbsoluteFile().toString());
            myContext.startService(intent_service);

            return "";
        } else {
            return f.getAbsoluteFile().toString();
        }
    }

    public void initAudioPlayer() {
        imageAudioPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses only when a player exists and is playing; a paused or absent player falls
                // through to the start branch.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    //Pause Player Here
                    audioPlayer.pause();
                    if(appMessage.isOwner)
                        imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.play_audio_white, myContext));
                    else
                        imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.play_audio_gray, myContext));

                } else {
                    //Start Player Here
                    if(audioPlayer == null){
                        playAudio();
                        // playAudio sets the player back to null when setDataSource throws, so in
                        // that case the icon keeps the play image.
                        if (audioPlayer == null) return;
                        if(appMessage.isOwner)
                            imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.audio_pause_white, myContext));
                        else
                            imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.audio_pause_grey, myContext));
                    }else{
                        // Resumes a paused player from its current position; preparation is not
                        // repeated.
                        audioPlayer.start();
                        if(appMessage.isOwner)
                            imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.audio_pause_white, myContext));
                        else
                            imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.audio_pause_grey, myContext));
                    }
                }
            }
        });
    }
    public void playAudio(){
        try {
            // A new player is created on each call and left preparing. Playback starts in
            // onPrepared, so the tap handler returns before any audio plays.
            audioPlayer = new MediaPlayer();
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The duration must be read before startProgressBar, which sizes the seek bar
                    // from it.
                    nDuration = mp.getDuration();
                    audioPlayer.start();
                    startProgressBar();
                }
            });
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stops the progress ticks before the player is released; the handler reads
                    // the player only while the field is not null.
                    if (myTimer != null) myTimer.cancel();
                    audioPlayer.reset();
                    audioPlayer.release();
                    // Clearing the field makes the next tap build a fresh player through
                    // playAudio.
                    audioPlayer = null;
                    if(appMessage.isOwner)
                        imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.play_audio_white, myContext));
                    else
                        imageAudioPlay.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.play_audio_gray, myContext));
                }
            });

            // Prefer the downloaded copy, fall back to streaming from the URL
            String local_file = CommonMethods.getFileNameFromPath(appMessage.documentInfo.csDocumentURL);
            String res_path = CommonMethods.getLocalPathOfFile(myContext, local_file, appMessage.csThreadID, true);
            File file = new File(res_path);
            if (file.exists())
                audioPlayer.setDataSource(file.getAbsolutePath());
            else
                audioPlayer.setDataSource(appMessage.documentInfo.csDocumentURL);
            // Prepared off the UI thread, since the source may be a stream. An IOException from
            // setDataSource is logged and the player is released.
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(AppConstants.TAG, "prepare() failed");
            audioPlayer.release();
            audioPlayer = null;
        }
    }
    public void startProgressBar() {
        // The first tick waits one hundredth of the duration. For example, a 30000 ms clip waits
        // 300 ms before its first progress update.
        int nProgressTime = (int) (nDuration / 100);
        // Seek bar units are milliseconds, matching getCurrentPosition and seekTo.
        audioSeekBar.setMax((int) nDuration);
        audioSeekBar.setProgress(0);

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Log.e(AppConstants.TAG, "Seek Progress =  " + seekBar.getProgress());
                if (audioPlayer != null) {
                    // Playback seeks only when the user releases the thumb; dragging alone does
                    // not move playback.
                    audioPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it hands the view update to the
                // handler instead of touching views here.
                updateUIHandler.sendEmptyMessage(0);
            }
        }, nProgressTime, 100);// every 100 ms, post a progress update
    }

    //Updates playback progress on the handler's thread
    Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is a field built with the no-argument Handler constructor, so its
            // messages run on the looper of the thread that created the cell. For example, a
            // position of 12345 ms sets the progress to 12345 and the label to 12 seconds.
            if (audioPlayer != null) {
                nProgressValue = audioPlayer.getCurrentPosition();
                int nDurationInSec = audioPlayer.getCurrentPosition() / 1000;
                updateDurationText(nDurationInSec);
                audioSeekBar.setProgress(nProgressValue);
                Log.e(AppConstants.TAG, "nProgressValue  = " + nProgressValue);
            }
        }
    };

    /**
     * Formats seconds as "MM:SS", with leading zeros under 10: 7 gives "00:07", 42 gives
     * "00:42" and 75 gives "01:15".
     */
    public void updateDurationText(int nDurationInSec){
        String csDuration = CommonMethods.getDurationText(nDurationInSec);

        Log.e(AppConstants.TAG, "csDuration  = " + csDuration);

        textDuration.setText(csDuration);
    }
}
