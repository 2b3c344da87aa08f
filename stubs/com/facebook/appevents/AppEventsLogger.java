package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's app-event logger, an analytics service that is not rebuilt.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
