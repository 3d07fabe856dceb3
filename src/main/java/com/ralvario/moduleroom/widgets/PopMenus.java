/*
 * Wraps a focusable, full-width PopupWindow inflated with three buttons. The first two call
 * autoSay or pressSay, and every button click, cancel included, then dismisses the window.
 * Dismissal by any route calls popCancel, so a choice produces its mode callback followed by
 * popCancel. Callers show the window through getPopWindow.
 */
package com.ralvario.moduleroom.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvario.moduleroom.R;

/**
 * Bottom menu to choose the speaking mode: free talk, press to talk, or cancel.
 */
public class PopMenus implements View.OnClickListener {

    private final PopupWindow mPopWindow;
    private IPopMenusListener mListener;

    public PopMenus(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.room_pop_menus, null);
        view.findViewById(R.id.room_pop_auto_say).setOnClickListener(this);
        view.findViewById(R.id.room_pop_press_say).setOnClickListener(this);
        view.findViewById(R.id.room_pop_cancel).setOnClickListener(this);
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touches enabled, touching outside the menu dismisses
        // it, which also reaches popCancel.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setOutsideTouchable(true);
        // Any way of closing the menu resets the caller's arrow icon.
        mPopWindow.setOnDismissListener(() -> {
            if (mListener != null) {
                mListener.popCancel();
            }
        });
    }

    public void setPopMenusListener(IPopMenusListener listener) {
        mListener = listener;
    }

    public PopupWindow getPopWindow() {
        return mPopWindow;
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set still close the menu.
        if (mListener != null) {
            if (v.getId() == R.id.room_pop_auto_say) {
                mListener.autoSay();
            } else if (v.getId() == R.id.room_pop_press_say) {
                mListener.pressSay();
            }
        }
        mPopWindow.dismiss();
    }

    public interface IPopMenusListener {
        void autoSay();

        void pressSay();

        void popCancel();
    }
}
