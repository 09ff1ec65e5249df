/*
 * Gives RecyclerView rows a horizontal swipe. On down, onInterceptTouchEvent records the touched
 * row. It claims the gesture once a mostly horizontal move past the touch slop is allowed by the
 * SwipeListener. From then on onTouchEvent moves the row's sliding view and, on release, passes it
 * to settleRevealedRow or settleDismissedRow according to nMaxLeftSwipe. The gesture fields live
 * from ACTION_DOWN until resetTracking. mOpenView lasts across gestures and is cleared by a touch
 * on another row, a list drag or recycling of its view.
 */
package com.ixsavel.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;

/**
 * Horizontal swipes on the rows of a RecyclerView. What slides is the row's R.id.foregroundView
 * (the row itself when it has none), over whatever the row keeps behind it.
 * With nMaxLeftSwipe negative a left swipe reveals up to that many pixels (e.g. the trash
 * button): released past half of it the row stays open, otherwise it slides back; a right swipe
 * closes an open row and reports onRightSwipe. With nMaxLeftSwipe 0 a row swiped (or flung) more
 * than half its width is dismissed to that side and reported through onDismissedBySwipeLeft/Right;
 * the listener then removes the item.
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener
{
    /**
     * Duration in ms of every settle, close and dismiss animation.
     */
    private static final long ANIMATION_TIME = 200;

    /**
     * Left limit in pixels, negative; 0 means rows are dismissed instead of opened.
     */
    public int nMaxLeftSwipe = 0;

    private final RecyclerView mRecyclerView;
    private final SwipeListener mSwipeListener;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    /**
     * mDownView holds the sliding view, not the row, and is set only while a gesture is tracked;
     * onTouchEvent ignores events while it is null.
     */
    private View mDownView;
    private int mDownPosition = RecyclerView.NO_POSITION;
    /**
     * mStartTranslation is where the sliding view sat at down, for example 0 for a closed row or
     * nMaxLeftSwipe for an open one.
     */
    private float mDownX, mDownY, mStartTranslation;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    // The row left open in reveal mode.
    private View mOpenView;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener listener)
    {
        mRecyclerView = recyclerView;
        mSwipeListener = listener;
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a clearly fast flick dismisses a row that has
        // moved less than half its width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;

        // Scrolling the list closes the open row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    closeOpenRow();
                }
            }
        });
        // A row view going back to the pool is put back in place, so it is not reused half open.
        recyclerView.addRecyclerListener(new RecyclerView.RecyclerListener()
        {
            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder)
            {
                View slider = getSlidingView(holder.itemView);
                slider.animate().cancel();
                // Cancelling first stops a running animation from moving the view again after it
                // is reset.
                slider.setTranslationX(0);
                if (slider == mOpenView)
                {
                    mOpenView = null;
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
    {
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts from clean state, and a tracker left from an unfinished
                // gesture is recycled.
                resetTracking();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                View slider = child != null ? getSlidingView(child) : null;
                // Touching another row or empty space closes the open row; touching the open row
                // itself leaves it open so it can be swiped closed.
                if (mOpenView != null && mOpenView != slider)
                {
                    closeOpenRow();
                }
                if (child != null)
                {
                    mDownView = slider;
                    // This can be NO_POSITION, and then ACTION_MOVE never starts a swipe.
                    mDownPosition = rv.getChildAdapterPosition(child);
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mStartTranslation = slider.getTranslationX();
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(e);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Once mSwiping is true the rest of the gesture goes to onTouchEvent, because this
                // method returned true.
                if (mDownView == null || mDownPosition == RecyclerView.NO_POSITION || mSwiping)
                {
                    break;
                }
                mVelocityTracker.addMovement(e);
                float deltaX = e.getX() - mDownX;
                float deltaY = e.getY() - mDownY;
                // The sideways distance must pass the slop and be more than twice the vertical
                // one, so a move of 30 px sideways and 20 px down is left to the list.
                if (Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(deltaY) * 2)
                {
                    boolean toLeft = deltaX < 0;
                    boolean allowed = toLeft ? mSwipeListener.canSwipeLeft(mDownPosition)
                            : mSwipeListener.canSwipeRight(mDownPosition);
                    // In reveal mode a closed row has nothing to move back to the right.
                    if (allowed && !toLeft && nMaxLeftSwipe < 0 && mStartTranslation >= 0)
                    {
                        allowed = false;
                    }
                    if (allowed)
                    {
                        mSwiping = true;
                        // Stops the RecyclerView's ancestors from taking the gesture while the row
                        // moves.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTracking();
                break;
        }
        // Returns true from the move that starts the swipe onward; after up or cancel,
        // resetTracking makes it false again.
        return mSwiping;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
    {
        if (mDownView == null)
        {
            return;
        }
        mVelocityTracker.addMovement(e);
        // The offset follows the finger from the starting offset, so a row grabbed while open does
        // not jump.
        float translation = mStartTranslation + e.getX() - mDownX;
        int width = rv.getWidth();

        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                if (nMaxLeftSwipe < 0)
                {
                    // In reveal mode the offset is clamped between nMaxLeftSwipe and 0: with
                    // nMaxLeftSwipe -200, a drag to -260 stops at -200 and any drag past the
                    // closed position stops at 0.
                    translation = Math.max(nMaxLeftSwipe, Math.min(0, translation));
                }
                mDownView.setTranslationX(translation);
                break;

            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, the same unit as mMinFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                if (nMaxLeftSwipe < 0)
                {
                    settleRevealedRow(Math.max(nMaxLeftSwipe, Math.min(0, translation)));
                }
                else
                {
                    settleDismissedRow(translation, velocityX, width);
                }
                resetTracking();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture slides the row back to where it started, open or closed.
                mDownView.animate().translationX(mStartTranslation).setDuration(ANIMATION_TIME);
                resetTracking();
                break;
        }
    }

    private void settleRevealedRow(float translation)
    {
        final View view = mDownView;
        // The row opens when released past half the limit: with nMaxLeftSwipe -200, a release at
        // -120 opens fully to -200 and a release at -80 closes.
        if (translation < nMaxLeftSwipe / 2f)
        {
            view.animate().translationX(nMaxLeftSwipe).setDuration(ANIMATION_TIME);
            mOpenView = view;
        }
        else
        {
            view.animate().translationX(0).setDuration(ANIMATION_TIME);
            if (mOpenView == view)
            {
                mOpenView = null;
            }
            // onRightSwipe is reported only when the gesture began on an open row, so a short left
            // drag that springs back reports nothing.
            if (mStartTranslation < 0)
            {
                mSwipeListener.onRightSwipe(mDownPosition);
            }
        }
    }

    private void settleDismissedRow(float translation, float velocityX, int width)
    {
        final View view = mDownView;
        final int position = mDownPosition;
        // A fling counts only if it is fast enough and points the same way as the drag, so
        // flicking back toward the centre does not dismiss.
        boolean flung = Math.abs(velocityX) > mMinFlingVelocity && (velocityX < 0) == (translation < 0);
        final boolean toLeft = translation < 0;
        // Permission is asked again for the final direction, which can differ from the direction
        // that started the swipe.
        boolean allowed = toLeft ? mSwipeListener.canSwipeLeft(position) : mSwipeListener.canSwipeRight(position);
        // Example: with width 1000, a drag to -600 dismisses to the left, while a drag to -300
        // dismisses only with a leftward fling and otherwise slides back.
        if ((Math.abs(translation) > width / 2f || flung) && allowed)
        {
            view.animate().translationX(toLeft ? -width : width).setDuration(ANIMATION_TIME)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The direction and the position were captured at release, because the
                            // tracking fields are reset before this runs at the end of the
                            // animation.
                            if (toLeft)
                            {
                                mSwipeListener.onDismissedBySwipeLeft(mRecyclerView, new int[] { position });
                            }
                            else
                            {
                                mSwipeListener.onDismissedBySwipeRight(mRecyclerView, new int[] { position });
                            }
                            // The view is moved back after the callback, so it sits in place for
                            // whatever item it shows next.
                            view.setTranslationX(0);
                        }
                    });
        }
        else
        {
            view.animate().translationX(0).setDuration(ANIMATION_TIME);
        }
    }

    private void closeOpenRow()
    {
        if (mOpenView != null)
        {
            mOpenView.animate().translationX(0).setDuration(ANIMATION_TIME);
            mOpenView = null;
        }
    }

    private void resetTracking()
    {
        if (mVelocityTracker != null)
        {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownView = null;
        mDownPosition = RecyclerView.NO_POSITION;
        mSwiping = false;
    }

    private static View getSlidingView(View row)
    {
        // Looked up on each call, so a row without a foregroundView slides as a whole.
        View foreground = row.findViewById(R.id.foregroundView);
        return foreground != null ? foreground : row;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }

    public interface SwipeListener
    {
        boolean canSwipeLeft(int position);

        boolean canSwipeRight(int position);

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);

        /**
         * An open row was swiped back to the right and closed.
         */
        void onRightSwipe(int position);
    }
}
