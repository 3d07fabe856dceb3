/*
 * Inflates a bar of four buttons into this layout and manages when it shows and hides. setInAnim,
 * also called by the constructor, makes the bar visible and runs an entry animation. When that
 * animation ends, mRunnable is scheduled on mHandler after DELAY_TIME and plays the exit animation
 * only if the bar is still visible. The help button opens a dialog by itself. The other three
 * buttons are forwarded to the listener from setUserBottomOnClickListener and are ignored until
 * one is set. The camera and draw-tool buttons can be greyed out and disabled.
 */
package com.ralvario.moduleuser.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ralvario.modulebase.ui.widget.ServiceDialog;
import com.ralvario.moduleuser.R;

/**
 * Bottom bar with help, camera, draw tools and full-screen buttons. Like UserTopView it slides in,
 * and hides itself 5 s after the entry animation ends.
 */
public class UserBottomView extends RelativeLayout implements View.OnClickListener {

    /**
     * Milliseconds.
     */
    private static final int DELAY_TIME = 5000;

    private Context mContext;
    private Activity mActivity;
    private View userBottomLayout;
    private View imageBtnHelp;
    private View imageBtnVideo;
    private View imageBtnTools;
    private View imageBtnFullScreen;

    /**
     * A no-argument Handler uses the looper of the creating thread, so the view must be built on a
     * looper thread such as the UI thread. Cancelling needs this same handler and the same
     * mRunnable instance.
     */
    private Handler mHandler = new Handler();
    private UserBottomOnClickListener mListener;

    /**
     * The visibility check keeps a bar that is already hidden from running the exit animation
     * again.
     */
    private Runnable mRunnable = () -> {
        if (userBottomLayout.getVisibility() == VISIBLE) {
            setOutAnim();
        }
    };

    public UserBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.user_activity_bottom_view, this);
        userBottomLayout = findViewById(R.id.user_bottom_layout);
        imageBtnHelp = findViewById(R.id.user_btn_help);
        imageBtnVideo = findViewById(R.id.user_btn_video);
        imageBtnTools = findViewById(R.id.user_btn_tools);
        imageBtnFullScreen = findViewById(R.id.user_btn_fullscreen);
        imageBtnHelp.setOnClickListener(this);
        imageBtnVideo.setOnClickListener(this);
        imageBtnTools.setOnClickListener(this);
        imageBtnFullScreen.setOnClickListener(this);
        setInAnim();
    }

    public View getHelpView() {
        return imageBtnHelp;
    }

    public View getVideoView() {
        return imageBtnVideo;
    }

    public View getFullBtnView() {
        return imageBtnFullScreen;
    }

    /**
     * Cancels the pending auto-hide (after the entry animation has ended), as UserTopView.showTop.
     */
    public void showBottom() {
        // The removal is itself deferred by 2500 ms on another Handler. It only cancels a hide
        // that is pending at that moment.
        new Handler().postDelayed(() -> mHandler.removeCallbacks(mRunnable), 2500);
    }

    public void setInAnim() {
        userBottomLayout.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_in);
        // The listener is attached after setAnimation; the animation begins on a later drawing
        // pass, so its end is still reported.
        userBottomLayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing first leaves at most one pending hide when the entry animation runs
                // again.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, DELAY_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setOutAnim() {
        // INVISIBLE keeps the bar's layout space. The exit animation plays on the view that was
        // just marked invisible.
        userBottomLayout.setVisibility(INVISIBLE);
        userBottomLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_out));
    }

    public int getBottomVisibility() {
        return userBottomLayout.getVisibility();
    }

    /**
     * @param disabled true greys out the camera button and turns it off
     */
    public void setEnableCamera(boolean disabled) {
        imageBtnVideo.setEnabled(!disabled);
        imageBtnVideo.setAlpha(disabled ? 0.4f : 1f);
        // Clears the on state as well, without telling the listener.
        if (disabled) {
            imageBtnVideo.setSelected(false);
        }
    }

    /**
     * @param disabled true greys out the draw tools button
     */
    public void setEnableDrawTools(boolean disabled) {
        imageBtnTools.setEnabled(!disabled);
        imageBtnTools.setAlpha(disabled ? 0.4f : 1f);
    }

    @Override
    public void onClick(View view) {
        if (view == imageBtnHelp) {
            // Help works without a listener. It uses the activity when one was supplied, else the
            // constructor's context.
            ServiceDialog.getInstance().dialog(mActivity != null ? mActivity : mContext);
        } else if (mListener == null) {
            return;
        } else if (view == imageBtnVideo) {
            // The selected state records whether the camera is on; it is flipped first and the new
            // value is reported.
            view.setSelected(!view.isSelected());
            mListener.onControlVideo(view.isSelected());
        } else if (view == imageBtnTools) {
            mListener.onBtnToolsClick();
        } else if (view == imageBtnFullScreen) {
            mListener.onFullScreenClick();
        }
    }

    public void setUserBottomOnClickListener(Activity activity, UserBottomOnClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public interface UserBottomOnClickListener {
        void onFullScreenClick();

        void onBtnToolsClick();

        void onControlVideo(Boolean isOn);
    }
}
