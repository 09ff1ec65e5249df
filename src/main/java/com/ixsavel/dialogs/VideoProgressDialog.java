/*
 * Shows a full-width, non-cancelable upload progress popup with a bar, a percentage label and a
 * current-of-total video count. Each setter posts its change to the main looper, so it can be
 * called from a background upload thread. The bar's maximum is 100, so setVideoProgress expects a
 * percentage. Back and outside taps cannot close the dialog, so the caller must dismiss it when
 * the upload ends.
 */
package com.ixsavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class VideoProgressDialog extends Dialog {

    private ProgressBar videoProgressBar;
    private TextView textProgressPercentage;
    private TextView textTotalVideos;

    public VideoProgressDialog(Context context) {
        super(context);
        init();
    }

    public VideoProgressDialog(AppCompatActivity context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public VideoProgressDialog(AppCompatActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }


    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.videoprogressdialog, null);
        videoProgressBar = (ProgressBar) view.findViewById(R.id.videoProgressbar);
        textProgressPercentage = view.findViewById(R.id.textProgressPercentage);
        textTotalVideos = (TextView) view.findViewById(R.id.textVideosCount);

        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);
        // A maximum of 100 makes the progress value a percentage; for example, 40 fills two fifths
        // of the bar.
        videoProgressBar.setMax(100);

        // Full screen width, 200 dp tall, centred vertically.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, CommonMethods.dpToPx(200, getContext()));
        getWindow().setGravity(Gravity.CENTER);
        // Back press and outside taps are both disabled, so only an explicit dismiss closes the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setVideoProgress(final int Prgress) {
        // A fresh main-looper Handler per call; posts from one thread run on the main thread in
        // the order they were made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                videoProgressBar.setProgress(Prgress);
            }
        });
    }

    public void setProgressPercentage(final int percentage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Adds a space before the sign, so 45 shows as "45 %".
                textProgressPercentage.setText(percentage + " %");
            }
        });
    }

    /**
     * The arguments appear in reverse order on screen: setVideosCount(5, 2) shows "2/5".
     */
    public void setVideosCount(int totalVideos, int videoInUpload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textTotalVideos.setText(String.valueOf(videoInUpload) + "/" + String.valueOf(totalVideos));
            }
        });
    }
}
