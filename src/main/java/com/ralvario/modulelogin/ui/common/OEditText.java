/*
 * An EditText that keeps the caret at the end of its text after every selection change, and
 * swallows a touch-down that comes within 500 ms of the previous one.
 */
package com.ralvario.modulelogin.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class OEditText extends AppCompatEditText {

    public OEditText(Context context) {
        super(context);
    }

    public OEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Forcing the caret to the text length means taps or keys cannot place it mid-text or hold
        // a range.
        setSelection(getText().length());
    }


    private long lastTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // Downs at 1000 and 1300 ms mean the second is consumed; lastTime still moves, so taps
            // each under 500 ms apart keep being swallowed.
            if (currentTime - lastTime < 500) {
                lastTime = currentTime;
                return true;
            }
            lastTime = currentTime;
        }
        return super.onTouchEvent(event);
    }
}
