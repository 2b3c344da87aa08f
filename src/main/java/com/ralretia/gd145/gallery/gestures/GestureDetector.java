/*
 * Contract for a touch handler that turns motion events into gesture callbacks and reports whether
 * scaling is in progress.
 */
package com.ralretia.gd145.gallery.gestures;

import android.view.MotionEvent;

public interface GestureDetector
{

    public boolean onTouchEvent(MotionEvent ev); //触摸事件

    public void setOnGestureListener(OnGestureListener listener); //设置触摸监听接口OnGestureListener

    public boolean isScaling(); // 是否正在缩放

}
