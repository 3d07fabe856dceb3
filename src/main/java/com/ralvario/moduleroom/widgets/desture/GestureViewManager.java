/*
 * Attaches itself as the container's touch listener and drives the scale and translation of a
 * separate target view. Every event first goes to a ScaleGestureDetector, whose pinches multiply
 * the scale; single-finger moves pan the target only while it is zoomed. Both pinch and onZoom go
 * through setScale, which clamps and rounds the value and then reapplies the pan limits. At scale
 * 1 with one pointer the listener returns false and leaves the touch to the container's own
 * handling.
 */
package com.ralvario.moduleroom.widgets.desture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Zooms and pans a target view inside its container: pinch and drag while zoomed, and step zoom.
 * At scale 1 single-finger touches pass through to the views below.
 */
public class GestureViewManager implements View.OnTouchListener {

    private static final float MAX_SCALE = 3f;

    private final View target;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Kept between 1 and MAX_SCALE, rounded to two decimals.
     */
    private float scale = 1f;
    /**
     * When false, panning is not limited at all.
     */
    private boolean fullGroup;
    private float lastX;
    private float lastY;

    private GestureViewManager(Context context, ViewGroup container, View target) {
        this.target = target;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        // Binding happens in the constructor, and bind() is the only way to create an instance.
        container.setOnTouchListener(this);
    }

    public static GestureViewManager bind(Context context, ViewGroup container, View target) {
        return new GestureViewManager(context, container, target);
    }

    /**
     * When true, a zoomed target cannot be dragged so far that it uncovers its own area.
     */
    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    public void onZoom(float delta) {
        setScale(scale + delta);
    }

    public float getScale() {
        return scale;
    }

    private void setScale(float value) {
        // Rounded so that stepping up and down again gives exactly 1.
        scale = Math.round(Math.max(1f, Math.min(MAX_SCALE, value)) * 100) / 100f;
        target.setScaleX(scale);
        target.setScaleY(scale);
        // Reapplies the limits for the new scale, so zooming back to 1 with fullGroup on pulls the
        // translation back to 0.
        moveBy(0, 0);
    }

    private void moveBy(float dx, float dy) {
        float x = target.getTranslationX() + dx;
        float y = target.getTranslationY() + dy;
        if (fullGroup) {
            // When the target is scaled about its centre, each side grows by size × (scale − 1) /
            // 2. Width 400 at scale 2 allows x from −200 to 200.
            float maxX = target.getWidth() * (scale - 1) / 2;
            float maxY = target.getHeight() * (scale - 1) / 2;
            x = Math.max(-maxX, Math.min(maxX, x));
            y = Math.max(-maxY, Math.min(maxY, y));
        }
        target.setTranslationX(x);
        target.setTranslationY(y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event before the early return, so a pinch starting at scale 1 is
        // still detected.
        scaleDetector.onTouchEvent(event);
        if (scale == 1f && event.getPointerCount() < 2) {
            return false;
        }
        // Keeps ancestors from taking over the gesture while zooming or panning.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the reference point moves to a remaining finger so the next
                // move does not jump. Lifting index 0 uses index 1, otherwise index 0.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning during a pinch. The last position is still updated, so a pan that
                // follows starts from the current point.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    moveBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }
}
