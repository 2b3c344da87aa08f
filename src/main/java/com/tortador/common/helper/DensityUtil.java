package com.tortador.common.helper;

import android.content.Context;

/**
 * Screen density conversions.
 */
public class DensityUtil {

    /**
     * Density-independent pixels to whole screen pixels, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds half up: 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
