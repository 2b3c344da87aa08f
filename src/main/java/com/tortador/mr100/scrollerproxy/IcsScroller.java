/*
 * An OverScroller-backed scroller whose computeScrollOffset always makes exactly one step,
 * skipping the extra step GingerScroller takes when pendingFinish is set.
 */
package com.tortador.mr100.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class IcsScroller extends GingerScroller {

    public IcsScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

}
