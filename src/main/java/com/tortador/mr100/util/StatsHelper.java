package com.tortador.mr100.util;

import android.content.Context;

/**
 * Usage statistics of the main screen: how long each visit lasts, in the log.
 */
public class StatsHelper {

    private static long resumedAt;

    public static void onResume(Context context) {
        resumedAt = System.currentTimeMillis();
        Logger.debug("StatsHelper", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause() {
        // Measures from the last onResume; if there was none, resumedAt is 0 and the time logged
        // counts from the epoch.
        Logger.debug("StatsHelper", "pause after " + (System.currentTimeMillis() - resumedAt) + " ms");
    }
}
