/*
 * Extends the platform media controller with a 30dp full-screen button and auto-hiding.
 * setAnchorView adds the button, whose clicks go to the registered FullScreenListener. Each time
 * the controller is made visible, any pending hide is cancelled and a new one is posted to run
 * after timeOut milliseconds. The back key hides the controller, and when it arrives through
 * dispatchKeyEvent it is also passed to the hosting Activity.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;

import java.util.EventListener;

/**
 * This class is used to add Auto Hide feature on Media Controller.
 */
public class FullScreenMediaController extends MediaController {
    private Context context;
    /**
     * Auto-hide delay in milliseconds. It is read when the hide is posted, so a new value applies
     * from the next start.
     */
    private int timeOut = 3000;
    /**
     * Created with the no-argument constructor, so hides run on the looper of the thread that
     * built the controller.
     */
    Handler timeOutHandler = new Handler();
    private FullScreenListener fullScreenListener;

    public FullScreenMediaController(Context context) {
        super(context);
        this.context = context;
    }

    public FullScreenMediaController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public FullScreenMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        this.context = context;
    }

    @Override
    public void setAnchorView(View view) {
        // The button is added after super.setAnchorView so it sits on top of the controller's own
        // layout. It is placed at the end, vertically centred, with 5dp right and bottom margins.
        super.setAnchorView(view);

        ImageButton ImageButton = new ImageButton(context);
        ImageButton.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.fullscreen, context));
        ImageButton.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(CommonMethods.dpToPx(30, context), CommonMethods.dpToPx(30, context));

        frameParams.rightMargin = CommonMethods.dpToPx(5, context);
        frameParams.bottomMargin = CommonMethods.dpToPx(5, context);

        frameParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;


        ImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks are ignored until a listener is set.
                if (fullScreenListener != null)
                    fullScreenListener.onFullScreenClicked();

            }
        });

        addView(ImageButton, frameParams);
    }

    public void setFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public interface FullScreenListener extends EventListener {
        void onFullScreenClicked();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setVisibility(int visibility) {
        // Restarting with clearPrevious true ensures that repeated showings leave only one pending
        // hide. The posted runnable calls this method with GONE, so it does not schedule another
        // hide.
        if (visibility == View.VISIBLE) {
            startMediaControllerTimeOut(true);
        }
        super.setVisibility(visibility);
    }

    /**
     * method to set the timeout duration for auto hide controller
     *
     * @param duration the mediaController visibility timeout duration in ms.
     */
    public void setShowTimeDuration(int duration) {
        this.timeOut = duration;
    }

    /**
     * method to start timeout for auto hide controller
     */
    public void startMediaControllerTimeOut(boolean clearPrevious) {
        if (clearPrevious) {
            // Passing null removes every callback and message queued on this handler, not only the
            // hide runnable.
            timeOutHandler.removeCallbacksAndMessages(null);
        }
        timeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, timeOut);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
            ((Activity) context).onBackPressed();
            Logger.errorLog("Media", "Back Pressed Dispatch");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void hide() {
        // Setting GONE first keeps the view hidden even before the superclass hide takes effect.
        setVisibility(GONE);
        super.hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back arriving here only hides the controller; unlike dispatchKeyEvent, it does not call
        // onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
            Logger.errorLog("Media", "Back Pressed KeyDown");
        }
        return super.onKeyDown(keyCode, event);

    }
}
