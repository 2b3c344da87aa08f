/*
 * Adapts OverScroller to the ScrollerBase interface by forwarding fling, finish, progress and
 * position calls, passing the overscroll distances through unchanged.
 */
package com.tortador.mr100.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class GingerScroller extends ScrollerBase {

    /**
     * Protected so IcsScroller can drive the same OverScroller.
     */
    protected final OverScroller scroller;
    /**
     * While true, computeScrollOffset advances the scroller one extra step, discarding its result,
     * before the step whose result it returns, then clears the flag.
     */
    private boolean pendingFinish = false;

    public GingerScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
            int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean computeScrollOffset() {
        if(pendingFinish){
            scroller.computeScrollOffset();
            pendingFinish = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

}
