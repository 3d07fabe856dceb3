/*
 * A FrameLayout that a two-finger pinch enlarges, by rewriting its own layout params up to about
 * twice the display width, and that a single finger drags around while enlarged. Events with more
 * than one pointer go to a ScaleGestureDetector whose listener turns the span change into a scale
 * factor and new width and height. Single-pointer events go to a ViewDragHelper, which captures a
 * child only when the committed scale preScale is above 1. onScaleEnd commits scale into preScale
 * and stamps lastMultiTouchTime, which opens a 200 ms window in which dragging is ignored.
 */
package com.ralvario.moduleroom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

public class PowerfulLayout extends FrameLayout {

    /**
     * Display size, static and so shared by every instance; each construction overwrites it.
     */
    private static int defaultScreenWidth;
    private static int defaultScreenHeight;
    /**
     * This layout's measured size, which grows with the zoom, so the drag bounds follow it.
     */
    private int screenWidth;
    private int screenHeight;
    private ScaleGestureDetector mScaleGestureDetector = null;// 捏合手势检测器
    private float scale = 1;// 最近一次的缩放倍数
    private float preScale = 1;// 这一次事件开始前的缩放倍数
    private ViewDragHelper mDragHelper;// 用来拖拽
    private boolean needToHandle = true;
    private long lastMultiTouchTime;// 最近一次多手指操作的时间

    /**
     * Clamps keep the child's edges from pulling inside the display: with a 1080-wide display and
     * a 1620-wide layout (scale 1.5), left may range from -540 to 0.
     */
    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return preScale > 1;// 如果处于放大拖拽状态，就捕获拖拽view
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // 限制水平拖动边界
            if (left < defaultScreenWidth - screenWidth) {
                left = defaultScreenWidth - screenWidth;
            }
            if (left > 0) {
                left = 0;
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // 限制垂直拖动边界
            if (top < defaultScreenHeight - screenHeight) {
                top = defaultScreenHeight - screenHeight;
            }
            if (top > 0) {
                top = 0;
            }
            return top;
        }
    };

    public PowerfulLayout(Context context) {
        super(context);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        defaultScreenWidth = wm.getDefaultDisplay().getWidth();
        defaultScreenHeight = wm.getDefaultDisplay().getHeight();
        mDragHelper = ViewDragHelper.create(this, callback);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs again after each setLayoutParams from onScale, so the clamp bounds always match the
        // latest zoom.
        screenWidth = this.getMeasuredWidth();
        screenHeight = this.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The drag helper alone decides interception, so a drag starts only once a child is
        // capturable, that is when preScale is above 1.
        super.onInterceptTouchEvent(ev);
        // 由当前类的callback对象来判断是否开始捕获view
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 多点触控时才操作
        if (event.getPointerCount() > 1) {
            int eventCode = event.getAction();
            switch (eventCode) {
                case MotionEvent.ACTION_POINTER_2_UP:
                    needToHandle = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    needToHandle = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_MOVE:
                default:
                    break;
            }
            // 交给捏合手势检测器来操控
            return mScaleGestureDetector.onTouchEvent(event);
        } else {
            // 单点操作时，需要判断多点操作刚结束的一段时间为反作用期，不执行拖拽方法
            // 也要排除多点操作的第一次单点操作，这次单点优先级给予多点操作，执行多点操作动画
            if (System.currentTimeMillis() - lastMultiTouchTime > 200 && needToHandle) {
                // 拖拽处理
                try {
                    mDragHelper.processTouchEvent(event);
                } catch (Exception e) {
                    // An exception from the drag helper is only printed, and the event still
                    // counts as consumed.
                    e.printStackTrace();
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this layout, even
        // when nothing was done with it.
        return true;
    }

    /**
     * 捏合手势检测器
     */
    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 获取两点距离感应朝向
            float preSpan = detector.getPreviousSpan();
            float currentSpan = detector.getCurrentSpan();
            ViewGroup.LayoutParams params = getLayoutParams();
            // 检测是否用户在捏小，如果是，缩小，小于全平铺则恢复全平铺显示
            if (currentSpan < preSpan && params.width > defaultScreenWidth) {
                // Because onScale returns false, the detector keeps its previous span from the
                // start of the gesture, so the change is measured from there and added to the
                // fixed preScale: spans going from 500 to 400 with preScale 1.5 give 1.4.
                scale = preScale - (preSpan - currentSpan) / 1000;
                // 缩放一定倍数，为了更精确的拟态两点手势操作
                int changedHeight = (int) (defaultScreenHeight * scale);
                int changedWidth = (int) (defaultScreenWidth * scale);
                if (changedWidth < defaultScreenWidth) {// 小于全平铺则恢复全平铺
                    // MATCH_PARENT (-1): shrinking below screen width snaps back to filling the
                    // parent, at scale 1.
                    changedHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                    changedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    scale = 1;
                }
                params.height = changedHeight;
                params.width = changedWidth;

                // 检测是否用户在捏大，如果是，放大，最大到屏幕宽度的两倍
            } else if (params.width < defaultScreenWidth * 2 && currentSpan > preSpan
                    && (params.width == ViewGroup.LayoutParams.MATCH_PARENT || params.width >= defaultScreenWidth)) {
                // For example, preScale 1 and a span growing from 400 to 600 give scale 1.2, so a
                // 1080-wide display yields a width of 1296.
                scale = preScale + (currentSpan - preSpan) / 1000;
                // 缩放一定倍数，为了更精确的拟态两点手势操作
                params.height = (int) (defaultScreenHeight * scale);
                params.width = (int) (defaultScreenWidth * scale);
            } else if (params.width < defaultScreenWidth) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                scale = 1;
            }
            setLayoutParams(params);
            // False leaves the detector's previous span unchanged, which is what makes the deltas
            // above add up over the whole gesture.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Commits the gesture's final scale as the base for the next pinch and for
            // tryCaptureView.
            preScale = scale;
            lastMultiTouchTime = System.currentTimeMillis();
        }
    }
}
