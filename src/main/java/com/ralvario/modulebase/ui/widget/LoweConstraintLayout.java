/*
 * Forces an exact width-to-height ratio when one is set. Height follows from the available width,
 * and if the parent caps height below that, width shrinks to keep the ratio. A ratio of zero or
 * below measures like a plain ConstraintLayout.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 按宽高比 (宽/高) 测量的 ConstraintLayout, 在可用空间内取最大
 */
public class LoweConstraintLayout extends ConstraintLayout {

    private float mRatio;

    public LoweConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / mRatio);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Example: with ratio 1.5 and width 900, height is 600; if at most 400 is allowed,
            // height becomes 400 and width 600.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
                height = maxHeight;
                width = (int) (height * mRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
