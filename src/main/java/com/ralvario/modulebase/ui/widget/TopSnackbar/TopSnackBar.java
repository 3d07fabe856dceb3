/*
 * Wraps a Material Snackbar and moves it to the top of its parent when it is created; the other
 * methods forward to the Snackbar and return this for chaining.
 */
package com.ralvario.modulebase.ui.widget.TopSnackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * 屏幕顶部的提示条
 */
public class TopSnackBar {

    private final Snackbar mSnackbar;

    private TopSnackBar(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    /**
     * @param duration -1 短, 0 长, -2 一直显示
     */
    public static TopSnackBar make(View parent, String text, int duration) {
        Snackbar snackbar = Snackbar.make(parent, text, duration);
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        // Gravity changes only when the snackbar view carries FrameLayout params; with any other
        // parent's params it keeps Snackbar's default position. Duration is passed as is to
        // Snackbar.make.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
        return new TopSnackBar(snackbar);
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public TopSnackBar setActionTextColor(int color) {
        mSnackbar.setActionTextColor(color);
        return this;
    }

    public TopSnackBar setAction(String text, View.OnClickListener listener) {
        mSnackbar.setAction(text, listener);
        return this;
    }

    public void show() {
        mSnackbar.show();
    }
}
