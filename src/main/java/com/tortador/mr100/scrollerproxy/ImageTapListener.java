/*
 * Handles taps on a zoomable image by delegating to an ImageZoomAttacher. A double tap cycles the
 * scale from below medium to medium, then to maximum, then back to minimum, animated around the
 * tap point. A single tap inside the displayed image reports its position as fractions of the
 * image's width and height to the photo-tap listener. Otherwise, the view-tap listener receives
 * raw view coordinates.
 */
package com.tortador.mr100.scrollerproxy;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tortador.mr100.view.ImageZoomAttacher;

public class ImageTapListener implements GestureDetector.OnDoubleTapListener {

    private ImageZoomAttacher zoomable;

    public ImageTapListener(ImageZoomAttacher zoomable) {
        setZoomable(zoomable);
    }

    public void setZoomable(ImageZoomAttacher zoomable) {
        this.zoomable = zoomable;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (null == zoomable) {
            return false;
        }

        // An ArrayIndexOutOfBoundsException raised while scaling is swallowed, and the tap still
        // counts as handled.
        try {
            float scale = zoomable.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // With medium 1.75 and maximum 3.0, a scale of 1.0 goes to 1.75, 1.75 goes to 3.0, and
            // 3.0 or more goes to the minimum.
            if (scale < zoomable.getMediumScale()) {
                zoomable.setScale(zoomable.getMediumScale(), x, y, true);
            } else if (scale >= zoomable.getMediumScale() && scale < zoomable.getMaximumScale()) {
                zoomable.setScale(zoomable.getMaximumScale(), x, y, true);
            } else {
                zoomable.setScale(zoomable.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        return true;
    }

    /**
     * Returns false, so the individual events within a double tap are left unhandled here.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (zoomable != null) {
            ImageView imageView = zoomable.getImageView();

            if (zoomable.getOnPhotoTapListener() != null) {
                RectF displayRect = zoomable.getDisplayRect();

                if (null != displayRect) {
                    final float x = ev.getX(), y = ev.getY();

                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // A tap at x=150 on a rect with left 100 and width 200 gives 0.25.
                        float xResult = (x - displayRect.left) / (displayRect.width());
                        float yResult = (y - displayRect.top) / (displayRect.height());

                        zoomable.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }
            // Reached when no photo listener is set, the rect is null, or the tap lies outside the
            // image; the method returns false even when this listener runs.
            if (zoomable.getOnViewTapListener() != null) {
                zoomable.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
            }
        }
        return false;
    }

}
