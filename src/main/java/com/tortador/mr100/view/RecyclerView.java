package com.tortador.mr100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture view of a photo page, zoomed through an ImageZoomAttacher.
 */
public class RecyclerView extends ImageView {

    /**
     * Has no behaviour beyond ImageView; the zoom comes from an attached ImageZoomAttacher.
     */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
