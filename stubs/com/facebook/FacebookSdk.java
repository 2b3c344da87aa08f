package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's SDK entry point (the SDK is not served here). It only keeps the
 * application context for the other stand-ins.
 */
public class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
