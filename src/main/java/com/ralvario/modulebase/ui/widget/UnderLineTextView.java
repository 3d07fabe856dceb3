/*
 * TextView that can draw a line under its content in the current text colour; setVisibleLine
 * toggles the line and requests a redraw.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 选中时在文字下方画线
 */
public class UnderLineTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint();
    private boolean mVisibleLine;

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setVisibleLine(boolean visibleLine) {
        mVisibleLine = visibleLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVisibleLine) {
            mPaint.setColor(getCurrentTextColor());
            // The 2 dp stroke is centred on y, so raising it by half the stroke width keeps the
            // whole line inside the bottom edge; the line spans the width inside the padding.
            float y = getHeight() - mPaint.getStrokeWidth() / 2;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mPaint);
        }
    }
}
