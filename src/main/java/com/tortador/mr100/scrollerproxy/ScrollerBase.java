/*
 * Chooses a concrete scroller by the running API level and exposes only the fling and position
 * calls, so callers never test the version themselves.
 */
package com.tortador.mr100.scrollerproxy;

import android.content.Context;
import android.os.Build;

/**
 * A fling scroller over the platform's Scroller or OverScroller, whichever the system has.
 */
public abstract class ScrollerBase {

    public static ScrollerBase getScroller(Context context) {
        // Levels below 9 get PreGingerScroller, 9 to 13 get GingerScroller, and 14 and up get
        // IcsScroller.
        if (Build.VERSION.SDK_INT < 9) {
            return new PreGingerScroller(context);
        } else if (Build.VERSION.SDK_INT < 14) {
            return new GingerScroller(context);
        } else {
            return new IcsScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                               int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
