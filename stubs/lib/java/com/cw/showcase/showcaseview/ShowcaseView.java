// Stand-in for ShowcaseView (com.cw.showcase.showcaseview.ShowcaseView): a queue of guide overlays shown once per tag.
package com.cw.showcase.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class ShowcaseView extends FrameLayout {

    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tag;
    private int maskColor = 0xA5000000;
    private int targetPadding;
    private View target;
    private int targetShape;
    private boolean dismissOnTouch;
    private long fadeIn;
    private long fadeOut;
    private ShowcaseListener listener;
    private ShowcaseView next;

    private ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Shows the first step, unless a queue with the same tag was shown before.
     */
    public void showQueue() {
        if (tag != null) {
            android.content.SharedPreferences prefs = activity.getSharedPreferences("showcase_view", Context.MODE_PRIVATE);
            if (prefs.getBoolean(tag, false)) {
                return;
            }
            prefs.edit().putBoolean(tag, true).apply();
        }
        show();
    }

    private void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAlpha(0f);
        animate().alpha(1f).setDuration(fadeIn);
        if (listener != null) {
            listener.onDisplay(this);
        }
    }

    private void hide() {
        animate().alpha(0f).setDuration(fadeOut).withEndAction(() -> {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
    }

    /**
     * Ends this step and shows the next one.
     */
    public void dismiss() {
        hide();
        if (listener != null) {
            listener.onDismiss(this);
        }
        if (next != null) {
            next.show();
        }
    }

    /**
     * Ends the whole queue.
     */
    public void close() {
        hide();
        if (listener != null) {
            listener.onClose(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Images are centred on (x, y) in tenths of the width and height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] position = (float[]) child.getTag();
            int cx = (int) (position[0] * getWidth() / 10);
            int cy = (int) (position[1] * getHeight() / 10);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColor);
        if (target != null) {
            int[] at = new int[2];
            int[] own = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(own);
            RectF hole = new RectF(at[0] - own[0] - targetPadding, at[1] - own[1] - targetPadding,
                    at[0] - own[0] + target.getWidth() + targetPadding, at[1] - own[1] + target.getHeight() + targetPadding);
            if (targetShape == 0) {
                canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clearPaint);
            } else {
                canvas.drawRoundRect(hole, 16, 16, clearPaint);
            }
        }
        canvas.restoreToCount(save);
        super.dispatchDraw(canvas);
    }

    public interface ShowcaseListener {
        void onDisplay(@NonNull ShowcaseView showcaseView);

        void onDismiss(@NonNull ShowcaseView showcaseView);

        void onClose(@NonNull ShowcaseView showcaseView);
    }

    /**
     * Builds the steps: each addShowcaseQueue() ends one step and starts the next.
     */
    public static class Builder {
        private final Activity activity;
        private String tag;
        private long fadeIn;
        private long fadeOut;
        private ShowcaseView first;
        private ShowcaseView last;
        private ShowcaseView current;

        public Builder(Activity activity) {
            this.activity = activity;
            current = new ShowcaseView(activity);
        }

        public Builder setOnlyOneTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            current.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDuration(long fadeIn, long fadeOut) {
            this.fadeIn = fadeIn;
            this.fadeOut = fadeOut;
            return this;
        }

        public Builder setMaskColor(String color) {
            current.maskColor = Color.parseColor(color);
            return this;
        }

        public Builder setTargetPadding(int padding) {
            current.targetPadding = padding;
            return this;
        }

        public Builder addTarget(View target, int shape) {
            current.target = target;
            current.targetShape = shape;
            return this;
        }

        public Builder addImage(int resId, float x, float y, float scale, boolean toNext) {
            return addImage(resId, x, y, scale, toNext, false);
        }

        /**
         * @param toNext a tap on the image ends the step
         * @param close  a tap on the image ends the whole queue
         */
        public Builder addImage(int resId, float x, float y, float scale, boolean toNext, boolean close) {
            ImageView image = new ImageView(activity);
            image.setImageResource(resId);
            image.setScaleX(scale);
            image.setScaleY(scale);
            image.setTag(new float[]{x, y});
            final ShowcaseView step = current;
            if (close) {
                image.setOnClickListener(v -> step.close());
            } else if (toNext) {
                image.setOnClickListener(v -> step.dismiss());
            }
            current.addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return this;
        }

        public Builder addShowcaseListener(ShowcaseListener listener) {
            current.listener = listener;
            return this;
        }

        public Builder addShowcaseQueue() {
            current.fadeIn = fadeIn;
            current.fadeOut = fadeOut;
            if (first == null) {
                first = current;
            } else {
                last.next = current;
            }
            last = current;
            current = new ShowcaseView(activity);
            return this;
        }

        public ShowcaseView build() {
            if (first == null) {
                addShowcaseQueue();
            }
            first.tag = tag;
            return first;
        }
    }
}
