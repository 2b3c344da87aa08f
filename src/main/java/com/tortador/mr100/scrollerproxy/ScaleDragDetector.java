/*
 * Passes every touch event to a platform pinch detector and also tracks single-pointer movement
 * itself. A drag starts once the finger has moved at least the system touch slop from where it
 * went down. After that, each move reports the step since the last reported point, except while a
 * pinch is in progress. When the finger lifts, a drag whose speed reaches the system minimum fling
 * velocity is also reported as a fling. The listener has to be set before touches arrive, since
 * the callbacks call it directly.
 */
package com.tortador.mr100.scrollerproxy;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.ralretia.gd145.gallery.gestures.GestureDetector;
import com.ralretia.gd145.gallery.gestures.OnGestureListener;

/**
 * Turns touches into drags, flings and pinches for a zoomable picture.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minFlingVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Factors that are not finite are dropped so they never reach the listener's
                // scale.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                if (!dragging) {
                    // Once the slop is crossed, dragging stays true until the next down. Example:
                    // with a slop of 8 px, a move of 6 px right and 6 px down is about 8.49 px, so
                    // it starts a drag.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging && !isScaling()) {
                    listener.onDrag(dx, dy);
                    // The last point moves only when a drag is reported, so movement made before
                    // the slop was crossed, or during a pinch, goes into the next drag step.
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // 1000 gives velocities in pixels per second, the same unit as the minimum
                    // fling velocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                        // The velocities are negated, so the listener gets the direction opposite
                        // to the finger's motion.
                        listener.onFling(lastX, lastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
