/*
 * Overlay whose top and bottom bars slide in and out together, with touch dispatch that lets it
 * consume taps while the bars are showing. All constructors lead to the four-argument one. The
 * fullscreen button calls a UserOnClickListener and the back button finishes an Activity; both are
 * set through setUserOnClickListener.
 */
package com.ralvario.moduleuser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvario.moduleuser.R;

/**
 * Overlay with top and bottom bars, a fullscreen button and a back button. Both bars show when
 * inflated, unless user_top_bottom_visible is false, and hide 5 s later.
 */
public class UserView extends RelativeLayout implements View.OnClickListener {

    private static final int DELAY_TIME = 5000;

    private Context mContext;
    private Activity mActivity;

    private RelativeLayout userTopLayout;
    private ConstraintLayout userBottomLayout;
    private ConstraintLayout userConstraintLayout;
    private ImageButton imageBtnFullScreen;
    private ImageButton imageBtnBack;

    /**
     * Becomes true when an ACTION_MOVE arrives after the gesture's ACTION_DOWN; dispatchTouchEvent
     * uses it to tell taps from drags.
     */
    private Boolean mIsDrag = false;

    private UserOnClickListener mUserOnClickListener;

    public UserView(Context context) {
        this(context, null);
    }

    public UserView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor comes here, so each one inflates the layout and binds the child views.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.user_activity_view, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserView);
        Boolean topBottomVisible = ta.getBoolean(R.styleable.UserView_user_top_bottom_visible, true);

        userTopLayout = findViewById(R.id.user_top_layout);
        userBottomLayout = findViewById(R.id.user_bottom_layout);
        userConstraintLayout = findViewById(R.id.user_constraint_layout);
        imageBtnFullScreen = findViewById(R.id.image_btn_fullscreen);
        imageBtnBack = findViewById(R.id.image_btn_back);

        imageBtnFullScreen.setOnClickListener(this);
        imageBtnBack.setOnClickListener(this);

        // When the attribute is false, the bars start with the slide-out and no hide is scheduled.
        if (topBottomVisible) {
            setInAnim();
        } else {
            setOutAnim();
        }
        ta.recycle();
    }

    public void setInAnim() {
        userTopLayout.setVisibility(VISIBLE);
        userBottomLayout.setVisibility(VISIBLE);

        userTopLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_top_in));
        userBottomLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_in));

        // Each call posts a new delayed hide on a fresh Handler, and nothing here cancels an
        // earlier post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setOutAnim();
            }
        }, DELAY_TIME);
    }

    public void setOutAnim() {
        userTopLayout.setVisibility(INVISIBLE);
        userBottomLayout.setVisibility(INVISIBLE);

        userTopLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_top_out));
        userBottomLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.user_bottom_out));
    }

    @Override
    public int getVisibility() {
        return userBottomLayout.getVisibility();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always get the event first, so the buttons still receive it; the value returned
        // below only tells the parent whether this view consumed the event.
        super.dispatchTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every gesture starts as a tap.
            mIsDrag = false;
            // Claiming DOWN while the bars are showing keeps the rest of the gesture coming here.
            // While they are hidden, returning false on DOWN means the parent sends no further
            // events of that gesture to this view.
            if (userTopLayout.getVisibility() == VISIBLE) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mIsDrag = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A tap (DOWN, then UP with no MOVE) is consumed while the bars are showing; the UP
            // that ends a drag returns false.
            if (userTopLayout.getVisibility() == VISIBLE && !mIsDrag) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.image_btn_fullscreen) {

            if (mUserOnClickListener != null) {
                mUserOnClickListener.onFullScreenClick();
            }

        } else if (view.getId() == R.id.image_btn_back) {
            // Finishes with no confirmation; it needs setUserOnClickListener to have run first so
            // that mActivity is set.
            mActivity.finish();
        }
    }

    public void setUserOnClickListener(Activity activity, UserOnClickListener listener) {
        mUserOnClickListener = listener;
        mActivity = activity;
    }

    public interface UserOnClickListener {
        void onFullScreenClick();
    }

}
