/*
 * Installs itself on an ImageView as touch and layout listener and drives the view's image matrix.
 * Three matrices cooperate: baseMatrix fits the picture centred into the view, userMatrix collects
 * zoom, drag and fling moves, and drawMatrix, the fit followed by the user's moves, is what is
 * shown. Each touch goes first to a platform gesture detector whose double-tap listener is
 * ImageTapListener, then to a ScaleDragDetector that calls back onDrag, onScale and onFling. Every
 * change ends in applyMatrix, which pulls the picture back to the view's edges or centre before
 * showing it.
 */
package com.tortador.mr100.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.ralretia.gd145.gallery.gestures.GestureDetector;
import com.ralretia.gd145.gallery.gestures.OnGestureListener;
import com.tortador.mr100.scrollerproxy.ImageTapListener;
import com.tortador.mr100.scrollerproxy.ScaleDragDetector;
import com.tortador.mr100.scrollerproxy.ScrollerBase;

/**
 * Makes an ImageView's picture zoomable: pinch and double tap zoom it, a drag or fling moves it,
 * and a single tap goes to the tap listeners. The picture is first fitted into the view; the
 * user's zoom and pan are kept apart from that fit.
 */
public class ImageZoomAttacher implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    public interface ViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface PhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Bounds are relative to the fit, since getScale reads userMatrix alone: at 3 the picture is
     * three times its fitted size.
     */
    private static final float MINIMUM_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect returns this same object each time, so a caller's rect is overwritten by the
     * next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final android.view.GestureDetector tapDetector;
    private final GestureDetector dragDetector;
    private ViewTapListener viewTapListener;
    private PhotoTapListener photoTapListener;
    /**
     * The running fling, if any; a new touch down cancels it.
     */
    private Fling fling;

    public ImageZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        // The image matrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        dragDetector = new ScaleDragDetector(context);
        dragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(new ImageTapListener(this));
        // Here the view usually has no size yet, so the fit stays empty until onLayoutChange sees
        // a new size and calls update again.
        update();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAXIMUM_SCALE;
    }

    /**
     * The user's zoom: 1 while the picture just fits the view.
     */
    public float getScale() {
        userMatrix.getValues(values);
        // The zoom is the length of the matrix's first column: a plain scale of 2 gives sqrt(2*2 +
        // 0*0) = 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms to scale around the focus point, within the minimum and maximum.
     */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        // The target is clamped, then turned into a relative factor because postScale multiplies
        // the current zoom: going from 1.5 to 3 posts 3 / 1.5 = 2.
        scale = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale));
        float factor = scale / getScale();
        userMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public ViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public PhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    /**
     * Where the picture is drawn in the view, or null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The picture's own size mapped through drawMatrix, so it includes the fit and the user's
        // zoom and pan.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Fits the current picture into the view again and drops the user's zoom; call it when the
     * picture changes.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        // The fit is sized to the area inside the padding.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        userMatrix.reset();
        // Without a picture, with a picture of no intrinsic size, or before layout, baseMatrix
        // stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales evenly so the whole picture fits, then centres it: a 1000x500 picture
            // in 800x480 gets 0.8 and is drawn 800x400 with 40 px above and below.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch down the parent, such as the photo pager, is stopped from taking the gesture;
        // onDrag hands it back at the picture's edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A new finger stops a running fling so the picture stays under it.
            if (fling != null) {
                fling.cancel();
                fling = null;
            }
        }
        // Both detectors see every event, so one gesture can yield both tap and drag callbacks.
        tapDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        // onScale lets a pinch shrink below the fit; lifting the finger brings the zoom back to 1
        // around the view centre.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getScale() < MINIMUM_SCALE) {
            setScale(MINIMUM_SCALE, v.getWidth() / 2f, v.getHeight() / 2f, true);
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // applyMatrix may take back the part of a move that would pull an edge into the view.
        userMatrix.postTranslate(dx, dy);
        applyMatrix();
        // At the picture's edge, or without a picture yet, the pager may take the drag and turn
        // the page.
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        // During a pinch the pager is never given the gesture; dx > 0 with rect.left >= 0 means
        // dragging right while the left edge already shows.
        if (parent != null && !dragDetector.isScaling() && (rect == null
                || rect.left >= 0 && dx > 0 || rect.right <= imageView.getWidth() && dx < 0)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // Nothing is flung without a picture; velocities are cut to whole numbers for the
        // scroller.
        fling = new Fling(rect, (int) velocityX, (int) velocityY);
        // The first step runs on a later pass of the UI loop; each step then reposts itself.
        imageView.post(fling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in stops once the zoom reaches 3, but one step can overshoot, as 2.8 times 1.2
        // gives 3.36; zooming out is never limited here.
        if (scale < MAXIMUM_SCALE || scaleFactor < 1f) {
            userMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // Only a change of size refits; a move at the same size keeps the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /**
     * Keeps the picture on screen (centred where it is smaller than the view) and shows it.
     */
    private void applyMatrix() {
        // postConcat applies the user's matrix after the fit, so pans and focus points are in view
        // pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            int width = imageView.getWidth(), height = imageView.getHeight();
            // Smaller than the view: centred, so width 400 in a view of 800 with left 100 gets dx
            // = (800 - 400) / 2 - 100 = 100.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // The correction is kept in userMatrix so later gestures start from the corrected
            // place, and drawMatrix is rebuilt with it.
            userMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(userMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Runs a fling in scroll coordinates: how far the view has moved into the picture, from 0 up
     * to the picture's overflow.
     */
    private class Fling implements Runnable {
        private final ScrollerBase scroller = ScrollerBase.getScroller(imageView.getContext());
        private int lastX, lastY;

        Fling(RectF rect, int velocityX, int velocityY) {
            // A picture 1600 wide in an 800 view, with left at -300, starts at 300 with the range
            // 0 to 800.
            int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - imageView.getWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - imageView.getHeight()));
            lastX = startX;
            lastY = startY;
            // With no overscroll, the scroller stops at the picture's edges.
            scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY, 0, 0);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Once the scroller is finished or has stopped advancing, the loop ends by not
            // reposting.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            // The scroll offset grows as the picture moves left, so the picture moves by the
            // opposite delta: going from 300 to 350 shifts it 50 px left.
            userMatrix.postTranslate(lastX - x, lastY - y);
            applyMatrix();
            lastX = x;
            lastY = y;
            imageView.postOnAnimation(this);
        }
    }
}
