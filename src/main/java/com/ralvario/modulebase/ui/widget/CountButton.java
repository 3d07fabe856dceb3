/*
 * Button that disables itself for 60 seconds after start and shows the remaining seconds through a
 * format string. It then restores its earlier text and enables itself again; stop ends the
 * countdown early.
 */
package com.ralvario.modulebase.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ralvario.modulebase.R;

/**
 * 获取验证码按钮: start() 后倒计时, 期间不可点击
 */
public class CountButton extends AppCompatButton {

    private static final int SECONDS = 60;

    private CharSequence mText;
    private CountDownTimer mTimer;

    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Stopping first cancels any running countdown and restores its text before the current
        // text is saved, so a second start does not capture the countdown label.
        stop();
        mText = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(R.string.base_count_button_format, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                stop();
            }
        }.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mText);
        }
        setEnabled(true);
    }
}
