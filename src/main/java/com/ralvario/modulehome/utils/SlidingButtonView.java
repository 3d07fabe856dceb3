/*
 * Turns a horizontally scrolling row into a swipe-to-delete item that, on finger release, snaps
 * either fully open to show the delete button or back to closed. Layout changes reset the scroll
 * and look up the button. Presses and drags are reported to an optional listener, which also hears
 * when the row snaps open. The snap decision uses the button's current width, and closeMenu can
 * also be called from outside.
 */
package com.ralvario.modulehome.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.ralvario.modulehome.R;

/**
 * A row that slides left to reveal its delete button (tv_delete, right of the content).
 */
public class SlidingButtonView extends HorizontalScrollView {

    private IonSlidingButtonListener mListener;
    private View mDelete;
    private boolean mOpen;

    public SlidingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Every changed layout starts the row closed; mOpen is not cleared here, so closeMenu
            // still treats a previously opened row as open.
            scrollTo(0, 0);
            mDelete = findViewById(R.id.tv_delete);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mListener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changeScrollX();
                // Returning without calling super skips the scroll view's own release handling,
                // including its fling, so only the snap below moves the row.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Snaps open when slid past half the button, closed otherwise.
     */
    private void changeScrollX() {
        int width = mDelete == null ? 0 : mDelete.getWidth();
        // With a 200 px button, a scroll of 120 is at least 100 and opens to 200, while 90 closes;
        // a missing or unmeasured button gives width 0 and always closes.
        if (width > 0 && getScrollX() >= width / 2) {
            smoothScrollTo(width, 0);
            mOpen = true;
            if (mListener != null) {
                mListener.onMenuIsOpen(this);
            }
        } else {
            closeMenu();
        }
    }

    public void closeMenu() {
        if (mOpen || getScrollX() != 0) {
            smoothScrollTo(0, 0);
            mOpen = false;
        }
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }
}
