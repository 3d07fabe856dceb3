/*
 * Thin wrapper over a Material Snackbar that keeps Snackbar's own bottom placement. make builds
 * it, the setters forward and return this for chaining, and show displays it.
 */
package com.ralvario.modulebase.ui.widget.BottomSnackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * 屏幕底部的提示条
 */
public class BottomSnackBar {

    private final Snackbar mSnackbar;

    private BottomSnackBar(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    /**
     * @param duration -1 短, 0 长, -2 一直显示
     */
    public static BottomSnackBar make(View parent, String text, int duration) {
        // The duration is passed straight to Snackbar.make, so Snackbar's LENGTH_ constants apply.
        return new BottomSnackBar(Snackbar.make(parent, text, duration));
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public BottomSnackBar setActionTextColor(int color) {
        mSnackbar.setActionTextColor(color);
        return this;
    }

    public BottomSnackBar setAction(String text, View.OnClickListener listener) {
        mSnackbar.setAction(text, listener);
        return this;
    }

    public void show() {
        mSnackbar.show();
    }
}
