/*
 * Resizes a FrameLayout to two thirds of the screen width and eight fifteenths of the screen
 * height by changing its existing layout params.
 */
package com.tortador.mr100.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutSizer {

    public static ViewGroup.LayoutParams resizeLayout(Context context, FrameLayout layout) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Integer arithmetic, applied in order: on a 1920×1080 screen width is 1920*2/3 = 1280 and
        // height is (1080*2/3)*4/5 = 720*4/5 = 576.
        params.width = metrics.widthPixels * 2 / 3;
        params.height = (metrics.heightPixels * 2 / 3) * 4 / 5;

        return params;
    }
}
