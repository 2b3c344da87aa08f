/*
 * Callbacks a gesture detector fires for drag deltas, flings with start point and velocity, and
 * focused scaling.
 */
package com.ralretia.gd145.gallery.gestures;

public interface OnGestureListener
{
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
