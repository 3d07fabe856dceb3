/*
 * Turns touches on the layout into push-to-talk callbacks and a free drag. DOWN records the raw
 * pointer position, the current translation and the event time, then reports onDown. A MOVE past
 * the system touch slop switches to drag mode and reports onUp(false) once; from then on the view
 * follows the finger through its translation. UP or CANCEL without a drag reports onUp with
 * whether the press was shorter than HOLD_TIME, and only UP also calls performClick. Every event
 * is consumed.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Push-to-talk button that can be dragged to another place. Pressing reports onDown; releasing
 * reports onUp(true) when it was only a short tap. Starting a drag ends the press at once.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * In milliseconds, compared with the difference of event times: a 250 ms press gives
     * onUp(true), a 400 ms press gives onUp(false).
     */
    private static final long HOLD_TIME = 300;

    private IDragLinearLayoutListener mListener;
    private float mDownX;
    private float mDownY;
    /**
     * Translation at press time; the drag adds the pointer delta to it, so successive drags carry
     * on from where the view was left instead of jumping back.
     */
    private float mStartX;
    private float mStartY;
    private long mDownTime;
    /**
     * Reset on each DOWN. Once it is true, the release sends no second onUp.
     */
    private boolean mDragged;

    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragLinearListener(IDragLinearLayoutListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = getTranslationX();
                mStartY = getTranslationY();
                mDownTime = event.getEventTime();
                mDragged = false;
                if (mListener != null) {
                    mListener.onDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift view-relative coordinates under the finger.
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // The slop is device-dependent. With dx 6 and dy 8 the distance is 10, so a slop
                // of 8 starts a drag on this event.
                if (!mDragged && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                    if (mListener != null) {
                        mListener.onUp(false);
                    }
                }
                if (mDragged) {
                    setTranslationX(mStartX + dx);
                    setTranslationY(mStartY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragged) {
                    if (mListener != null) {
                        mListener.onUp(event.getEventTime() - mDownTime < HOLD_TIME);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for DOWN is what keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    public interface IDragLinearLayoutListener {
        void onDown();

        /**
         * @param isUp true when released too soon to count as press-and-hold
         */
        void onUp(boolean isUp);
    }
}
