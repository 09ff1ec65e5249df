/*
 * Plays a video whose address arrives in the "video_url" intent extra. On create it picks a Holo
 * theme on builds below Lollipop and loads the layout. It then attaches a media controller to the
 * VideoView, hands it the parsed URI and starts playback once the player reports it is prepared.
 * If the extra is missing or empty, no player is set up and the screen stays idle.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;

public class VideoActivity extends Activity {
	
	String csVideoURL = "";
	VideoView videoview;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be set before super.onCreate and setContentView, so that the inflated
		// layout picks it up.
		if (CommonMethods.isBuildBelowLollipop())
		{
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			csVideoURL = getIntent().getStringExtra("video_url");
		}

		// getStringExtra returns null when the key is absent even if other extras exist, so both
		// null and empty skip all player setup.
		if (csVideoURL != null && csVideoURL.length() > 0)
		{
			Log.e(AppConstants.TAG, "csVideoURL = "+csVideoURL);
			
			videoview = (VideoView) findViewById(R.id.VideoView);
			try {
				MediaController mediacontroller = new MediaController(VideoActivity.this);
				mediacontroller.setAnchorView(videoview);
				// set the uri of the video to be played
				Uri uri = Uri.parse(csVideoURL);
				videoview.setMediaController(mediacontroller);
				videoview.setVideoURI(uri);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			videoview.requestFocus();
			videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					// start playback once the video is ready
					videoview.start();
				}
			});

		}

	
	}

}
