/*
 * A seek bar that paints red round markers at given fractions of its width and opens a mark list
 * when a press lands near one. addMark only stores a fraction. onDraw turns each fraction into an
 * x position, paints it and records it in mXList. onTouchEvent compares a press against mXList, so
 * markers respond to touch only after the bar has drawn at least once.
 */
package com.ralvario.moduleplayback.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

public class OSeekBar extends AppCompatSeekBar {
    private Paint mPaint;
    /**
     * Holds the canvas from the latest onDraw so drawMark can paint on it.
     */
    private Canvas mCanvas;
    private Context mContext;
    private float mXLeft;
    private List<Float> mMarkFractionList = new ArrayList<>();
    /**
     * Marker x positions in pixels, filled while drawing and read on touch.
     */
    private List<Float> mXList = new ArrayList<>();
    private AlertDialogMarkListListener markListListener;
    public OSeekBar(Context context) {
        this(context, null);
    }

    public OSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;

        mXLeft = getPaddingLeft();
        for (float f : mMarkFractionList) {
            // The x position is left padding plus full width times fraction: width 1000, padding
            // 20 and fraction 0.25 give 270.
            drawMark(getWidth() * f);
        }
    }

    private void drawMark(float xLeft) {
        float x = mXLeft + xLeft;
        // The same position is recorded only once, so redrawing does not grow the list; positions
        // from an earlier width stay in it.
        if (!mXList.contains(x)) {
            mXList.add(x);
        }
        mPaint.setColor(Color.RED);

        if (mCanvas != null) {
            // A circle of radius 14 centred 7 px left of the mark and 19 px from the top.
            mCanvas.drawCircle(x - 7, 19, 14, mPaint);
        }
    }

    /**
     * Does not redraw by itself; the marker shows on the next onDraw. Returns this so calls can be
     * chained.
     */
    public OSeekBar addMark(float fraction) {
        mMarkFractionList.add(fraction);
        return this;
    }

    public void setMarkListListener(AlertDialogMarkListListener listener) {
        this.markListListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            for (float f : mXList) {
                // Only the horizontal distance counts: a press within 44 px of any recorded marker
                // matches, whatever its height.
                if (Math.abs(f - x) < 44) {
                    if (markListListener != null) {
                        markListListener.showMarkList();
                    }
                    // Returning false without calling super leaves the thumb where it was, and the
                    // view then gets no further events for this gesture.
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface AlertDialogMarkListListener {
        void showMarkList();
    }
}
