/*
 * ViewPager whose user swipes can be switched off. While disabled, both touch methods return false
 * without calling super, so it neither takes touches from its children nor scrolls itself.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭手势翻页的 ViewPager (代码翻页不受影响)
 */
public class OViewPager extends ViewPager {

    private boolean mDisableScroll;

    public OViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScroll(boolean disable) {
        mDisableScroll = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mDisableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mDisableScroll && super.onTouchEvent(ev);
    }
}
