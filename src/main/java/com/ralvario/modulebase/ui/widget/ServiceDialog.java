/*
 * Single shared instance with no state; each dialog call builds and shows a fresh alert from
 * string resources, with one button whose null listener just closes it.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.ralvario.modulebase.R;

/**
 * 联系客服对话框
 */
public class ServiceDialog {

    private static final ServiceDialog INSTANCE = new ServiceDialog();

    public static ServiceDialog getInstance() {
        return INSTANCE;
    }

    public void dialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.base_service_title)
                .setMessage(R.string.base_service_content)
                .setPositiveButton(R.string.base_close, null)
                .show();
    }
}
